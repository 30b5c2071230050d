/*
 * Shows a scrollable grid of days, seven columns wide, running from the week before the current
 * month up to the end of the fifth month after it. A year-month label and previous/next buttons
 * step through those six months. onCreate builds the day list and remembers where each month's
 * first day falls, then passes the list to CalendarAdapter. updateMonth keeps the label and button
 * states in step with the shown month index.
 */
package com.garvario.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends BaseActivity {

	private ImageView nextButton;
	private ImageView prevButton;
	private TextView yearMonthView;
	private TextView titleView;
	GridView calendarGrid;
	/**
	 * One map per grid cell, with a java.sql.Date under the key "text", in the order of the grid.
	 */
	List dayItems;
	/**
	 * Grid index of each month's first day; it runs parallel to firstDays.
	 */
	List weekStartPositions=new ArrayList();
	private String titleText;
	List firstDays=new ArrayList();
	CalendarAdapter adapter;
	/**
	 * dayOffset is the grid index of today.
	 */
	int rowCount,colCount,dayOffset;
	int selectedPosition;
	int shownMonth;
	private Map dayMap=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		prevButton=(ImageView)findViewById(R.id.btn01);
		nextButton=(ImageView)findViewById(R.id.btn02);
		titleView=(TextView)findViewById(R.id.title);
		yearMonthView=(TextView)findViewById(R.id.tv01);
		// Each cell is one seventh of the screen width, so cells stay square.
		int width=getWindowManager().getDefaultDisplay().getWidth();
		int cellHeight=(width/7);
		titleText=urlEncode(this.getIntent().getExtras().getString("title"));
		selectedPosition=AppUtils.getInstance().toInt(this.getIntent().getExtras().getInt("currpos", 0));
		titleView.setText(titleText);
		dayItems=new ArrayList();
		// The grid starts on the Sunday of the week that holds the last day of the previous month.
		// Subtracting today's day-of-month in days lands on that last day, and subtracting its
		// weekday steps back to Sunday. For example, if today is the 15th and the previous month
		// ended on a Wednesday (getDay 3), dayOffset is 18, and today sits at grid index 18.
		long currentTime=System.currentTimeMillis();
		Date startDate=new Date(currentTime);
		int today=startDate.getDate();
		startDate.setDate(1);
		// endMonth is the month six months ahead, and the loop below stops at its first day. This
		// yields six first-of-month entries, for indexes 0 to 5.
		startDate.setMonth(startDate.getMonth()+6);
		int endMonth=startDate.getMonth();
		dayOffset=0;
		dayOffset+=today;
		currentTime=currentTime-(today*86400000L);
		Date startDate2=new Date(currentTime);
		dayOffset+=startDate2.getDay();
		currentTime=currentTime-(startDate2.getDay()*86400000);
		Date tempDate=new Date(currentTime);
		// The "currpos" extra is an offset counted from today, so it becomes an absolute grid
		// index here.
		selectedPosition+=dayOffset;
		for(int i=0;endMonth!=tempDate.getMonth();i++){
			dayMap=new HashMap();
			dayMap.put("text",tempDate);
			dayItems.add(dayMap);
			// The grid starts at most six days before the previous month's last day, so the first
			// 1st it meets is this month's.
			if(tempDate.getDate()==1){
				weekStartPositions.add(i);
				firstDays.add(tempDate);
			}
			currentTime=currentTime+(86400000);
			tempDate=new Date(currentTime);
		}
		calendarGrid=(GridView)this.findViewById(R.id.list);
		ViewGroup.LayoutParams params=calendarGrid.getLayoutParams();
		// Five and a half rows are shown, so a partial row hints that the grid can scroll.
		params.height=(int) (cellHeight*5.5);
		calendarGrid.setLayoutParams(params);
		adapter=new CalendarAdapter(GarvarioApp.instance.getApplicationContext(),dayItems,selectedPosition, R.layout.calendar_item, new String[] { "text"
		}, new int[] { R.id.tv01},cellHeight);
		calendarGrid.setAdapter(adapter);
		// When the selection is past index 30, the grid scrolls about a month earlier so the
		// selected day is not pinned at the top.
		calendarGrid.setSelection(selectedPosition>30? selectedPosition-30:selectedPosition);
		prevButton.setOnClickListener(new PrevMonthListener(this));
		nextButton.setOnClickListener(new NextMonthListener(this));
		calendarGrid.setOnItemClickListener(new DayClickListener(this));
		calendarGrid.setOnScrollListener(new CalendarScrollListener(this));
		updateMonth(0);
		
	}
	/**
	 * currentMonth indexes firstDays from 0 to 5. The previous button is disabled at 0 and the
	 * next button at 5, which keeps later calls inside the list.
	 */
	void updateMonth(int currentMonth){
		shownMonth=currentMonth;
		if(currentMonth==0){
			prevButton.setEnabled(false);
		}else {
			prevButton.setEnabled(true);
		}
		if(currentMonth==5){
			nextButton.setEnabled(false);
		}else {
			nextButton.setEnabled(true);
		}
		Date d=(Date)firstDays.get(currentMonth);
		// The label reads year 年 month 月 with a two-digit month. Month index 2 becomes "03", and
		// index 10 becomes "11".
		String t=(d.getYear()+1900)+"年"+(d.getMonth()+1>9?(d.getMonth()+1):("0"+(d.getMonth()+1)))+"月";
		yearMonthView.setText(t);
	}
	
}
