/*
 * Works out once how many thumbnail columns fit across the grid and how tall each item should be,
 * and passes both to the fragment's adapter. It runs on every global layout pass, but the
 * adapter's column count of zero acts as the only trigger, so later passes do nothing.
 */
package com.tools.garvario;

import android.view.ViewTreeObserver;
import android.widget.GridView;

class ColumnCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final GridView grid;
	final ImageGridFragment outer;
	ColumnCountLayoutListener(ImageGridFragment imageGridFragment, GridView grid) {
		outer=imageGridFragment;
		this.grid=grid;
	}
	@Override
	public void onGlobalLayout() {
		@SuppressWarnings("deprecation")
		final int columnWidth;
		if (outer.adapter.getColumnCount() == 0) {
            // For example, a width of 720 with a size of 100 and a spacing of 20 gives 720 / 120 =
            // 6 columns.
            final int numColumns = (int) Math.floor(grid.getWidth() / (outer.thumbnailSize + outer.thumbnailSpacing));
            if (numColumns > 0) {
                // With the numbers above, 720 / 6 − 20 = 100. This is used as the item height so
                // that thumbnails come out square.
                columnWidth = grid.getWidth() / numColumns-outer.thumbnailSpacing;
                outer.adapter.setColumnCount(numColumns);
                outer.adapter.setItemHeight(columnWidth);
            }
		}
	}
}
