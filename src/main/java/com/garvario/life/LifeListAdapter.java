/*
 * Binds a list of shop records, each a HashMap keyed by strings such as "shopname" and "hisdate",
 * to recycled rows inflated from life_list_item_sub, with their views cached in a holder. setData
 * swaps in the records, the shop lookup maps and the mode, then asks the list to rebind. getView
 * fills each row from its map. In history mode it turns the list into a timeline: it puts a date
 * header on the first row of each day and works out distance from the saved position. Row taps,
 * long taps and filtering go to helper objects that are given this adapter and, for taps, the
 * row's map.
 */
package com.garvario.life;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活商户列表适配器，历史模式下按日期显示时间轴
 */
public class LifeListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Supplies the inflater and the dialog builder used by showDeleteDialog.
	 */
	Context context;
	/**
	 * False until setData says otherwise; when true, getView hides the plain distance and renders
	 * timeline headers.
	 */
	boolean historyMode = false;
	/**
	 * The single entry offered by showDeleteDialog; ShopDeleteListener receives the picked index.
	 */
	private final String[] deleteItems = { "删除该项" };
	/**
	 * Day offset of the row currently being bound; each history-mode getView call overwrites it.
	 */
	private int dayDiff = 0;

	protected LayoutInflater inflater;
	/**
	 * v and currentView belong to the latest getView call only; every call reassigns both, so they
	 * say nothing about other rows.
	 */
	private LifeItemViewHolder v = null;
	private View currentView = null;

	private ImageLoader imageLoader = null;

	/**
	 * items backs getCount and getItem, and every entry must be a HashMap because getView casts
	 * it; setData points allItems at the same list object.
	 */
	protected List items = new ArrayList();
	protected List allItems = new ArrayList();
	/**
	 * Stored by setData; getView does not read it.
	 */
	protected HashMap favoriteShops = new HashMap<>();
	/**
	 * Keyed by a record's "shop" value; a row whose shop is a key shows gImg, and only the keys
	 * are checked here.
	 */
	protected Map shopTags = new HashMap<>();
	/**
	 * dayDiffMap and seenDays record which shop link first claimed each day offset. Only getView
	 * adds to them, and setData clears them.
	 */
	protected Map dayDiffMap = new HashMap<>();
	List seenDays = new ArrayList();
	/**
	 * Holds the key argument last passed to setData.
	 */
	protected String categoryKey;

	public LifeListAdapter(Context context, ImageLoader imgLoader) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		imageLoader = imgLoader;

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
		// Ids are plain positions, so an id names a different record once the list changes.
		return position;
	}

	/**
	 * Every map value shown in a row goes through this conversion to text.
	 */
	String toText(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// The parent only supplies layout parameters; attaching the row is left to the list,
			// which adds rows itself.
			currentView = inflater.inflate(R.layout.life_list_item_sub,
					parent, false);
			v = new LifeItemViewHolder();
			v.shopName = (TextView) currentView.findViewById(R.id.shopname);
			v.shopDist = (TextView) currentView.findViewById(R.id.shopdist);
			v.shopZone = (TextView) currentView.findViewById(R.id.shopzone);
			v.totalComm = (TextView) currentView.findViewById(R.id.maincnt);
			v.pageComm = (TextView) currentView.findViewById(R.id.pagecount);
			v.shopId = (TextView) currentView.findViewById(R.id.shopid);
			v.star = (TextView) currentView.findViewById(R.id.star);
			v.price = (TextView) currentView.findViewById(R.id.price);
			v.priceDesc = (TextView) currentView.findViewById(R.id.pricedesc);

			v.bxPos = (TextView) currentView.findViewById(R.id.bxpos);
			v.byPos = (TextView) currentView.findViewById(R.id.bypos);

			v.shopTraffic = (TextView) currentView.findViewById(R.id.shoptraffic);
			v.shopAddress = (TextView) currentView.findViewById(R.id.shopaddress);
			v.shopBusinessTime = (TextView) currentView.findViewById(R.id.shopbtime);
			v.shopSuggest = (TextView) currentView.findViewById(R.id.shopsugg);
			v.lifeTel = (TextView) currentView.findViewById(R.id.lifetel);
			v.lifeSubType = (TextView) currentView.findViewById(R.id.lifesubtype);
			v.timeName = (TextView) currentView.findViewById(R.id.timename);
			v.weekName = (TextView) currentView.findViewById(R.id.weekname);
			// Bolding is done once per inflated row, because the holder and its views live on
			// through recycling.
			v.timeName.getPaint().setFakeBoldText(true);

			v.gImg = (ImageView) currentView.findViewById(R.id.gimg);
			v.shopStar = (ImageView) currentView.findViewById(R.id.shopstar);
			v.timelineDot = (ImageView) currentView.findViewById(R.id.timeline_dot);
			v.meishiImg = (RecyclingImageView) currentView.findViewById(R.id.meishiimg);
			v.shopContent = (LinearLayout) currentView.findViewById(R.id.shopcontent);
			v.timeContent = (LinearLayout) currentView.findViewById(R.id.timecontent);
			v.shopHisContent = (LinearLayout) currentView.findViewById(R.id.shophiscontent);
			// The tag keeps the holder so that a recycled row skips all the findViewById lookups.
			currentView.setTag(v);

		} else {
			currentView = convertView;
		}

		v = (LifeItemViewHolder) currentView.getTag();

		HashMap map = (HashMap) items.get(position);
		v.shopName.setText(toText(map.get("shopname")));

		if (!historyMode) {
			v.shopDist.setText(toText(map.get("shopdist")));
		} else {
			// The record itself is changed: its shopdist is blanked, and is written again below
			// only when a saved position exists.
			map.put("shopdist", "");
			// Every history row starts with its header hidden, so a recycled row that used to be
			// first of its day does not keep a stale header.
			v.timeContent.setVisibility(View.VISIBLE);
			v.shopHisContent.setVisibility(View.GONE);
			v.timelineDot.setVisibility(View.GONE);

			// The offset is the day count between the record's hisdate and today's date formatted
			// the same way.
			dayDiff = AppUtils.getInstance().daysBetween(
					toText(map.get("hisdate")),
					AppUtils.getInstance().formatDate(new Date()));
			// A row whose day offset differs from the previous row's shows that day's header. Two
			// rows on one day and one on the next give headers on the first row of each day only.
			if (!seenDays.contains(dayDiff)) {
				dayDiffMap.put(toText(map.get("shoplink")), dayDiff);
				seenDays.add(dayDiff);
			}
			// The header is chosen by position, so it does not depend on the order of getView calls.
			boolean firstOfDay = position == 0 || AppUtils.getInstance().daysBetween(
					toText(((HashMap) items.get(position - 1)).get("hisdate")),
					AppUtils.getInstance().formatDate(new Date())) != dayDiff;
			// The previous row's offset is worked out again from its own hisdate rather than read
			// from dayDiffMap, so the header decision needs only items and today's date.
			if (firstOfDay) {
				// Both the short date and the weekday label come from the same hisdate.
				v.timeName.setText(AppUtils.getInstance().shortDate(
						toText(map.get("hisdate"))));
				v.weekName.setText(AppUtils.getInstance().weekdayOf(
						toText(map.get("hisdate"))));
				v.timelineDot.setVisibility(View.VISIBLE);
				v.shopHisContent.setVisibility(View.VISIBLE);
			}

			// The saved position is read from the "gxpos" and "gypos" preferences on every
			// history-row bind, not cached.
			Double xPos = AppUtils.getInstance().toDouble(
					(Object) AppUtils.getInstance().getPrefString("gxpos", ""));
			Double yPos = AppUtils.getInstance().toDouble(
					(Object) AppUtils.getInstance().getPrefString("gypos", ""));
			// Distance is shown only when the saved x is above zero; otherwise the record's
			// shopdist stays empty.
			if (xPos > 0) {
				v.shopDist.setText(AppUtils.getInstance().distanceText(
						xPos,
						yPos,
						AppUtils.getInstance().toDouble(map.get("bxpos")),
						AppUtils.getInstance().toDouble(map.get("bypos")), ""));
				// The displayed distance is copied back into the record, so other readers of the
				// map see the same text.
				map.put("shopdist", v.shopDist.getText().toString());
			}
		}

		v.shopZone.setText(toText(map.get("shopzone")));
		v.totalComm.setText(toText(map.get("totalcomm")));
		v.pageComm.setText(toText(map.get("pagecomm")));
		v.shopId.setText(toText(map.get("shoplink")));
		v.star.setText(toText(map.get("star")));
		// xiaofei is turned into an int before display; for "35" priceDesc becomes "人均:35" and
		// price becomes "35".
		v.priceDesc.setText(formatPerCapita(String.valueOf(AppUtils.getInstance().toInt(map.get("xiaofei")))));
		v.price.setText(String.valueOf(AppUtils.getInstance().toInt(map.get("xiaofei"))));
		v.bxPos.setText(toText(map.get("bxpos")));
		v.byPos.setText(toText(map.get("bypos")));
		v.shopTraffic.setText(toText(map.get("traffic")));
		v.shopAddress.setText(toText(map.get("address")));
		v.shopBusinessTime.setText(toText(map.get("businesstime")));
		v.shopSuggest.setText(toText(map.get("suggest")));
		v.lifeTel.setText(toText(map.get("telno")));
		v.lifeSubType.setText(toText(map.get("subtype")));

		v.shopStar.setImageResource(AppUtils.getInstance()
				.toInt(map.get("star")));

		// An empty imglink falls back to a fixed placeholder image, so every row requests some
		// image.
		String imgUrl = "".equals(AppUtils.getInstance()
				.toText(map.get("imglink"))) ? "http://image.example/picture_no.png"
				: AppUtils.getInstance().toText(map.get("imglink"));
		imageLoader.loadImage(imgUrl, v.meishiImg, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight, true);

		// Visibility is set both ways, so a recycled row does not keep gImg from its previous
		// shop.
		if (shopTags.containsKey(toText(map.get("shop")))) {
			v.gImg.setVisibility(View.VISIBLE);
		} else {
			v.gImg.setVisibility(View.GONE);
		}

		// New listeners are made on each bind, so they hold this row's map and not the map of the
		// record the row last showed.
		v.shopContent
				.setOnLongClickListener(new ShopLongClickListener(this, map));

		v.shopContent.setOnClickListener(new ShopDetailClickListener(this, map));

		return currentView;
	}

	/**
	 * A value of exactly "0" gives an empty label; any other value gets the "人均:" prefix.
	 */
	private String formatPerCapita(String xiaofei) {
		String result = "";
		if (xiaofei.equals("0")) {
			return "";
		}

		result = "人均:" + xiaofei;
		return result;
	}

	private class LifeItemViewHolder {
		public TextView shopName;
		public TextView shopDist;
		public TextView shopZone;
		public TextView totalComm;
		public TextView pageComm;
		public TextView shopId;
		public TextView star;
		public TextView price;
		public TextView priceDesc;
		public TextView bxPos;
		public TextView byPos;
		public TextView shopTraffic;
		public TextView shopAddress;
		public TextView shopBusinessTime;
		public TextView shopSuggest;
		public TextView lifeTel;
		public TextView lifeSubType;
		public TextView timeName;
		public TextView weekName;
		public ImageView gImg;
		public ImageView shopStar;
		public ImageView timelineDot;
		public RecyclingImageView meishiImg;
		public LinearLayout shopContent;
		public LinearLayout timeContent;
		public LinearLayout shopHisContent;
	}

	/**
	 * items and allItems both become the given list with no copy. The day maps are cleared before
	 * the rebind, so offsets from the old records are not carried over.
	 */
	public void setData(List records, Map allShops,
			String key, HashMap favoriteShops, boolean historyMode) {
		items = records;
		allItems = records;
		this.historyMode = historyMode;
		this.favoriteShops = favoriteShops;
		this.shopTags = allShops;
		this.categoryKey = key;
		dayDiffMap.clear();
		seenDays.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Rebinds every visible row from the current lists and maps without replacing them.
	 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Builds a dialog titled "删除" that lists deleteItems; the pick goes to ShopDeleteListener
	 * together with the record it concerns.
	 */
	void showDeleteDialog(HashMap map) {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(context);
		builder.setTitle("删除");
		builder.setItems(deleteItems, new ShopDeleteListener(this, map));
		builder.show();
	}

	/**
	 * Each call returns a new ShopFilter bound to this adapter.
	 */
	@Override
	public Filter getFilter() {
		return new ShopFilter(this);
	}

}
