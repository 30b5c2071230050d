/*
 * Map overlay of markers that share one drawable, anchored at its bottom center. One constructor
 * builds a single item from integer coordinates and one text used as both title and snippet. The
 * other builds one item per map in a list, reading mapxpos, mapypos and maptitle. Both call
 * populate once items is filled, and populate reads the items through size and createItem.
 */
package com.garvario.util;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarkerOverlay extends ItemizedOverlay {
	public List items = new ArrayList();
	private Map attributes = null;
	private OverlayItem item = null;
	private GeoPoint point = null;

	public MarkerOverlay(Drawable drawable, int xpos, int ypos, String content) {
		super(boundCenterBottom(drawable));
		point = new GeoPoint(xpos, ypos);
		item = new OverlayItem(point, content, content);
		items.add(item);
		populate();
	}

	public MarkerOverlay(Drawable drawable, List markers) {
		super(boundCenterBottom(drawable));
		for (int i = 0; i < markers.size(); i++) {
			attributes = (Map) markers.get(i);
			// Degrees are scaled by 1E6 and truncated, e.g. 116.404 becomes 116404000. mapxpos
			// fills GeoPoint's first (latitude) argument and mapypos the second.
			point = new GeoPoint(
					(int) (AppUtils.getInstance().toDouble(attributes.get("mapxpos")) * 1E6),
					(int) (AppUtils.getInstance().toDouble(attributes.get("mapypos")) * 1E6));
			item = new OverlayItem(point, AppUtils.getInstance().toText((attributes.get("maptitle"))), "t");
			items.add(item);
		}
		populate();
	}

	protected OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	public int size() {
		return items.size();
	}
}
