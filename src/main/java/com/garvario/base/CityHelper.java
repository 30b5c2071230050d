package com.garvario.base;

import android.app.Activity;
import android.widget.EditText;

import com.tools.garvario.R;

/**
 * Binds the search box (please_input_keywords) of a city list screen, whose text filters the list.
 */
public class CityHelper {

	private EditText editText;

	public void attach(Activity activity) {
		editText = (EditText) activity.findViewById(R.id.please_input_keywords);
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public EditText getEditText() {
		return editText;
	}
}
