/*
 * Backs a list of deal rows, each a HashMap of string fields, and can draw them as a dated history
 * timeline. setData must run before rows are drawn, because it supplies the rows, favorites map,
 * list type, mode and main flag, and it resets the day tracking. items is what the list shows and
 * allItems is what GrouponListFilter searches; both start as the same list. The row click,
 * long-click and delete listeners reach back into these fields to edit favorites and the lists,
 * then call refresh.
 */
package com.garvario.discount;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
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

public class GrouponListAdapter extends BaseAdapter implements Filterable {
	/**
	 * When true, rows show date headers and long clicks offer deletion; when false, a click
	 * records the visit into favorites.
	 */
	boolean historyMode = false;
	/**
	 * The delete dialog's only entry; choosing it runs GrouponDeleteDialogListener.
	 */
	private final String deleteOptions[] = new String[] {
			"\u5220\u9664\u8be5\u9879" };
	/**
	 * dayGap, holder and currentView are scratch values that each getView call rewrites.
	 */
	private int dayGap = 0;
	private GrouponListViewHolder holder = null;
	private View currentView = null;

	private ImageLoader imageLoader = null;

	Context context;

	/**
	 * The rows currently shown; GrouponListFilter replaces this list while allItems stays
	 * unfiltered.
	 */
	protected List items = new ArrayList();

	protected List allItems = new ArrayList();
	/**
	 * Visited deals keyed by dealmoburl, shared with the click and delete listeners, which save
	 * the map through TaskManager.
	 */
	protected HashMap favorites;
	protected String listType;
	/**
	 * dateIndexMap maps a deal URL to its day gap, and seenDays lists the gaps already met;
	 * getView fills both and the delete listener uses them together.
	 */
	protected Map dateIndexMap = new HashMap();
	List seenDays = new ArrayList();
	protected String mainFlag;

	protected LayoutInflater inflater;

