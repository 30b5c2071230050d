package com.tools.garvario;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picker for one field of the train search. Extra "inittype" says what is picked: "shike" a city,
 * "zz" a station, "lieche" a train number (typed only). Extra "" names the preference the choice
 * is written to; the calling screen reads it back in onStart.
 */
public class SuggActivity extends BaseActivity implements TextWatcher {
	private EditText input;
	private ArrayAdapter adapter;
	private String prefKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugg);
		String initType = toStr(getIntent().getStringExtra("inittype"));
		prefKey = toStr(getIntent().getStringExtra(""));

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(initType.equals("lieche") ? "输入车次" : (initType.equals("zz") ? "选择车站" : "选择城市"));
		actionBar.setHomeAction(new BackAction());

		input = (EditText) findViewById(R.id.sugg_input);
		input.setHint(getStringPref(prefKey, ""));
		// Cities and stations are offered from the default city list, filtered by the typed text.
		String[] names = initType.equals("lieche") ? new String[0]
				: getResources().getStringArray(R.array.switch_default_city);
		adapter = new ArrayAdapter(this, R.layout.list_content, R.id.list_content, new ArrayList(Arrays.asList(names)));
		ListView listView = (ListView) findViewById(R.id.sugg_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		input.addTextChangedListener(this);
		findViewById(R.id.sugg_ok).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		pick(parent.getItemAtPosition(position).toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sugg_ok:
			// An empty box keeps the stored value.
			if (!toStr(input.getText().toString()).equals("")) {
				pick(toStr(input.getText().toString()));
			}
			break;
		}
	}

	private void pick(String value) {
		putStringPref(prefKey, value);
		finish();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		adapter.getFilter().filter(s);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}
}
