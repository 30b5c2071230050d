/*
 * Lets the user choose a city, saves it under the "city" preference, then closes. The screen has
 * three parts: the stored city from "gcity", a resource list of default cities, and a suggestion
 * list filtered as the user types into the search helper's field. onTextChanged switches between
 * the suggestion list and the main content. A click on either list, or on the city label once it
 * holds a name, saves and finishes. A CityTextUpdater posted one second after creation refreshes
 * the label, and onDestroy removes it if it is still pending.
 */
package com.garvario.about;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garvario.base.CityHelper;
import com.garvario.base.ListStyler;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

public class SwitchCityActivity extends BaseActivity implements TextWatcher {
	public final String TAG = "SwitchCityActivity";
	private ListView cityListView;
	/**
	 * Created on the thread that builds the activity; it runs locationRunnable after the delay set
	 * in onCreate.
	 */
	private Handler handler = new Handler();
	private CityHelper citySearchHelper = new CityHelper();
	/**
	 * Starts with initEmpty's array and is narrowed by the typed text; filtering never adds
	 * entries beyond that array.
	 */
	private ArrayAdapter suggestionAdapter;
	private ArrayAdapter defaultCityAdapter;
	private ListView suggestionListView;
	/**
	 * Left package-private; CityTextUpdater writes to it directly.
	 */
	TextView cityTextView;
	private ListStyler listStyler = new ListStyler();
	/**
	 * Container of the suggestion list, visible while the search text is non-empty.
	 */
	private RelativeLayout suggestionContainer;
	/**
	 * Holds the default content, visible only while the search text is empty.
	 */
	private ScrollView contentScrollView;
	private Runnable locationRunnable = new CityTextUpdater(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_city);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("切换城市");
		actionBar.setHomeAction(new BackAction());

		// Text changes in the helper's edit field reach onTextChanged once this activity is added
		// as their watcher below.
		citySearchHelper.attach(this);
		citySearchHelper.setHint("输入您所在的城市");

		cityTextView = (TextView) findViewById(R.id.tv_located_city_data);
		String[] defaultCityList = GarvarioApp.instance.getApplicationContext().getResources().getStringArray(R.array.switch_default_city);

		cityListView = (ListView) findViewById(R.id.lv_switch_city);
		suggestionListView = (ListView) findViewById(R.id.lv_switch_city_sugg);
		contentScrollView = (ScrollView) findViewById(R.id.sv_switch_city_content);
		suggestionContainer = (RelativeLayout) findViewById(R.id.ll_switch_city_sugg_content);
		// Shows the stored city with every "市" removed, so a saved "X市" appears as "X". With
		// nothing stored, the label shows the initial status text until the delayed update finds a
		// value.
		if (!getStringPref("gcity", "").equals("")) {
			cityTextView.setText(getStringPref("gcity", "").replace("市", ""));
		} else {
			cityTextView.setText("正在定位您所在的城市");
		}

		defaultCityAdapter = new ArrayAdapter(this, R.layout.list_content, R.id.list_content, defaultCityList);
		suggestionAdapter = new ArrayAdapter(this, R.layout.list_content, R.id.list_content, initEmpty());

		cityListView.setAdapter(defaultCityAdapter);
		suggestionListView.setAdapter(suggestionAdapter);
		citySearchHelper.getEditText().addTextChangedListener(this);

		// Styling is applied only to the default-city list.
		listStyler.apply(cityListView);

		// Both lists and the city label send clicks to this activity; onItemClick and onClick tell
		// them apart by view id.
		cityListView.setOnItemClickListener(this);
		suggestionListView.setOnItemClickListener(this);
		cityTextView.setOnClickListener(this);

