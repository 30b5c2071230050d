package com.garvario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A row of filter tabs (distance/area, category, sort). Tapping a tab drops its view down under
 * the row; a second tap, or onPressBack, folds it up again.
 */
public class ExpandTabView extends LinearLayout implements View.OnClickListener, PopupWindow.OnDismissListener {

	private final ArrayList<Button> tabButtons = new ArrayList<Button>();
	private final ArrayList<View> tabViews = new ArrayList<View>();
	private PopupWindow popup;
	private int shownIndex = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * One tab per view, labelled by the string at the same index.
	 */
	public void setValue(ArrayList<String> labels, ArrayList<View> views) {
		removeAllViews();
		tabButtons.clear();
		tabViews.clear();
		for (int i = 0; i < views.size(); i++) {
			Button button = new Button(getContext());
			button.setText(labels.get(i));
			button.setTag(i);
			button.setOnClickListener(this);
			addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabButtons.add(button);
			tabViews.add(views.get(i));
		}
	}

	public void setTitle(String title, int index) {
		if (index >= 0 && index < tabButtons.size()) {
			tabButtons.get(index).setText(title);
		}
	}

	public String getTitle(int index) {
		if (index < 0 || index >= tabButtons.size()) {
			return "";
		}
		return tabButtons.get(index).getText().toString();
	}

	/**
	 * Folds up an open tab.
	 * @return true when a tab was open, so the back key was used up here
	 */
	public boolean onPressBack() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		boolean wasShown = index == shownIndex;
		onPressBack();
		if (!wasShown) {
			show(index);
		}
	}

	private void show(int index) {
		View content = tabViews.get(index);
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOnDismissListener(this);
		popup.showAsDropDown(this);
		shownIndex = index;
	}

	@Override
	public void onDismiss() {
		shownIndex = -1;
	}
}
