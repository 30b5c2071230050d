/*
 * Runs the train-ticket search screen, which has three tabbed panels: a timetable search between
 * two cities on a date, a lookup by train number, and a lookup by station. onCreate wires the
 * views and click handlers, defaults the travel date to two days from today, and stores that date
 * in a preference. onStart then fills every input from preferences, with fallback defaults.
 * onClick either switches the visible panel, opens a suggestion screen to pick a value, opens the
 * date dialog, or packs the current input text into a Bundle and starts the matching result
 * activity.
 */
package com.garvario.train;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.base.TabBar;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;
import com.tools.garvario.SuggActivity;

import java.util.Calendar;
import java.util.Date;

public class TrainActivity extends BaseActivity {
	private LinearLayout llTrainSk, llTrainZz, llTrainLc;
	/**
	 * dateText and startDateText are bound to the same view id below, so a write through either
	 * one changes the same widget.
	 */
	private TextView fromCityText,toCityText,startDateText,trainNoText,stationText,dateText,dateDescText;
	/**
	 * Calendar fields of the default travel date; month is zero-based, as Calendar returns it.
	 * They seed both the preference written by initEmpty and the date picker.
	 */
	int year, month, day;
	
	private final int defaultTab = 0;
	private TabBar tabBar = new TabBar();
	private ActionBar actionBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_main);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setHomeAction(new BackAction());
		actionBar.setTitle("火车票");
		
		tabBar.bind(this);
		llTrainSk = (LinearLayout) findViewById(R.id.ll_sk);
		llTrainZz = (LinearLayout) findViewById(R.id.ll_zz);
		llTrainLc = (LinearLayout) findViewById(R.id.ll_lc);

		tabBar.getFirstButton().setOnClickListener(this);
		tabBar.getSecondButton().setOnClickListener(this);
		tabBar.getThirdButton().setOnClickListener(this);

		fromCityText = (TextView)findViewById(R.id.train_sk_fromcity);
		toCityText = (TextView)findViewById(R.id.train_sk_tocity);
		startDateText = (TextView)findViewById(R.id.train_sk_startdt);
		trainNoText = (TextView)findViewById(R.id.train_lc_checi);
		stationText = (TextView)findViewById(R.id.train_zz_chezhan);
		dateText = (TextView)findViewById(R.id.train_sk_startdt);
		dateDescText = (TextView)findViewById(R.id.train_sk_startdt_desc);

		Calendar calendar = Calendar.getInstance();
		// The default date is two days ahead: for example, on the 30th of a 31-day month, day
		// becomes 1 and month moves to the next one.
		Date date1 = AppUtils.getInstance().addDays(new Date(), 2);
		calendar.setTime(date1);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
	    // Runs before onStart, so the "train_sk_date" preference already holds a value when
	    // onStart reads it back into the same view.
	    initEmpty();

		// The first panel is marked as selected here without calling showTab, so the starting
		// visibility of the three panels comes from the layout.
		tabBar.getFirstButton().setTextColor(Color.WHITE);
		tabBar.getFirstButton().setChecked(true);

		findViewById(R.id.train_lc_1).setOnClickListener(this);
		findViewById(R.id.train_sk_1).setOnClickListener(this);
		findViewById(R.id.train_sk_2).setOnClickListener(this);
		findViewById(R.id.train_sk_3).setOnClickListener(this);
		findViewById(R.id.train_zz_1).setOnClickListener(this);
		findViewById(R.id.train_sk_btn_search).setOnClickListener(this);
		findViewById(R.id.train_lc_btn_search).setOnClickListener(this);
		findViewById(R.id.train_zz_btn_search).setOnClickListener(this);
	}
 

	/**
	 * 处理点击等事件
	 */
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch(v.getId()){
			case R.id.top_btn_left:
			case R.id.top_btn_center:
			case R.id.top_btn_right:
				// The three tab buttons share one handler, and the clicked id decides which panel
				// showTab reveals.
				showTab(v.getId());
				break;
			case R.id.train_sk_btn_search:
				bundle.putString("fromcity",fromCityText.getText().toString());
				bundle.putString("tocity",toCityText.getText().toString());
				bundle.putString("date",startDateText.getText().toString());
				startActivityNew(TrainTimesheetActivity.class,bundle);
				break;
			case R.id.train_lc_btn_search:
				bundle.putString("checi",trainNoText.getText().toString());
				startActivityNew(TrainCheciActivity.class,bundle);
				break;
			case R.id.train_zz_btn_search:
				bundle.putString("station",stationText.getText().toString());
				startActivityNew(TrainTimesheetActivity.class,bundle);
				break;
			case R.id.train_sk_1:
				bundle.putString("inittype", "shike");
				bundle.putString("", "train_sk_fromcity");
				startActivityNew(SuggActivity.class, bundle);
				break;
			case R.id.train_sk_2:
				bundle.putString("inittype", "shike");
				bundle.putString("", "train_sk_tocity");
				startActivityNew(SuggActivity.class, bundle);
				break;
			case R.id.train_sk_3:
				// Id 0 is the only id that onCreateDialog builds a dialog for.
				showDialog(0);
				break;
			case R.id.train_lc_1:
				bundle.putString("inittype", "lieche");
				bundle.putString("", "train_lc_no");
				startActivityNew(SuggActivity.class, bundle);
				break;
			case R.id.train_zz_1:
				bundle.putString("inittype", "zz");
				bundle.putString("", "train_zz_chezhan");
				startActivityNew(SuggActivity.class, bundle);
				break;
			default:break;
		}
	}
	
	private void showTab(int resId) {
		tabBar.selectTab(resId);
		// Every panel is first reset to weight 20 and hidden. Then only the chosen one gets weight
		// 0 and becomes visible, so exactly one panel shows after a known tab id. An unknown id
		// leaves all three hidden.
		llTrainSk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20));
		llTrainLc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20));
		llTrainZz.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 20));
		llTrainSk.setVisibility(View.INVISIBLE);
		llTrainLc.setVisibility(View.INVISIBLE);
		llTrainZz.setVisibility(View.INVISIBLE);
		
		switch(resId){
			case R.id.top_btn_left:
				llTrainSk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
				llTrainSk.setVisibility(View.VISIBLE);
				break;
			case R.id.top_btn_center:
				llTrainLc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
				llTrainLc.setVisibility(View.VISIBLE);
				break;
			case R.id.top_btn_right:
				llTrainZz.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
				llTrainZz.setVisibility(View.VISIBLE);
				break;
			default:break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 0 returns null, so no dialog is shown for it.
		Dialog dialog = null;
	    switch (id) {
	    	case 0: {
	    		// The picker opens on the stored year, month and day. Those are the two-days-ahead
	    		// default unless something else updates the fields.
	    		dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
	    		break;
	    	}
	    }
	    return dialog;
	}
	

    /**
     * This field initializer runs when the instance is constructed, so the listener already exists
     * before onCreate and before any dialog is built.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new TrainDateListener(this);
    
    final void initEmpty(){
    	// The month is shifted from zero-based to calendar numbering before formatting: Calendar
    	// month 2 becomes 3, which is March.
    	String htmlDateStr = year + "-" + twoDigits(month + 1)
				+ "-" + twoDigits(day);
    	AppUtils.getInstance().putPrefString("train_sk_date",htmlDateStr);
    	dateText.setText(htmlDateStr);
    	dateDescText.setText("(" + AppUtils.getInstance().weekdayOf(htmlDateStr) + ")");
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
        // Runs on every start, so preference values changed while another screen was in front show
        // up on return. "北京", "上海" and "K51" are the fallbacks when a key is unset.
        fromCityText.setText(AppUtils.getInstance().getPrefString("train_sk_fromcity", "北京"));
        toCityText.setText(AppUtils.getInstance().getPrefString("train_sk_tocity", "上海"));
        startDateText.setText(AppUtils.getInstance().getPrefString("train_sk_date", ""));
        // The train number is upper-cased for display whatever case the preference holds.
        trainNoText.setText(AppUtils.getInstance().getPrefString("train_lc_no", "K51").toUpperCase());
        stationText.setText(AppUtils.getInstance().getPrefString("train_zz_chezhan", "北京"));
	}
}
