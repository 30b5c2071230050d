/*
 * Stand-in for com.markupartist.android.widget.ActionBar (johannilsson's android-actionbar; not
 * served by any registry). A small working bar built in code: a home button, the title, then one
 * button per added action; a click on a button calls its action's performAction.
 */
package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {
	private final ImageButton homeButton;
	private final TextView titleView;
	private final LinearLayout actionsView;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		// The attrs reach only LinearLayout; the ActionBar title attribute that the library reads
		// from XML is ignored here, so the title comes from setTitle alone.
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		homeButton = new ImageButton(context);
		homeButton.setVisibility(GONE);
		addView(homeButton, new LayoutParams(buttonSize, buttonSize));
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setPadding(buttonSize / 4, 0, buttonSize / 4, 0);
		addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		actionsView = new LinearLayout(context);
		actionsView.setOrientation(HORIZONTAL);
		addView(actionsView, new LayoutParams(LayoutParams.WRAP_CONTENT, buttonSize));
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		titleView.setOnClickListener(listener);
	}

	public void setHomeAction(Action action) {
		bind(homeButton, action);
		homeButton.setVisibility(VISIBLE);
	}

	public void addAction(Action action) {
		ImageButton button = new ImageButton(getContext());
		bind(button, action);
		actionsView.addView(button, new LayoutParams(actionsView.getLayoutParams().height, LayoutParams.MATCH_PARENT));
	}

	public void removeAllActions() {
		actionsView.removeAllViews();
	}

	private static void bind(ImageButton button, final Action action) {
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				action.performAction(view);
			}
		});
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
