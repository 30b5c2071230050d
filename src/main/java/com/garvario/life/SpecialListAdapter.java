/*
 * Binds records, each a HashMap, to recycled rows inflated from life_list_item_sub's sibling
 * layout life_special_subitem_sub. setData supplies the records, the favourite shops, a category
 * flag and a level flag, clears the cached related titles and reads the saved position. Outside
 * category "Y", getView gives each position one related title and id, preferring a title that no
 * row bound earlier has taken, and caches that pair by position. Taps on a row's parts go to
 * listener objects built with this adapter and the row's map, and openMap opens either an
 * installed map package or MapViewActivity.
 */
package com.garvario.life;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialListAdapter extends BaseAdapter {

	Context context;

	/**
	 * holder and convertView describe only the latest getView call; every call reassigns them.
	 */
	private SpecialItemViewHolder holder = null;

	private View convertView = null;

	private ImageLoader imageLoader = null;

	/**
	 * currentTitle, currentId, relTitles, relIds, relMap and titleIndex are scratch state shared
	 * by all getView calls and overwritten for each row bound.
	 */
	private String currentTitle = "";
	private String currentId = "";
	private List relTitles, relIds;
	private Map relMap;
	/**
	 * When "Y", rows hide the favourite button and skip the related-title step.
	 */
	private String category = "";
	/**
	 * Starts as "I"; this class never changes it.
	 */
	String mode = "I";
	private int titleIndex = 0;
	TaskManager.ResultCallback callback = new SpecialTextToastCallback(this);
	protected List items = new ArrayList();
	/**
	 * Titles already given to some position since the last setData; the order in which rows are
	 * first bound decides who gets which title.
	 */
	private List seenTitles = new ArrayList();
	/**
	 * Chosen {title, id} per position, keyed by the position as a string. Once set, a position
	 * keeps its choice on every rebind until setData clears it.
	 */
	private Map titleCache = new HashMap<>();
	/**
	 * Keyed by a record's "shop" value; a row whose shop is a key shows thumbImg.
	 */
	Map favorites = new HashMap<>();
	/**
	 * Read once in setData, so a saved position that changes later shows in distances only after
	 * the next setData.
	 */
	private double currentLng, currentLat;
	/**
	 * "Y" lets records whose level is "level2" render as compact rows.
	 */
	String levelFlag;

	protected LayoutInflater inflater;

	HashMap extraCache;

	public SpecialListAdapter(Context context, ImageLoader imgLoader) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.imageLoader = imgLoader;
		this.extraCache = new HashMap();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	final String toText(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	@Override
	public View getView(final int position, View convertView1, ViewGroup parent) {
		if (null == convertView1) {
			convertView = inflater.inflate(R.layout.life_special_subitem_sub,
					parent, false);
			holder = new SpecialItemViewHolder();
			holder.remark = (TextView) convertView.findViewById(R.id.sremark);
			holder.image = (ImageView) convertView.findViewById(R.id.simg);
			holder.thumbImg = (ImageView) convertView.findViewById(R.id.gimg);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.address2 = (TextView) convertView.findViewById(R.id.address2);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.sshopname);
			holder.avgPrice = (TextView) convertView
					.findViewById(R.id.savgprice);

			holder.fromText = (TextView) convertView.findViewById(R.id.from);
			holder.fromLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_from);
			holder.favLayout = (RelativeLayout) convertView
					.findViewById(R.id.llfav);
			holder.shareButton = (TextView) convertView
					.findViewById(R.id.shareimg);
			holder.favButton = (TextView) convertView.findViewById(R.id.favimg);
			holder.favCount = (TextView) convertView.findViewById(R.id.favcnt);
			// Paint settings are applied once per inflated row, because the holder keeps the same
			// views through recycling.
			holder.shopName.getPaint().setFakeBoldText(true);
			holder.fromText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			convertView.setTag(holder);

		} else {
			convertView = convertView1;
		}

		holder = (SpecialItemViewHolder) convertView.getTag();

		HashMap map = (HashMap) items.get(position);

		HashMap relMap2 = null;
		if (!"Y".equals(this.category)) {
			holder.fromLayout.setVisibility(View.VISIBLE);
			holder.favButton.setVisibility(View.VISIBLE);
			relMap2 = (HashMap) titleCache.get(String.valueOf(position));
			// Cache miss: pick and store this position's title. Example: row 0 lists "A,B" and row
			// 1 lists "A,C"; binding row 0 first gives A to row 0 and C to row 1, but binding row
			// 1 first gives A to row 1 and B to row 0.
			if (!titleCache.containsKey(String.valueOf(position))) {
				titleIndex = 0;
				relMap = new HashMap();
				relTitles = AppUtils.getInstance().splitToList(
						toText(map.get("relspecialtitles")), ",");
				relIds = AppUtils.getInstance().splitToList(
						toText(map.get("relspecialids")), ",");
				// 取第一个尚未显示过的关联专题
				for (int i = 0; i < relTitles.size(); i++) {
					if (!seenTitles.contains(toText(relTitles.get(i)))) {
						seenTitles.add(toText(relTitles.get(i)));
						titleIndex = i;
						break;
					}
				}

				if (relTitles.size() > 0) {
					currentTitle = toText(relTitles.get(titleIndex));
				} else {
					currentTitle = "";
				}

				// The id comes from the same index, so titles "A,B" with ids "7,9" pair B with 9.
				if (relIds.size() > 0) {
					currentId = toText(relIds.get(titleIndex));
				} else {
					currentId = "";

				}
				relMap.put("title", currentTitle);
				relMap.put("id", currentId);
				// The pair is stored even when empty, so a later rebind of this position never
				// picks a new title.
				titleCache.put(String.valueOf(position), relMap);

			} else {
				// Cache hit: scrolling back to a position shows the same title it got first.
				currentTitle = toText(relMap2.get("title"));
				currentId = toText(relMap2.get("id"));
			}

			holder.fromText.setText(currentTitle);

		} else {
			holder.favButton.setVisibility(View.GONE);
		}
		// Read again so the from-layout listener gets the pair just stored; in category "Y"
		// nothing is stored, so this is null.
		relMap2 = (HashMap) titleCache.get(String.valueOf(position));
		holder.remark.setText(toText(map.get("imgremark")));
		imageLoader.loadImage(toText(map.get("img")), holder.image,
				GarvarioApp.screenWidth + 60, GarvarioApp.screenHeight / 3 + 120, true);
		holder.shopName.setText(toText(map.get("shopname")));
		holder.favCount.setVisibility(View.GONE);
		if (favorites.containsKey(toText(map.get("shop")))) {
			holder.thumbImg.setVisibility(View.VISIBLE);
		} else {
			holder.thumbImg.setVisibility(View.GONE);
		}

		// The raw "fav" value must be the string "Y" itself; it is not passed through toText
		// first.
		if ("Y".equals(map.get("fav"))) {
			holder.favButton.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.dashboard_post_control_like_selected));
		} else {
			holder.favButton.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.dashboard_post_control_like));
		}
		if ("".equals(toText(map.get("address")))) {
			holder.address.setText("暂无地址");
		} else {
			holder.address.setText(toText(map.get("address")));
		}
		// Distance runs from the position read in setData to the record's bxpos and bypos.
		holder.address2.setText(AppUtils.getInstance().distanceText(
				currentLng,
				currentLat,
				AppUtils.getInstance().toDouble(map.get("bxpos")),
				AppUtils.getInstance().toDouble(map.get("bypos")), ""));
		// An empty or "0" average price hides the price view; any other value is shown with a "￥"
		// prefix.
		if ("".equals(toText(map.get("avgprice")))
				|| "0".equals(toText(map.get("avgprice")))) {

			holder.avgPrice.setText(toText(map.get("avgprice")));
			holder.avgPrice.setVisibility(View.GONE);

		} else {
			holder.avgPrice.setVisibility(View.VISIBLE);
			holder.avgPrice.setText("￥" + toText(map.get("avgprice")));

		}

		// Compact level2 rows show imgremark as the name and hide the remark, both address lines
		// and the from and favourite layouts.
		if ("Y".equals(levelFlag) && "level2".equals(toText(map.get("level")))) {
			holder.shopName.setText(toText(map.get("imgremark")));
			holder.remark.setVisibility(View.GONE);
			holder.address.setVisibility(View.GONE);
			holder.address2.setVisibility(View.GONE);
			holder.fromLayout.setVisibility(View.GONE);
			holder.favLayout.setVisibility(View.GONE);
		} else {
			holder.address.setVisibility(View.VISIBLE);
			holder.address2.setVisibility(View.VISIBLE);
			holder.remark.setVisibility(View.VISIBLE);
			holder.favLayout.setVisibility(View.VISIBLE);
			holder.shopName.setText(toText(map.get("shopname")));
		}

		// Listeners are made fresh on each bind so that each one holds this row's map.
		holder.shareButton.setOnClickListener(new ShareClickListener(this, map));

		holder.favButton
				.setOnClickListener(new FavoriteClickListener(this, map));

		holder.shopName.setOnClickListener(new ShopSearchClickListener(this,
				map));
		holder.address.setOnClickListener(new ShopLocateClickListener(this, map));

		holder.address2.setOnClickListener(new ShopLocateClickListenerCopy(
				this, map));
		holder.remark.setOnClickListener(new ExpandRemarkListener(this));
		// The from-layout listener gets the cached title and id pair, not the record.
		holder.fromLayout.setOnClickListener(new SpecialSubClickListener(this,
				relMap2));
		holder.image
				.setOnClickListener(new ShopDetailClickListener2(this, map));
		return this.convertView;
	}

	private class SpecialItemViewHolder {
		public TextView remark;
		public ImageView image;
		public TextView shopName;
		public TextView avgPrice;
		public TextView address;
		public TextView address2;
		public TextView fromText;
		public TextView shareButton;
		public TextView favButton;
		public TextView favCount;
		public ImageView thumbImg;
		public LinearLayout fromLayout;
		public RelativeLayout favLayout;
	}

	final void openMap(double lng, double lat, String tarName) {
		Intent intent = new Intent();
		StringBuffer url = new StringBuffer("");
		Bundle b = new Bundle();
		// With the package installed, a marker intent string is built with lng then lat, the
		// URI-encoded name and the package name, and then started in a new task.
		if (isPackageInstalled(context, "com.baidu.BaiduMap")) {
			url.append("intent://map/marker?location=");
			url.append(lng).append(",").append(lat);
			url.append("&title=").append(Uri.encode(tarName));
			url.append("&content=");
			url.append("&src=示例应用|exampleapp#Intent;");
			url.append("scheme=bdapp;");
			url.append("package=com.baidu.BaiduMap;end");
			// If the intent string cannot be parsed, the exception is caught and no map opens.
			try {
				Intent mapIntent = Intent.getIntent(url.toString());
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mapIntent);
			} catch (URISyntaxException e) {

			}
		} else {
			b.putString("shopname", tarName);
			// Coordinates are passed as ints scaled by a million and truncated, so 121.5 becomes
			// 121500000.
			b.putInt("bxpos", (int) (lng * 1E6));
			b.putInt("bypos", (int) (lat * 1E6));

			intent.putExtras(b);
			intent.setClass(context, MapViewActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Scans the names of all installed packages; a null list gives false.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		List pinfo = context.getPackageManager().getInstalledPackages(0);
		List pName = new ArrayList();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(((PackageInfo) pinfo.get(i)).packageName);
			}
		}
		return pName.contains(packageName);
	}

	final Double toDouble(Object o) {
		return AppUtils.getInstance().toDouble(o);
	}

	final Integer toInteger(Object o) {
		return AppUtils.getInstance().toInt(o);
	}

	/**
	 * items becomes the given list with no copy. Clearing titleCache and seenTitles makes every
	 * position choose its title again. The position for distances is read here, and no change
	 * notification is sent.
	 */
	public void setData(List records, Map favoritesget, String category,
			String levelFlag) {
		items = records;
		titleCache.clear();
		seenTitles.clear();
		this.category = category;
		this.levelFlag = levelFlag;
		this.favorites = favoritesget;
		currentLng = AppUtils.getInstance().toDouble(
				(Object) AppUtils.getInstance().getPrefString("gxpos", ""));
		currentLat = AppUtils.getInstance().toDouble(
				(Object) AppUtils.getInstance().getPrefString("gypos", ""));
	}

}