	public GrouponListAdapter(Context c, ImageLoader imageLoader) {
		context = c;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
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

	String toText(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class GrouponListViewHolder {
		public RecyclingImageView image;
		public TextView title;
		public TextView endTime;
		public TextView tips;
		public TextView description;
		public TextView imagePath;
		public TextView dealUrl;
		public TextView originalValue;
		public TextView price;
		public TextView subType;
		public TextView shopName;
		public TextView discount;
		public TextView soldCount;

		public LinearLayout shopContent;
		public LinearLayout timeContent;
		public LinearLayout shopHistoryContent;

		public ImageView timelineDot;
		public TextView timeName;
		public TextView weekName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered, and its holder is stored as the
		// view tag.
		if (convertView == null) {
			currentView = inflater
					.inflate(R.layout.groupon_list_item_sub, parent, false);
			holder = new GrouponListViewHolder();

			holder.image = (RecyclingImageView) currentView
					.findViewById(R.id.gimg);
			holder.title = (TextView) currentView.findViewById(R.id.gtitle);
			holder.endTime = (TextView) currentView.findViewById(R.id.genddt);
			holder.tips = (TextView) currentView.findViewById(R.id.gtips);
			holder.description = (TextView) currentView.findViewById(R.id.gdesc);
			holder.imagePath = (TextView) currentView
					.findViewById(R.id.gimgpath);
			holder.dealUrl = (TextView) currentView.findViewById(R.id.gdealurl);
			holder.originalValue = (TextView) currentView
					.findViewById(R.id.gvalue);
			// The strike-through is set once at inflation; a recycled view keeps the paint flag.
			holder.originalValue.getPaint().setFlags(holder.originalValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.price = (TextView) currentView.findViewById(R.id.gprice);

			holder.subType = (TextView) currentView.findViewById(R.id.gsubtype);
			holder.shopName = (TextView) currentView
					.findViewById(R.id.gshopname);
			holder.discount = (TextView) currentView.findViewById(R.id.gdiscount);
			holder.soldCount = (TextView) currentView.findViewById(R.id.gsold);

			holder.shopContent = (LinearLayout) currentView
					.findViewById(R.id.shopcontent);
			holder.timeContent = (LinearLayout) currentView
					.findViewById(R.id.timecontent);
			holder.shopHistoryContent = (LinearLayout) currentView
					.findViewById(R.id.shophiscontent);

			holder.timelineDot = (ImageView) currentView
					.findViewById(R.id.timeline_dot);
			holder.timeName = (TextView) currentView.findViewById(R.id.timename);
			holder.weekName = (TextView) currentView.findViewById(R.id.weekname);
			holder.timeName.getPaint().setFakeBoldText(true);
			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}

		// The holder is read back from the tag in both branches, because the field may still point
		// at another row's holder.
		holder = (GrouponListViewHolder) currentView.getTag();
		HashMap item = (HashMap) items.get(position);

		String imgName = toText(item.get("imgname"));
		if (historyMode) {
			// Visibilities are reset on every bind, because recycled rows keep those of their last
			// item. The header parts are shown again below only for the first row of a day.
			holder.timeContent.setVisibility(LinearLayout.VISIBLE);
			holder.shopHistoryContent.setVisibility(LinearLayout.GONE);
			holder.timelineDot.setVisibility(LinearLayout.GONE);
			holder.title.setVisibility(LinearLayout.GONE);

			// dayGap is the daysBetween result from the visit date to today's formatted date.
			dayGap = AppUtils.getInstance().daysBetween(toText(item.get("hisdate")),
					AppUtils.getInstance().formatDate(new Date()));

			// Only the first row drawn for each gap is recorded, so which URL maps to a gap
			// depends on the order in which rows are drawn.
			if (!seenDays.contains(dayGap)) {
				dateIndexMap.put(toText(item.get("dealmoburl")), dayGap);
				seenDays.add(dayGap);
			}
			// The header is chosen by position, so it does not depend on the order of getView calls.
			boolean firstOfDay = position == 0 || AppUtils.getInstance().daysBetween(
					toText(((HashMap) items.get(position - 1)).get("hisdate")),
					AppUtils.getInstance().formatDate(new Date())) != dayGap;
			// For three rows whose gaps come out as 0, 0 and 1, headers show at positions 0 and 2,
			// since each row compares its gap with the previous row's gap.
			if (firstOfDay) {
				holder.timeName.setText(AppUtils.getInstance().shortDate(
						toText(item.get("hisdate"))));
				holder.weekName.setText(AppUtils.getInstance().weekdayOf(
						toText(item.get("hisdate"))));
				holder.timelineDot.setVisibility(LinearLayout.VISIBLE);
				holder.shopHistoryContent.setVisibility(LinearLayout.VISIBLE);
			}
		}
		// An empty image name clears the drawable, so a recycled row does not keep the previous
		// item's picture.
		if (!AppUtils.getInstance().toText(imgName).equals("")) {
			imageLoader.loadImage(imgName,
					holder.image, GarvarioApp.thumbWidth, GarvarioApp.thumbHeight, true);
		} else {
			holder.image.setImageDrawable(null);
		}

		holder.title.setText(toText(item.get("title")));

		holder.endTime.setText("\u622a\u6b62\uff1a" + toText(item.get("enddate")));
		holder.tips.setText(toText(item.get("tips")));
		holder.description.setText(toText(item.get("tuandesc")));
		holder.originalValue.setText(toText(item.get("value")) + "\u5143");
		holder.price.setText("￥" + toText(item.get("price")) + "\u5143");
		holder.dealUrl.setText(toText(item.get("dealmoburl")));
		holder.imagePath.setText(imgName);

		holder.subType.setText(toText(item.get("ssubtype")));
		holder.shopName.setText(toText(item.get("shopname")));
		holder.discount.setText(toText(item.get("discountper"))
				+ "\u6298");
		// The sold count passes through toInt before display, so it prints as an integer.
		holder.soldCount.setText(String.valueOf(AppUtils.getInstance().toInt(item.get(
				"quantitysold")))
				+ "\u4eba\u8d2d\u4e70");

		// New listeners are made on each bind so they hold this row's item, not the item the
		// recycled view showed before.
		holder.shopContent
				.setOnLongClickListener(new GrouponHistoryLongClickListener(this, item));

		holder.shopContent.setOnClickListener(new GrouponHistoryClickListener(this, item));

		return currentView;
	}

	/**
	 * Shows a one-entry dialog; any choice deletes the given item through
	 * GrouponDeleteDialogListener.
	 */
	void showDeleteDialog(Map item) {
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(context);
		builder.setTitle("\u5220\u9664");
		builder.setItems(deleteOptions, new GrouponDeleteDialogListener(this, item));
		builder.show();
	}

	public void setData(List items, String type, HashMap favo, boolean mode,
			String mFlag) {
		// Both fields take the same list reference, so an edit to one shows in the other until a
		// filter result replaces items.
		this.items = items;
		this.allItems = items;
		historyMode = mode;
		this.favorites = favo;
		listType = type;
		mainFlag = mFlag;
		// Day tracking is cleared so that headers and gap records are rebuilt for the new data.
		dateIndexMap.clear();
		seenDays.clear();
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// Returns a new filter on each call; each filter writes its results straight into this
		// adapter's items.
		return new GrouponListFilter(this);
	}
}
