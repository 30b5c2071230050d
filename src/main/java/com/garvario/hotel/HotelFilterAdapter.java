/*
 * Feeds an expandable list of filter options. Each group is a Map whose "group" value is its
 * title. Each child is a HashMap whose "mapvalue" value is both the text shown and the key looked
 * up in checkedValues. setData keeps the caller's three lists by reference, so a caller that edits
 * them in place afterwards calls refresh to redraw. Group rows carry an arrow that follows the
 * expanded state, and child rows are checkable text rows.
 */
package com.garvario.hotel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelFilterAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Indexed by group position together with childItems: childItems needs a List of children at
	 * every index that groups has, or getChildrenCount and getChild fail for that group.
	 */
	protected List groups = new ArrayList();
	protected List childItems = new ArrayList();
	/**
	 * A child is drawn checked only when its "mapvalue" equals an element of this list.
	 */
	protected List checkedValues = new ArrayList();
	protected LayoutInflater inflater;
	/**
	 * Both fields are overwritten by every getChildView call and only hold the row being bound at
	 * that moment.
	 */
	private ViewHolder holder = null;
	private View cachedView = null;

	private class ViewHolder {
		public CheckedTextView checkedText;
		public TextView groupTitle;
		public TextView groupCount;
	}

	public HotelFilterAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each element of childItems must itself be a List, or this cast throws.
		return ((List) childItems.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within one group only, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its CheckedTextView stored as the row's tag. A recycled row
		// already carries that tag, so the lookup below works on both paths.
		if (convertView == null) {
			cachedView = inflater.inflate(R.layout.simple_list_radio, parent, false);
			holder = new ViewHolder();
			holder.checkedText = (CheckedTextView) cachedView.findViewById(R.id.test1);
			holder.checkedText.setVisibility(View.VISIBLE);
			cachedView.setTag(holder);
		} else {
			cachedView = convertView;
		}

		holder = (ViewHolder) cachedView.getTag();
		HashMap childData = (HashMap) getChild(groupPosition, childPosition);

		holder.checkedText.setText(formatValue(childData.get("mapvalue")));
		// The checked state is set both ways on every bind because a recycled row keeps the state
		// of the child it showed before.
		if (this.checkedValues.contains(childData.get("mapvalue"))) {
			holder.checkedText.setChecked(true);
		} else {
			holder.checkedText.setChecked(false);
		}

		return cachedView;

	}

	private String formatValue(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) childItems.get(groupPosition)).size();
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Both arrows are loaded on each call, and only the one that matches isExpanded is
		// attached.
		Drawable marker1 = context.getResources().getDrawable(R.drawable.arrow_collapse);
		Drawable marker2 = context.getResources().getDrawable(R.drawable.arrow_expand);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.groupTitle = (TextView) convertView.findViewById(R.id.group01);
			holder.groupCount = (TextView) convertView.findViewById(R.id.group02);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		Map groupData = (Map) groups.get(groupPosition);
		holder.groupTitle.setText(AppUtils.getInstance().toText(groupData.get("group")));

		if (!isExpanded) {
			// setCompoundDrawables requires the drawable's bounds to be set already, so each
			// marker is sized to its minimum width and height first.
			marker1.setBounds(0, 0, marker1.getMinimumWidth(), marker1.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(marker1, null, null, null);
		} else {

			marker2.setBounds(0, 0, marker2.getMinimumWidth(), marker2.getMinimumHeight());
			holder.groupTitle.setCompoundDrawables(marker2, null, null, null);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setData(List groups, List childItems, List checkedValues) {
		this.groups = groups;
		this.childItems = childItems;
		this.checkedValues = checkedValues;
		notifyDataSetChanged();
	}

	/**
	 * Only notifies the list, for use after the lists given to setData were changed in place.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

}
