/*
 * Shows a two-page pager of event lists for the saved city, with a tab indicator above it and a
 * back action in the action bar. The pager asks TabPagerAdapter for each page, and the indicator
 * both draws the page titles and forwards page changes to a PageChangeListener.
 */
package com.garvario.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;

public class HDTest extends FragmentActivity {

	private final String[] titles = { "电影", "同城活动" };
	private PerformanceFragment tabStateHolder = null;
	private MovieListFragment movieFragment = null;
	private LexFragment activityFragment = null;
	private Fragment currentFragment = null;
	private HashMap shareParams = new HashMap();
	int selectedIndex = -1;
	boolean isEnabled = true;
	boolean isHidden = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		// The title falls back to the literal default city when no "city" preference is stored.
		String cityName = AppUtils.getInstance().getPrefString("city", "广州");
		ActionBar ab = (ActionBar) findViewById(R.id.actionbar);
		ab.setTitle(cityName + "活动");
		ab.setHomeAction(new BackAction());
		shareParams.clear();
		shareParams.put("type", "more");
		shareParams.put("uniqueid", "http://m.eventsapp.example/app.htm");
		shareParams.put("sharetitle", "推荐一个好玩的应用");
		shareParams.put("sharedesc", "随时随地找美食，团购，订购超低门票酒店，从乐游开始!");

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new PageChangeListener(this));

	}

	public class BackAction implements ActionBar.Action {
		@Override
		public int getDrawable() {
			return R.drawable.icon_back;
		}

		@Override
		public void performAction(View view) {
			finish();

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
		// Releases the application-wide session after the base teardown.
		GarvarioApp.session.release();
	}

	/**
	 * The page count comes from titles, so adding a title adds a page that getItem must also
	 * handle.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:

				// Each fragment is built once and reused when the pager asks again; an index
				// beyond 1 returns whichever fragment was last handed out.
				if (movieFragment == null) {
					movieFragment = new MovieListFragment();
				}
				currentFragment = movieFragment;

				break;
			case 1:
				if (activityFragment == null) {
					activityFragment = new LexFragment();
				}
				currentFragment = activityFragment;

				break;

			default:
				break;
			}

			return currentFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// The modulo keeps any position inside the two titles; for example, position 3 maps to
			// titles[1].
			return (HDTest.this.titles[position % titles.length]).toUpperCase();
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}

}
