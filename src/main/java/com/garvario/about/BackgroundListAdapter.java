/*
 * Turns a list of background rows into tiles that show each image with rounded corners. Each row
 * is a map whose "imglink" entry is an image URL. getView asks ImageLoader2 for each image and
 * passes one shared callback. When a download finishes, BitmapRefreshListener stores the bitmap in
 * loadedImages and calls refresh, so the next getView pass draws it from that map. setData swaps
 * in a new list and redraws.
 */
package com.garvario.about;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.BitmapUtils;
import com.garvario.util.ImageLoader2;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackgroundListAdapter extends BaseAdapter {
	private Context context;

	protected List items;

	protected LayoutInflater inflater;

	private ImageLoader2 imageLoader = new ImageLoader2();
	/**
	 * holder and currentView are fields that each getView call overwrites, so they are only
	 * meaningful within one call.
	 */
	private BackgroundListAdapter.ViewHolder holder = null;
	private View currentView = null;
	private ImageLoader2.BitmapLoadListener imageCallback = new BitmapRefreshListener(this);
	/**
	 * Holds just this one default file name, so a row gets the check mark only when its path
	 * yields that name.
	 */
	private List downloadedNames = new ArrayList();
	/**
	 * Downloaded images by URL, filled by BitmapRefreshListener.
	 */
	HashMap loadedImages = new HashMap();

	public BackgroundListAdapter(Context context) {
		this.items = new ArrayList();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		downloadedNames.add("chatting_bg_default.jpg");
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private String toText(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view already carries its ViewHolder as its tag. Only a newly inflated view
		// has its children looked up.
		if (view == null) {
			currentView = inflater.inflate(R.layout.bg_item, parent, false);
			holder = new ViewHolder();
			holder.container = (LinearLayout) currentView.findViewById(R.id.bgimg);
			holder.nameView = (TextView) currentView.findViewById(R.id.bgimgname);
			holder.pathView = (TextView) currentView.findViewById(R.id.bgimgpath);
			holder.checkView = (ImageView) currentView.findViewById(R.id.bgimgcheck);
			currentView.setTag(holder);
		} else {
			currentView = view;
		}
		holder = (ViewHolder) currentView.getTag();
		// The URL doubles as the key into loadedImages and is shown in pathView.
		String path = toText(((HashMap) items.get(position)).get("imglink"));
		String name = AppUtils.getInstance().extractChattingImage(path);
		// A tile whose image has arrived shows it and asks for nothing more. The loader answers
		// every request with the placeholder and calls back once the image is downloaded.
		if (loadedImages.containsKey(path)) {
			Bitmap loaded = (Bitmap) loadedImages.get(path);
			if (loaded != null)
				holder.container.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.getInstance().round(loaded, 10)));
		} else
		if (!AppUtils.getInstance().toText((Object) path).equals("")) {
			// Reached only for a non-empty path not yet in loadedImages. Whatever the loader
			// returns now is rounded with radius 10, the same as a downloaded image.
			holder.container.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.getInstance().round(imageLoader.loadBitmap(path, imageCallback), 10)));
		}
		holder.pathView.setText(path);

		// Images already on the device get a check mark, the others a download label
		if (downloadedNames.contains(name)) {
			holder.checkView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.GONE);
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText("下载");
		}
		holder.container.setOnClickListener(new BlankClickListener(this));
		return currentView;
	}

	/**
	 * Keeps the caller's list object itself and redraws, so later changes to that list show only
	 * after refresh.
	 */
	public void setData(List objs) {
		this.items = objs;
		notifyDataSetChanged();
	}

	/**
	 * BitmapRefreshListener calls this after each download so that tiles redraw from loadedImages.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Child views of one tile, stored as the view's tag so that recycled tiles skip findViewById.
	 */
	private class ViewHolder {

		public LinearLayout container;
		TextView nameView;
		TextView pathView;
		ImageView checkView;
	}

}
