/*
 * Turns a list of data maps into tappable map markers and keeps each marker tied to its source
 * entry by position, since items and dataList share indices. The constructor converts each entry's
 * "mapxpos"/"mapypos" into a point and its "maptitle" into the marker title. draw overlays a short
 * title label on every marker. Tapping a marker records its index, moves the shared popup view to
 * that point, passes the matching data map to the listener and shows the popup. A tap anywhere
 * first hides the popup.
 */
package com.garvario.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Callbacks extends ItemizedOverlay {
	private List dataList;
	private Drawable marker;
	private PoiOverlayListener listener;
	private View popupView;
	private MapView mapView;
	public List items = new ArrayList();
	private String currentTitle;
	private Point currentPoint;
	private GeoPoint currentGeoPoint;
	private Map currentData = null;
	private OverlayItem currentItem = null;
	private Paint textPaint = null;	
	private int selectedIndex;

	public Callbacks(Drawable marker, List dataList, MapView mapView,
			View popupView, PoiOverlayListener listener) {
		// boundCenterBottom anchors the marker image's bottom centre on the point, so the pin tip
		// marks the location.
		super(boundCenterBottom(marker));
		this.marker = marker;
		this.popupView = popupView;
		this.listener = listener;
		this.mapView = mapView;
		this.dataList = dataList;
		// Entry i becomes item i, which lets getSelectedData map a tapped index back to its data.
		// Coordinates are scaled by 1E6 to integer micro-degrees, e.g. mapxpos 113.26 becomes
		// 113260000.
		for (int i = 0; i < dataList.size(); i++) {
			currentData = (Map) dataList.get(i);
			currentGeoPoint = new GeoPoint(
					(int) (AppUtils.getInstance().toDouble(currentData.get("mapxpos")) * 1E6), (int) (AppUtils.getInstance().toDouble(
							currentData.get("mapypos")) * 1E6));
			currentItem = new OverlayItem(currentGeoPoint,
					AppUtils.getInstance().toText(currentData.get("maptitle")), "t");
			items.add(currentItem);
		}
		// populate is called only after every item is added, because the overlay reads size and
		// createItem from the finished items list.
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		super.draw(canvas, mapview, shadow);
		// draw tip text
		Projection projection = mapview.getProjection();
		for (int i = (size() - 1); i >= 0; i--) {
			currentItem = getItem(i);
			currentTitle = currentItem.getTitle();
			currentPoint = projection.toPixels(currentItem.getPoint(), null);
			textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(13);
			textPaint.setAntiAlias(true);
			textPaint.setFilterBitmap(true);
			// Only the first five characters are drawn, e.g. "Central Station" becomes "Centr",
			// placed 35 px left of and 15 px above the marker's screen point.
			canvas.drawText(currentTitle, 0, currentTitle.length() > 5 ? 5
					: currentTitle.length(), currentPoint.x - 35,
					currentPoint.y - 15, textPaint);
		}

		boundCenterBottom(marker);
	}

	public Map getSelectedData() {
		// selectedIndex starts at 0, so with an empty dataList this throws before any tap.
		return (Map) dataList.get(getSelectedIndex());
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (OverlayItem) items.get(i);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public interface PoiOverlayListener {
		void onDataSelected(Map data);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int i) {
		// The index is stored first because getSelectedData, called below for the listener, reads
		// it.
		setSelectedIndex(i);
		setFocus((OverlayItem) items.get(i));
		GeoPoint data = ((OverlayItem) items.get(i)).getPoint();
		mapView.updateViewLayout(popupView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, data,
				MapView.LayoutParams.BOTTOM_CENTER));
		listener.onDataSelected(getSelectedData());
		popupView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mMapView) {
		// The popup is hidden on every tap before the overlay's own tap handling runs.
		popupView.setVisibility(View.GONE);
		return super.onTap(pt, mMapView);
	}
}
