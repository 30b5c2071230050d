/*
 * Shows a group list and a child list side by side, each taking half the width, and keeps the
 * child list in step with the last group tapped. Tapping a group rebuilds the right column from
 * the children map, looked up by that group's position. Tapping a child writes the current group
 * and the child's text into GarvarioApp's static fields, then calls the callback. setData should
 * come first, because it installs both lists and shows group 0.
 */
package com.garvario.view;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvario.util.GarvarioApp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Two-level choice for the area tab: groups on the left ("附近", districts), their entries on the
 * right. A picked entry is stored in GarvarioApp.category (group) and GarvarioApp.extraParam
 * (entry), which the list screens read, and passed to the callback.
 */
public class ViewMiddle extends LinearLayout {

	public interface MiddleTextCallback {
		void onSelected(String text);
	}

	private final ListView groupList;
	private final ListView childList;
	private ArrayList<String> groups = new ArrayList<String>();
	/**
	 * Keyed by group position; a position with no entry shows an empty child column.
	 */
	private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	private List<String> shownChildren = new ArrayList<String>();
	/**
	 * The position of the group whose entries are on the right, read when a child is tapped so the
	 * stored group matches the list the child came from.
	 */
	private int groupIndex = 0;
	private MiddleTextCallback callback;

	public ViewMiddle(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		groupList = new ListView(context);
		childList = new ListView(context);
		addView(groupList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(childList, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showGroup(position);
			}
		});
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes shownChildren, the same list the current child adapter was
				// built on, so the row tapped and the text stored agree.
				String child = shownChildren.get(position);
				GarvarioApp.category = groups.get(groupIndex);
				GarvarioApp.extraParam = child;
				if (callback != null) {
					callback.onSelected(child);
				}
			}
		});
	}

	public void setData(ArrayList<String> groups, SparseArray<LinkedList<String>> children) {
		this.groups = groups;
		this.children = children;
		groupList.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, groups));
		// The right column is filled before any tap; with an empty group list, index 0 fails the
		// size check and the column is empty.
		showGroup(0);
	}

	private void showGroup(int index) {
		groupIndex = index;
		// SparseArray.get gives null for a missing key. For example, with 3 groups, index 3 skips
		// the lookup, and index 1 with no entry yields null; both lead to an empty list.
		LinkedList<String> entries = index < groups.size() ? children.get(index) : null;
		shownChildren = entries == null ? new ArrayList<String>() : entries;
		childList.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, shownChildren));
	}

	public void setOnSelectListener(MiddleTextCallback callback) {
		this.callback = callback;
	}
}
