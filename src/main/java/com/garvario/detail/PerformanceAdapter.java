/*
 * Binds HashMap rows describing performances to list item views. getView inflates a layout only
 * when no recycled view is passed, and keeps the child views in a ViewHolder stored as the tag. It
 * then fills every field from the row map and loads the picture at the raw path through the shared
 * ImageLoader. setItems swaps the list and notifies.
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

public class PerformanceAdapter extends BaseAdapter {
	Context context;
	/**
	 * Refers only to the holder of the last view bound, because each getView call reassigns it.
	 */
	private ViewHolder holder = null;
	private View itemView  = null;
	private ImageLoader imageLoader = null;
	/**
	 * Elements must be HashMap instances, because getView casts each row before reading its keys.
	 */
	protected List items = new ArrayList();
	protected LayoutInflater inflater;

	public PerformanceAdapter(Context context,ImageLoader imageLoader) {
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
		// Ids equal positions, so they are not stable across list changes.
		return position;
	}

	private String toText(Object src) {
		return AppUtils.getInstance().toText(src);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			itemView = inflater.inflate(R.layout.act_per_list_item_sub,
					parent, false);
			holder = new ViewHolder();
			holder.image = (RecyclingImageView) itemView
					.findViewById(R.id.perimg);
			holder.imagePath = (TextView) itemView
					.findViewById(R.id.perimgpath);
			holder.name = (TextView) itemView
					.findViewById(R.id.pername);
			holder.price = (TextView) itemView
					.findViewById(R.id.perprice);
			holder.city = (TextView) itemView
					.findViewById(R.id.percity);
			holder.date = (TextView) itemView
					.findViewById(R.id.perdate);

			holder.changguanText = (TextView) itemView
					.findViewById(R.id.perchangguan);
			
			holder.idText = (TextView) itemView
					.findViewById(R.id.perid);
			
			holder.layout = (LinearLayout) itemView
					.findViewById(R.id.lltest);
			
			itemView.setTag(holder);
		} else {
			itemView = view;
		}
		// Taken from the tag in both branches, so a recycled view needs no fresh lookups.
		holder = (ViewHolder) itemView.getTag();
		HashMap item = (HashMap) items.get(position);

		String taImgpath = toText(item.get("perimg"));
		// A missing path clears the image, so a recycled row does not show a stale picture.
		if (!AppUtils.getInstance().toText(taImgpath).equals("")) {
			imageLoader.loadImage(taImgpath, holder.image, 110, 150, true);
		} else {
			holder.image.setImageDrawable(null);
		}
		
		// The same path is also shown as text in the row.
		holder.imagePath.setText(taImgpath);
		holder.name.setText(toText(item.get("perName")));
		holder.price.setText(toText(item.get("price")));
		holder.city.setText(toText(item.get("perCity")));
		holder.date.setText(toText(item.get("perdate")));
		
		holder.changguanText.setText(toText(item.get("changguan")));
		
		holder.idText.setText(toText(item.get("perid")));
		
		holder.layout
				.setOnClickListener(new PerformanceInfoClickListener(this,item));

		return itemView;
	}

	public void setItems(List list) {
		// The list object is held as passed, not copied.
		items = list;
		notifyDataSetChanged();
	}
	
	
	private class ViewHolder {
		public RecyclingImageView image;
		public TextView imagePath;
		public TextView name;
		public TextView price;
		public TextView city;
		public TextView date;
		public TextView changguanText;
		public TextView idText;
		public LinearLayout layout;

	}
}
