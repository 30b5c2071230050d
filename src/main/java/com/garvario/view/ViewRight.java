/*
 * Shows a string array as a full-width ListView. A tapped row is reported to the listener as its
 * position written as a decimal string, together with its text.
 */
package com.garvario.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A one-column choice list for a filter tab (the sort tab, and through ViewLeft the category tab).
 */
public class ViewRight extends LinearLayout implements AdapterView.OnItemClickListener {

	/** Told the picked row: its index as key, and its text. */
	public interface OnSelectListener {
		void onSelect(String key, String text);
	}

	private final ListView listView;
	private String[] items = new String[0];
	private OnSelectListener selectListener;

	public ViewRight(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		listView = new ListView(context);
		listView.setOnItemClickListener(this);
		addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setItems(String[] items) {
		// Null becomes an empty array, so the adapter and items[position] in onItemClick always
		// refer to the same array.
		this.items = items == null ? new String[0] : items;
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, this.items));
	}

	public void setOnSelectListener(OnSelectListener listener) {
		selectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selectListener != null) {
			// The key is the row position as text, e.g. the third row gives "2".
			selectListener.onSelect(String.valueOf(position), items[position]);
		}
	}
}
