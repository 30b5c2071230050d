/*
 * Stand-in for com.viewpagerindicator.TabPageIndicator (JakeWharton's ViewPagerIndicator, not
 * served by any registry). It shows one tab per page of its ViewPager, titled by the adapter's
 * page title; a tap on a tab shows that page, the current page's tab is marked, and page changes
 * are passed on to the listener given to setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int SELECTED_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

	private final LinearLayout tabsView;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsView = new LinearLayout(context);
		tabsView.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Unlike the library, which returns at once for the pager already set and throws
	 * IllegalStateException when the pager has no adapter, this stub makes neither check.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		tabsView.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextColor(Color.BLACK);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					viewPager.setCurrentItem(page);
				}
			});
			tabsView.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		markTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void markTab(int page) {
		for (int i = 0; i < tabsView.getChildCount(); i++) {
			View tab = tabsView.getChildAt(i);
			tab.setSelected(i == page);
			tab.setBackgroundColor(i == page ? SELECTED_COLOR : Color.TRANSPARENT);
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		// Unlike the library, this stub only marks the selected tab and does not scroll the strip
		// to bring it into view.
		markTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
