package com.garvario.base;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RadioButton;

import com.tools.garvario.R;

/**
 * The three radio tabs at the top of a screen (top_btn_left, top_btn_center, top_btn_right).
 */
public class TabBar {

	private RadioButton[] buttons;

	public void bind(Activity activity) {
		buttons = new RadioButton[] { (RadioButton) activity.findViewById(R.id.top_btn_left),
				(RadioButton) activity.findViewById(R.id.top_btn_center),
				(RadioButton) activity.findViewById(R.id.top_btn_right) };
	}

	public RadioButton getFirstButton() {
		return buttons[0];
	}

	public RadioButton getSecondButton() {
		return buttons[1];
	}

	public RadioButton getThirdButton() {
		return buttons[2];
	}

	/** Checks the tab with this view id and shows its text white, the others grey. */
	public void selectTab(int viewId) {
		for (RadioButton button : buttons) {
			boolean picked = button.getId() == viewId;
			button.setChecked(picked);
			button.setTextColor(picked ? Color.WHITE : Color.GRAY);
		}
	}
}
