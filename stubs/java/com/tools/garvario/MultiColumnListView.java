/*
 * Stand-in for huewu's PLA MultiColumnListView (PinterestLikeAdapterView, not served by any
 * registry), in the package its importer names. It shows every row of its adapter, dealt in turn
 * to two columns, rebuilt when the adapter's data change, and reports the rows in view to its
 * OnScrollListener.
 */
package com.tools.garvario;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnListView extends PLA_AbsListView {
	private static final int COLUMNS = 2;

	private final LinearLayout columnsView;
	private final List<View> rows = new ArrayList<View>();
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columnsView = new LinearLayout(context);
		columnsView.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			columnsView.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(columnsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		rows.clear();
		for (int c = 0; c < COLUMNS; c++) {
			((LinearLayout) columnsView.getChildAt(c)).removeAllViews();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			LinearLayout column = (LinearLayout) columnsView.getChildAt(i % COLUMNS);
			// Every row is built fresh with a null convertView and kept, unlike the library's
			// list, which recycles views and holds only those on screen.
			View row = adapter.getView(i, null, column);
			column.addView(row);
			rows.add(row);
		}
		reportScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		reportScroll();
	}

	@Override
	protected void reportScroll() {
		int first = -1;
		int last = -1;
		int top = getScrollY();
		int bottom = top + getHeight();
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			if (row.getBottom() > top && row.getTop() < bottom) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		if (first < 0) {
			invokeOnScroll(0, 0, rows.size());
		} else {
			invokeOnScroll(first, last - first + 1, rows.size());
		}
	}
}
