/*
 * Hub screen that routes taps on its rows to other activities, a feedback call or a share dialog.
 * onCreate wires up the rows and fills shareParams. onStart refreshes the displayed city from
 * preferences each time the screen becomes visible, and onResume records "more" as the current tab
 * preference.
 */
package com.garvario.about;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;

import java.util.HashMap;

public class MoreActivity extends BaseActivity {
	private TextView cityView;
	public final String tag = "MoreActivity";
	/**
	 * Fixed share payload, built once in onCreate and passed to showShareDialog on each share tap.
	 */
	private HashMap shareParams=new HashMap();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_activity);	 
		ActionBar bar = (ActionBar) findViewById(R.id.actionbar);
        bar.setTitle("更多");
        bar.setHomeAction(new BackAction());
		cityView = (TextView) findViewById(R.id.more_city);
		findViewById(R.id.more_about).setOnClickListener(this); 
		findViewById(R.id.more_feedback).setOnClickListener(this);
		findViewById(R.id.more_switch_city).setOnClickListener(this);		 
		findViewById(R.id.more_setting).setOnClickListener(this);
		findViewById(R.id.more_share).setOnClickListener(this);
		
		shareParams.put("type", "more");
		shareParams.put("uniqueid", "http://m.appsite.example/app.htm");
		shareParams.put("sharetitle", "推荐一个好玩的应用");
		shareParams.put("sharedesc", "随时随地找美食，团购，订购超低门票酒店，从好玩吗开始!");

 	}

	@Override
	public void onClick(View v) {
		// A fresh empty bundle is passed to every activity started from here.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.more_switch_city:
			startActivityNew(SwitchCityActivity.class, b);
 			break; 
		case R.id.more_about:
  			startActivityNew(AboutActivity.class, b);
 			break;
		case R.id.more_setting:
			startActivityNew(ConfActivity.class, b);
			break;
		case R.id.more_feedback: 
			com.feedback.e.a(this); 
			break;
		case R.id.more_share:
			showShareDialog(shareParams);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		return true;
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		AppUtils.getInstance().putPrefString("tabType", "more");
	}
	@Override
	public void onStart() {
		 super.onStart();
		 // Runs on every start, not just at creation, so a city changed elsewhere shows on return;
		 // it falls back to "广州" when none is stored. cityView is already assigned because
		 // onCreate precedes onStart.
		 cityView.setText(AppUtils.getInstance().getPrefString("city", "广州"));
	  
	}
	@Override
	public void onRestart() {
		super.onRestart();

	}
	 
}
