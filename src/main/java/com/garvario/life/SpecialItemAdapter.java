/*
 * Binds special-offer records to rows showing a remark and a large image loaded through the shared
 * ImageLoader. Recycled rows keep their ViewHolder in the tag. Each bind attaches a new
 * SpecialPicClickListener that carries the record. setItems only swaps in the new list.
 */
package com.garvario.life;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialItemAdapter extends BaseAdapter {


	/**
	 * Holder and row for the current getView call; each call overwrites them.
	 */
	private ViewHolder holder = null;
	private View itemView = null;
	protected LayoutInflater inflater;
	Context context;
	private ImageLoader imageLoader = null;
	protected List items = new ArrayList();


	public SpecialItemAdapter(Context context, ImageLoader loader) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.imageLoader = loader;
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

	String toText(Object input) {
		return AppUtils.getInstance().toText(input);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			itemView = inflater.inflate(R.layout.life_special_item_sub, parent,
					false);

			holder = new ViewHolder();

			holder.remarkView = (TextView) itemView.findViewById(R.id.sremark);
			holder.imageView = (ImageView) itemView.findViewById(R.id.simg);
			// A black shadow with radius 1 and offset 1,1 is set once at inflation and stays on
			// the row when it is recycled.
			holder.remarkView.setShadowLayer(1, 1, 1, Color.BLACK);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
		}

		holder = (ViewHolder) itemView.getTag();

		// Each record is a HashMap; only "imgremark" and "img" are read here.
		HashMap shopData = (HashMap) items.get(position);

		holder.remarkView.setText(toText(shopData.get("imgremark")));
		// Requested size is screenWidth + 20 by screenHeight / 3 + 60, so a screenHeight of 900 asks
		// for a height of 360.
		imageLoader.loadImage(toText(shopData.get("img")), holder.imageView, GarvarioApp.screenWidth +20, GarvarioApp.screenHeight / 3 +60, true);

		// A new listener on every bind keeps the tap tied to the current record after the row is
		// recycled.
		holder.imageView.setOnClickListener(new SpecialPicClickListener(this,	shopData));

		return itemView;
	}

	public void setItems(List items) {
		// Unlike CommentAdapter.setItems, this does not call notifyDataSetChanged, so the caller
		// must trigger the redraw for the new list to appear.
		this.items = items;
	}

	private class ViewHolder {
		public TextView remarkView;
		public ImageView imageView;
	}
}
