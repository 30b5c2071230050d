package com.garvario.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.garvario.R;

/**
 * Binds the title row of an activity's layout: the title text (tv_title), the home/city button
 * (bt_title_home), the back button (bt_title_actionhome) and the history and comment buttons
 * (bunhistory, bunmycomm). A button the layout lacks is returned as null.
 */
public class TitleBar {

	private TextView titleView;
	private View homeButton;
	private ImageView backButton;
	private View secondButton;
	private View thirdButton;

	/**
	 * @param type the caller's title-row variant; every variant is bound by the same ids
	 */
	public void setup(int type, Activity activity) {
		titleView = (TextView) activity.findViewById(R.id.tv_title);
		homeButton = activity.findViewById(R.id.bt_title_home);
		backButton = (ImageView) activity.findViewById(R.id.bt_title_actionhome);
		secondButton = activity.findViewById(R.id.bunhistory);
		thirdButton = activity.findViewById(R.id.bunmycomm);
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public View getHomeButton() {
		return homeButton;
	}

	public ImageView getBackButton() {
		return backButton;
	}

	public View getSecondButton() {
		return secondButton;
	}

	public View getThirdButton() {
		return thirdButton;
	}
}