		// Removing any pending copy before posting leaves a single update, due 1000 ms later. It
		// re-reads "gcity", so a value stored in the meantime replaces the initial status text.
		handler.removeCallbacks(locationRunnable);
		handler.postDelayed(locationRunnable, 1000);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Tapping an entry in either list saves its text as "city" and closes the screen; clicks
		// from any other list id are ignored.
		switch (parent.getId()) {
		case R.id.lv_switch_city:
			AppUtils.getInstance().putPrefString("city", parent.getItemAtPosition(position).toString());
			finish();
			break;
		case R.id.lv_switch_city_sugg:
			AppUtils.getInstance().putPrefString("city", parent.getItemAtPosition(position).toString());
			finish();
			break;
		default:
			break;
		}

	}

	public void onClick(View v) {
		// The home button closes without saving anything.
		switch (v.getId()) {
		case R.id.bt_title_actionhome:
			finish();
			break;
		case R.id.tv_located_city_data:
			// Nothing is saved while the label still shows the initial status text, so that text
			// is never stored as a city. Otherwise the displayed name, already stripped of "市", is
			// saved.
			if (!"正在定位您所在的城市".equals(cityTextView.getText().toString())) {
				AppUtils.getInstance().putPrefString("city", cityTextView.getText().toString());
				finish();
			}
			break;
		}
	}

	public void onDestroy() {
		// Drops the delayed update if it has not run yet, so it will not touch this finished
		// screen's label.
		handler.removeCallbacks(locationRunnable);
		super.onDestroy();
	}

	/**
	 * Only onTextChanged reacts to edits; this callback and beforeTextChanged are empty.
	 */
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ArrayAdapter's filter keeps entries whose text, or any space-separated word of it,
		// starts with the typed text, ignoring case. It runs asynchronously and updates the list
		// when it finishes.
		suggestionAdapter.getFilter().filter(s);
		suggestionAdapter.notifyDataSetChanged();
		// Empty text at position 0, as after deleting the last character, hides the suggestions
		// and brings back the default content. Any other change, such as typing a first letter,
		// shows the suggestions instead. The third LayoutParams argument is the weight: 20 while
		// hidden, 0 while shown.
		if (start == 0 && s.toString().equals("")) {
			suggestionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20));
			suggestionContainer.setVisibility(View.INVISIBLE);
			contentScrollView.setVisibility(View.VISIBLE);
		} else {
			suggestionContainer.setVisibility(View.VISIBLE);
			contentScrollView.setVisibility(View.INVISIBLE);
			suggestionContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Supplies the fixed array the suggestion filter searches. The entries are Unicode-escaped
	 * string literals, and only these can appear as suggestions.
	 */
	private String[] initEmpty() {
		return new String[] { "\u963f\u91cc", "\u5b89\u9633", "\u963f\u575d", "\u5b89\u987a", "\u5b89\u5e86",
				"\u5b89\u5eb7", "\u978d\u5c71", "\u963f\u514b\u82cf", "\u963f\u52d2\u6cf0", "\u963f\u62c9\u5584",
				"\u963f\u62c9\u5c14", "\u5317\u4eac", "\u4eb3\u5dde", "\u6bd5\u8282", "\u5df4\u97f3\u90ed\u695e",
				"\u767d\u94f6", "\u5df4\u5f66\u6dd6\u5c14", "\u767d\u5c71", "\u535a\u5c14\u5854\u62c9", "\u672c\u6eaa",
				"\u5b9d\u9e21", "\u6ee8\u5dde", "\u5305\u5934", "\u868c\u57e0", "\u4fdd\u5b9a", "\u767e\u8272",
				"\u4fdd\u5c71", "\u5317\u6d77", "\u767d\u57ce", "\u961c\u9633", "\u5df4\u4e2d", "\u5317\u5c6f",
				"\u6210\u90fd", "\u91cd\u5e86", "\u957f\u6c99", "\u957f\u6625", "\u695a\u96c4", "\u660c\u90fd",
				"\u660c\u5409", "\u6ca7\u5dde", "\u5e38\u5fb7", "\u5d07\u5de6", "\u8d64\u5cf0", "\u6c60\u5dde",
				"\u627f\u5fb7", "\u90f4\u5dde", "\u6f6e\u5dde", "\u6ec1\u5dde", "\u957f\u6cbb", "\u5de2\u6e56",
				"\u671d\u9633", "\u5e38\u5dde", "\u5927\u8fde", "\u4e1c\u839e", "\u5927\u5174\u5b89\u5cad",
				"\u4e39\u4e1c", "\u5fb7\u9633", "\u5fb7\u5dde", "\u5927\u5e86", "\u5927\u540c", "\u5b9a\u897f",
				"\u4e1c\u8425", "\u5927\u7406", "\u8fbe\u5dde", "\u8fea\u5e86", "\u5fb7\u5b8f", "\u6069\u65bd",
				"\u9102\u5dde", "\u9102\u5c14\u591a\u65af", "\u798f\u5dde", "\u4f5b\u5c71", "\u9632\u57ce\u6e2f",
				"\u629a\u987a", "\u961c\u65b0", "\u629a\u5dde", "\u5e7f\u5dde", "\u8d35\u9633", "\u56fa\u539f",
				"\u679c\u6d1b", "\u56fd\u5916", "\u7518\u5b5c", "\u5e7f\u5b89", "\u8d63\u5dde", "\u8d35\u6e2f",
				"\u7518\u5357", "\u6842\u6797", "\u5e7f\u5143", "\u676d\u5dde", "\u54c8\u5c14\u6ee8", "\u5408\u80a5",
				"\u547c\u548c\u6d69\u7279", "\u9ec4\u5357", "\u83cf\u6cfd", "\u7ea2\u6cb3", "\u8861\u9633",
				"\u9e64\u58c1", "\u6cb3\u6e90", "\u9ec4\u5188", "\u9ec4\u77f3", "\u6cb3\u6c60", "\u8d3a\u5dde",
				"\u6000\u5316", "\u60e0\u5dde", "\u9e64\u5c97", "\u90af\u90f8", "\u547c\u4f26\u8d1d\u5c14",
				"\u6c49\u4e2d", "\u6d77\u897f", "\u6e56\u5dde", "\u6dee\u5b89", "\u54c8\u5bc6", "\u6d77\u4e1c",
				"\u846b\u82a6\u5c9b", "\u9ed1\u6cb3", "\u6dee\u5357", "\u8861\u6c34", "\u6dee\u5317", "\u9ec4\u5c71",
				"\u548c\u7530", "\u6d77\u5357", "\u6d77\u5317", "\u6d4e\u5357", "\u6d4e\u6e90", "\u8346\u5dde",
				"\u7126\u4f5c", "\u666f\u5fb7\u9547", "\u91d1\u660c", "\u9526\u5dde", "\u6c5f\u95e8", "\u9152\u6cc9",
				"\u5409\u6797", "\u5609\u5cea\u5173", "\u5609\u5174", "\u664b\u57ce", "\u6d4e\u5b81", "\u63ed\u9633",
				"\u8346\u95e8", "\u4f73\u6728\u65af", "\u4e5d\u6c5f", "\u91d1\u534e", "\u9e21\u897f", "\u664b\u4e2d",
				"\u5409\u5b89", "\u6606\u660e", "\u5f00\u5c01", "\u5580\u4ec0", "\u514b\u62c9\u739b\u4f9d",
				"\u514b\u5b5c\u52d2\u82cf", "\u5170\u5dde", "\u4e34\u6ca7", "\u6765\u5bbe", "\u4e34\u6c7e",
				"\u5eca\u574a", "\u67f3\u5dde", "\u8fbd\u6e90", "\u8fbd\u9633", "\u5a04\u5e95", "\u51c9\u5c71",
				"\u83b1\u829c", "\u4e34\u6c82", "\u4e3d\u6c34", "\u804a\u57ce", "\u6797\u829d", "\u6d1b\u9633",
				"\u6f2f\u6cb3", "\u8fde\u4e91\u6e2f", "\u516d\u5b89", "\u62c9\u8428", "\u4e50\u5c71",
				"\u4e34\u590f\u5dde", "\u4e3d\u6c5f", "\u9f99\u5ca9", "\u6cf8\u5dde", "\u516d\u76d8\u6c34",
				"\u5415\u6881", "\u9647\u5357", "\u6fb3\u95e8", "\u6885\u5dde", "\u9a6c\u978d\u5c71", "\u8302\u540d",
				"\u7709\u5c71", "\u7ef5\u9633", "\u7261\u4e39\u6c5f", "\u5357\u4eac", "\u5b81\u6ce2", "\u5357\u660c",
				"\u5357\u5b81", "\u5357\u5145", "\u5185\u6c5f", "\u6012\u6c5f", "\u90a3\u66f2", "\u5b81\u5fb7",
				"\u5357\u9633", "\u5357\u901a", "\u5357\u5e73", "\u6500\u679d\u82b1", "\u76d8\u9526", "\u6fee\u9633",
				"\u5e73\u51c9", "\u5e73\u9876\u5c71", "\u8386\u7530", "\u840d\u4e61", "\u9752\u5c9b", "\u9ed4\u4e1c",
				"\u9ed4\u5357", "\u9ed4\u897f", "\u5e86\u9633", "\u6cc9\u5dde", "\u79e6\u7687\u5c9b", "\u6e05\u8fdc",
				"\u94a6\u5dde", "\u66f2\u9756", "\u4e03\u53f0\u6cb3", "\u8862\u5dde", "\u9f50\u9f50\u54c8\u5c14",
				"\u6f5c\u6c5f", "\u65e5\u5580\u5219", "\u65e5\u7167", "\u4e0a\u6d77", "\u6df1\u5733", "\u82cf\u5dde",
				"\u6c88\u9633", "\u77f3\u5bb6\u5e84", "\u5546\u6d1b", "\u5c71\u5357", "\u5bbf\u5dde",
				"\u53cc\u9e2d\u5c71", "\u7ecd\u5174", "\u4e0a\u9976", "\u7ee5\u5316", "\u5bbf\u8fc1", "\u5546\u4e18",
				"\u4e09\u95e8\u5ce1", "\u4e09\u660e", "\u9042\u5b81", "\u77f3\u6cb3\u5b50", "\u90b5\u9633",
				"\u6714\u5dde", "\u97f6\u5173", "\u968f\u5dde", "\u6c55\u5c3e", "\u6c55\u5934", "\u5341\u5830",
				"\u677e\u539f", "\u77f3\u5634\u5c71", "\u56db\u5e73", "\u601d\u8305", "\u795e\u519c\u67b6",
				"\u5929\u6d25", "\u592a\u539f", "\u5929\u95e8", "\u94dc\u9675", "\u5510\u5c71", "\u94dc\u5ddd",
				"\u901a\u8fbd", "\u5410\u9c81\u756a", "\u6cf0\u5dde", "\u5929\u6c34", "\u53f0\u5dde", "\u5854\u57ce",
				"\u53f0\u6e7e", "\u94c1\u5cad", "\u94dc\u4ec1", "\u6cf0\u5b89", "\u901a\u5316",
				"\u56fe\u6728\u8212\u514b", "\u65e0\u9521", "\u6b66\u6c49", "\u4e4c\u9c81\u6728\u9f50", "\u5434\u5fe0",
				"\u829c\u6e56", "\u6b66\u5a01", "\u6f4d\u574a", "\u68a7\u5dde", "\u6e29\u5dde", "\u5a01\u6d77",
				"\u4e4c\u6d77", "\u6e2d\u5357", "\u4e94\u5bb6\u6e20", "\u4e4c\u5170\u5bdf\u5e03", "\u6587\u5c71\u5dde",
				"\u53a6\u95e8", "\u897f\u5b89", "\u897f\u5b81", "\u9999\u6e2f", "\u9521\u6797\u90ed\u52d2",
				"\u4ed9\u6843", "\u90a2\u53f0", "\u5f90\u5dde", "\u5ffb\u5dde", "\u54b8\u9633", "\u6e58\u6f6d",
				"\u6e58\u897f", "\u4fe1\u9633", "\u65b0\u4e61", "\u5ba3\u57ce", "\u5b5d\u611f", "\u8bb8\u660c",
				"\u897f\u53cc\u7248\u7eb3", "\u54b8\u5b81", "\u65b0\u4f59", "\u5174\u5b89\u76df", "\u626c\u5dde",
				"\u7389\u6811", "\u96c5\u5b89", "\u94f6\u5ddd", "\u5cb3\u9633", "\u4f0a\u6625", "\u76ca\u9633",
				"\u4f0a\u7281", "\u8425\u53e3", "\u7389\u6797", "\u5b9c\u660c", "\u4e91\u6d6e", "\u5ef6\u8fb9",
				"\u8fd0\u57ce", "\u9e70\u6f6d", "\u5ef6\u5b89", "\u5b9c\u6625", "\u6986\u6797", "\u7389\u6eaa",
				"\u9633\u6cc9", "\u76d0\u57ce", "\u70df\u53f0", "\u6c38\u5dde", "\u9633\u6c5f", "\u5b9c\u5bbe",
				"\u90d1\u5dde", "\u73e0\u6d77", "\u9a7b\u9a6c\u5e97", "\u6dc4\u535a", "\u5f20\u5bb6\u754c",
				"\u4e2d\u536b", "\u5f20\u5bb6\u53e3", "\u4e2d\u5c71", "\u6e5b\u6c5f", "\u682a\u6d32", "\u6f33\u5dde",
				"\u821f\u5c71", "\u662d\u901a", "\u67a3\u5e84", "\u9547\u6c5f", "\u9075\u4e49", "\u5f20\u6396",
				"\u8d44\u9633", "\u81ea\u8d21", "\u5468\u53e3", "\u8087\u5e86" };
	}
}
