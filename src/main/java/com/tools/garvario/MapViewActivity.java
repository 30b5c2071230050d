/*
 * Shows a shop's location on a map and finds a route to it from the user's stored position.
 * onCreate reads the destination and shop name from the intent extras and the start position from
 * preferences, places a pin and a my-location overlay, and centres at zoom 16. The driving,
 * transit and walking radio buttons store the chosen mode in the "walking" preference, and
 * searchRoute reads it back to run the matching search. The search results go to
 * MapSearchListener. Location and compass updates run only between onResume and onPause.
 */
package com.tools.garvario;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.GarvarioApp;
import com.garvario.util.MarkerOverlay;
import com.markupartist.android.widget.ActionBar;

public class MapViewActivity extends BaseActivity implements View.OnClickListener {
	private RadioButton drivingButton;
	private RadioButton transitButton;
	private RadioButton walkingButton;
	private String city;
	private LinearLayout cityLayout;
	private MKSearch search;
	private MKPlanNode startNode;
	private MKPlanNode endNode;
	private int startY;
	private int startX;
	private String shopName;
	private MyLocationOverlay locationOverlay;
	MapView mapView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mapview);
		super.initMapActivity(GarvarioApp.mapManager);
		ActionBar actionBar = (ActionBar) this.findViewById(R.id.actionbar);
		actionBar.setTitle("地图");
		actionBar.setHomeAction(new BackAction());
		// initEmpty must run before the lines below, because it sets mapView, destX, destY,
		// startX, startY, city, shopName and locationOverlay, which are all used next.
		this.initEmpty();
		search = new MKSearch();
		search.init(GarvarioApp.mapManager, new MapSearchListener(this));
		startNode = new MKPlanNode();
		endNode = new MKPlanNode();
		startNode.pt = new GeoPoint(startX, startY);
		endNode.pt = new GeoPoint(destX, destY);
		MapController mapController = mapView.getController();
		GeoPoint point = new GeoPoint(destX, destY);
		Drawable icon = this.getResources().getDrawable(R.drawable.pin_shopplace);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		mapView.getOverlays().clear();
		MarkerOverlay markerOverlay = new MarkerOverlay(icon, destX, destY,
				shopName);
		mapView.getOverlays().add(markerOverlay);
		mapView.getOverlays().add(locationOverlay);
		// The layout for the city-based options shows only when the stored "gcity" value, with the
		// character 市 removed, equals the chosen city.
		if (AppUtils.getInstance().getPrefString("gcity", "").replace("市", "").equals(city)) {
			cityLayout.setVisibility(View.VISIBLE);
		}
		mapController.setCenter(point);
		mapController.setZoom(16);
		drivingButton.setOnClickListener(this);
		transitButton.setOnClickListener(this);
		walkingButton.setOnClickListener(this);
	}

	/**
	 * These are boxed Integers that initEmpty fills from the extras; they are unboxed when the
	 * GeoPoints are built.
	 */
	private Integer destX;
	private Integer destY;

	private void initEmpty() {
		drivingButton = (RadioButton) findViewById(R.id.btn1);
		transitButton = (RadioButton) findViewById(R.id.btn2);
		walkingButton = (RadioButton) findViewById(R.id.btn3);
		cityLayout = (LinearLayout) findViewById(R.id.ll_1);
		// getExtras must not be null, so this screen has to be started with extras; a missing
		// "bxpos" or "bypos" key gives 0.
		this.destX = this.getIntent().getExtras().getInt("bxpos");
		this.destY = this.getIntent().getExtras().getInt("bypos");
		// The start point comes from the stored "gxpos" and "gypos" strings, converted by
		// toMicroDegrees.
		startX = AppUtils.getInstance().toMicroDegrees(
				(Object) AppUtils.getInstance().getPrefString("gxpos", ""));
		startY = AppUtils.getInstance().toMicroDegrees(
				(Object) AppUtils.getInstance().getPrefString("gypos", ""));
		city = AppUtils.getInstance().getPrefString("city", "广州");
		shopName = this.getIntent().getExtras().getString("shopname");
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(false);
		locationOverlay = new MyLocationOverlay(this, mapView);
		locationOverlay.enableMyLocation();
		locationOverlay.enableCompass();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn1:
			AppUtils.getInstance().putPrefString("walking", "driving");
			searchRoute();
			break;
		case R.id.btn2:
			AppUtils.getInstance().putPrefString("walking", "transit");
			searchRoute();
			break;
		case R.id.btn3:
			AppUtils.getInstance().putPrefString("walking", "walking");
			searchRoute();
			break;
		}
	}

	/**
	 * The mode defaults to walking when the preference is unset. Transit search needs the city
	 * name; driving and walking pass null for both cities. A stored value other than the three
	 * known modes starts no search.
	 */
	private void searchRoute() {
		String viewType = AppUtils.getInstance().getPrefString("walking",
				"walking");
		if (viewType.equals("driving")) {
			this.drivingButton.setChecked(true);
			Toast.makeText(this, "正在获取驾车线路", Toast.LENGTH_SHORT).show();
			search.setDrivingPolicy(0);
			search.drivingSearch(null, startNode, null, endNode);
		} else if (viewType.equals("transit")) {
			this.transitButton.setChecked(true);
			Toast.makeText(this, "正在获取公交线路", Toast.LENGTH_SHORT).show();
			search.setTransitPolicy(4);
			search.transitSearch(city, startNode, endNode);
		} else if (viewType.equals("walking")) {
			this.walkingButton.setChecked(true);
			Toast.makeText(this, "正在获取步行线路", Toast.LENGTH_SHORT).show();
			search.setDrivingPolicy(0);
			search.walkingSearch(null, startNode, null, endNode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		flingEnabled = "N";
		locationOverlay.enableMyLocation();
		locationOverlay.enableCompass();
	}

	@Override
	public void onPause() {
		// Location and compass updates are turned off before super.onPause, so the overlay stops
		// using sensors while the screen is hidden.
		locationOverlay.disableMyLocation();
		locationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
