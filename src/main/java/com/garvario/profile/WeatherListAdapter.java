/*
 * Shows a weather forecast list in which each item is a HashMap with tempimg, date, datedesc, temp
 * and tempdesc keys. Each item is drawn into a recycled row whose views are cached in a holder
 * tag. The list is empty until setItems swaps in data and triggers a redraw.
 */
package com.garvario.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.ImageResources;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeatherListAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Each getView call sets these, and only that call uses them.
	 */
	private WeatherItemHolder holder = null;
	private View currentView = null;

	protected LayoutInflater inflater;
	protected List items = new ArrayList();
	private com.garvario.imagecache.ImageLoader owner=null;

	public WeatherListAdapter(Context context, com.garvario.imagecache.ImageLoader owner) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.owner=owner;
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

	private String toText(Object val){
		return AppUtils.getInstance().toText(val);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only for a new row; reused rows read the holder back
		// from their tag.
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.weather_list_activity,
					parent, false);
			holder = new WeatherItemHolder();
			holder.tempImage = (ImageView) currentView
					.findViewById(R.id.tempimg);
			holder.date = (TextView) currentView
					.findViewById(R.id.date);
			holder.dateDesc = (TextView) currentView
					.findViewById(R.id.datedesc);
			holder.temp = (TextView) currentView
					.findViewById(R.id.temp);
			holder.tempDesc = (TextView) currentView
					.findViewById(R.id.tempdesc);
			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}

		holder = (WeatherItemHolder) currentView.getTag();
		HashMap<String, Object> json = (HashMap<String, Object>) items
				.get(position);

		String picurl = toText(json.get("tempimg"));
		// An empty URL clears the icon, so a recycled row does not keep the previous item's
		// picture. Otherwise the icon loads through the singleton util ImageLoader with
		// ImageResources.loadingBitmap, not through the loader given to the constructor.
		if (!AppUtils.getInstance().toText(picurl).equals("")) {

			com.garvario.util.ImageLoader.getInstance()
					.display(picurl, holder.tempImage, ImageResources.loadingBitmap, 0, 0, 0.0F);
		} else {
			holder.tempImage.setImageDrawable(null);
		}
		// Every text field is set on each call, so no recycled row keeps old text.
		holder.date.setText(toText(json.get("date")));
		holder.dateDesc.setText(toText(json.get("datedesc")));
		holder.temp.setText(toText(json.get("temp")));
		holder.tempDesc.setText(toText(json.get("tempdesc")));
		
		return currentView;
	}

	/**
	 * Keeps the caller's list, not a copy, then redraws.
	 */
	public void setItems(List news) {
		items = news;
		notifyDataSetChanged();
	}

	private class WeatherItemHolder {
		public ImageView tempImage;
		public TextView date;
		public TextView dateDesc;
		public TextView temp;
		public TextView tempDesc;
	}
}
