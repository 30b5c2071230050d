/*
 * Feeds an expandable hotel filter list from three lists given to setData: group maps keyed
 * "group", per-group lists of child maps keyed "mapvalue", and the values to show as checked.
 * Group 0 renders a price slider whose changes go to PriceRangeUpdateListener, which writes
 * minPrice, maxPrice and priceLabel back here and into GarvarioApp. Group 2 renders a read-only
 * keyword box that opens the keyword filter screen, and other groups render checkable rows. Each
 * header shows that group's current choice, read from GarvarioApp or from stored preferences.
 */
package com.garvario.hotel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.PriceRangeBar;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelFilterAdapter2 extends BaseExpandableListAdapter {
	/**
	 * Written by PriceRangeUpdateListener when the slider moves; 0 and 1000 match the slider
	 * bounds built in getChildView.
	 */
	int minPrice = 0;
	int maxPrice = 1000;
	String priceLabel;
	Context context;
	protected LayoutInflater inflater;
	/**
	 * groups and children run in parallel: children.get(i) is the List of row maps for
	 * groups.get(i).
	 */
	protected List groups = new ArrayList();
	protected List children = new ArrayList();
	protected List selected = new ArrayList();

	private HotelFilterAdapter2.FilterViewHolder holder = null;
	private View itemView = null;

	public HotelFilterAdapter2(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) children.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final HashMap row = (HashMap) getChild(groupPosition, childPosition);
		// convertView is ignored and a new row is inflated on each call; a reused row could
		// otherwise still hold the slider added for group 0.
		itemView = inflater.inflate(R.layout.simple_list_radio, parent, false);
		holder = new HotelFilterAdapter2.FilterViewHolder();
		holder.keywordInput = (EditText) itemView.findViewById(R.id.kw);
		holder.checkedText = (CheckedTextView) itemView.findViewById(R.id.test1);

		if (groupPosition == 2) {
			holder.keywordInput.setVisibility(View.VISIBLE);
			holder.checkedText.setVisibility(View.GONE);
			holder.keywordInput.setFocusable(false);
			holder.keywordInput.setText(AppUtils.getInstance().buildSearchKeywords());
			holder.keywordInput.setOnClickListener(new OpenKeywordFilterListener(this));
		} else if (groupPosition == 0) {
			// Group 0 hosts a slider spanning 0 to 1000, seeded with the range last stored in
			// GarvarioApp.
			PriceRangeBar bar = new PriceRangeBar(0, 1000, context);
			LinearLayout itemlist = (LinearLayout) itemView
					.findViewById(R.id.ll1);
			// Looked up through the list view rather than the row, so it returns the first header
			// value view found there, or null if none is laid out; PriceRangeUpdateListener skips
			// its whole update when it is null.
			TextView tv = (TextView) parent.findViewById(R.id.group02);
			itemlist.addView(bar);
			itemlist.setPadding(20, 30, 20, 30);
			bar.setMinValue(Integer.valueOf(GarvarioApp.minPrice));
			bar.setMaxValue(Integer.valueOf(GarvarioApp.maxPrice));
			bar.setPriceRangeListener(new PriceRangeUpdateListener(this, tv));
		} else {
			holder.keywordInput.setVisibility(View.GONE);
			holder.checkedText.setVisibility(View.VISIBLE);
			holder.checkedText.setText(formatValue(row.get("mapvalue")));
			// contains compares with equals on the raw value, so for example a stored String "4"
			// matches only a "4" String, not the Integer 4.
			if (selected.contains(row.get("mapvalue"))) {
				holder.checkedText.setChecked(true);
			} else {
				holder.checkedText.setChecked(false);
			}
		}

		return itemView;
	}

	private String formatValue(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Drawable collapseDrawable = context.getResources().getDrawable(
				R.drawable.arrow_collapse);
		Drawable expandDrawable = context.getResources().getDrawable(
				R.drawable.arrow_expand);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group, null);
			FilterViewHolder holder = new FilterViewHolder();
			holder.groupTitle = ((TextView) convertView
					.findViewById(R.id.group01));
			holder.groupValue = ((TextView) convertView
					.findViewById(R.id.group02));
			convertView.setTag(holder);
		}
		FilterViewHolder holder = (FilterViewHolder) convertView.getTag();

		holder.groupTitle.setText(AppUtils.getInstance().toText(
				((Map) this.groups.get(groupPosition)).get("group")));

		// setCompoundDrawables draws a drawable at its own bounds, so the bounds are first set to
		// its minimum size; otherwise the arrow would have no size.
		if (!isExpanded) {
			collapseDrawable.setBounds(0, 0,
					collapseDrawable.getMinimumWidth(),
					collapseDrawable.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(collapseDrawable, null,
					null, null);
		} else {
			expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(),
					expandDrawable.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(expandDrawable, null, null,
					null);
		}

		// Comma-separated preference strings are shown space-separated, e.g. "3,4" shows as "3 4";
		// positions above 3 keep whatever text the reused header already had.
		switch (groupPosition) {
		case 0:
			holder.groupValue.setText(GarvarioApp.priceRange);
			break;
		case 1:
			holder.groupValue.setText(AppUtils.getInstance().getPrefString("hkeystar", "").replaceAll(",", " "));
			break;
		case 2:
			holder.groupValue.setText(AppUtils.getInstance().buildSearchKeywords());
			break;
		case 3:
			holder.groupValue.setText(AppUtils.getInstance().getPrefString("hkeydist", "").replaceAll(",", " "));
			break;
		}

		return convertView;
	}

	/**
	 * Ids are positions, so they stay stable only while the lists passed to setData stay
	 * unchanged.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces all three lists at once and redraws; children must stay aligned with groups index
	 * by index.
	 */
	public void setData(List groups, List children, List selected) {
		this.groups = groups;
		this.children = children;
		this.selected = selected;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	private class FilterViewHolder {
		public TextView groupTitle;
		public TextView groupValue;
		public CheckedTextView checkedText;
		public EditText keywordInput;
	}
}
