/*
 * Binds a list of HashMap rows to list item views. getView inflates a layout only when no recycled
 * view is passed, and keeps the child views in a ViewHolder stored as the view's tag. It then
 * fills each field from the row's map, loading the picture through the shared ImageLoader.
 * setItems swaps the list and notifies the list view.
 */
package com.garvario.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityAdapter extends BaseAdapter {
	Context context;
	/**
	 * Holds only the holder of the view bound most recently, because getView overwrites it on
	 * every call.
	 */
	private ViewHolder holder = null;
	private View itemView = null;
	private ImageLoader imageLoader = null;
	/**
	 * Each element must be a HashMap, since getView casts every row; any other type fails with
	 * ClassCastException when it is bound.
	 */
	protected List items = new ArrayList();
	protected LayoutInflater inflater;

	public CityAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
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
		// The position serves as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	private String toText(Object src) {
		return AppUtils.getInstance().toText(src);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			itemView = inflater.inflate(
					R.layout.act_city_list_item_sub,
					parent, false);
			holder = new ViewHolder();
			holder.image = (RecyclingImageView) itemView
					.findViewById(R.id.img);
			holder.title = (TextView) itemView.findViewById(R.id.title);
			holder.address = (TextView) itemView.findViewById(R.id.address);
			holder.time = (TextView) itemView.findViewById(R.id.time);
			holder.date = (TextView) itemView.findViewById(R.id.date);
			holder.wishers = (TextView) itemView.findViewById(R.id.wisher);

			holder.participants = (TextView) itemView
					.findViewById(R.id.paci);
			holder.idText = (TextView) itemView.findViewById(R.id.id);
			holder.nameText = (TextView) itemView.findViewById(R.id.name);
			holder.cost = (TextView) itemView.findViewById(R.id.cost);

			holder.layout = (LinearLayout) itemView.findViewById(R.id.ll1);

			itemView.setTag(holder);
		} else {
			itemView = view;
		}
		// This is read back in both branches, so a recycled view reuses the child lookups made
		// when it was first inflated.
		holder = (ViewHolder) itemView.getTag();
		HashMap item = (HashMap) items.get(position);

		String taImgpath = toText(item.get("smallimg"));
		// An empty path clears the picture, so a recycled view does not keep the image of the row
		// it showed before.
		if (!AppUtils.getInstance().toText(taImgpath).equals("")) {
			imageLoader.loadImage(("http://image.showsite.example/cactivity/" +taImgpath),
					holder.image, 180, 230, true);
		} else {
			holder.image.setImageDrawable(null);
		}

		holder.title.setText(toText(item.get("title")));
		holder.address.setText(toText(item.get("address")));
		holder.time
				.setText(toText(item.get("starttime"))
						+ " ~ "
						+ toText(item.get("endtime")));
		holder.date.setText(AppUtils.getInstance().daysUntil(
				toText(item.get("endtimelong"))));

		holder.wishers.setText(toText(item.get("wishers")));
		holder.participants.setText(toText(item.get("participants")));
		holder.idText.setText(toText(item.get("id")));
		holder.nameText.setText(toText(item.get("name")));
		// An empty price shows a fixed placeholder label instead of a blank field.
		holder.cost.setText(("".equals(toText(item.get("price"))) ? "暂无"
				: toText(item.get("price"))));

		// A new listener is made on each bind, so a recycled view reports the row it shows now,
		// not the row it was inflated for.
		holder.layout.setOnClickListener(new LexInfoClickListener(this, item));

		return itemView;
	}

	public void setItems(List list) {
		// The passed list object is kept as it is, so later changes to it appear after the next
		// notify.
		items = list;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public RecyclingImageView image;
		public TextView title;
		public TextView address;
		public TextView time;
		public TextView date;
		public TextView wishers;
		public TextView participants;
		public TextView idText;
		public TextView nameText;
		public TextView cost;
		public LinearLayout layout;

	}
}
