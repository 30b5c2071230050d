/*
 * Fills a flat list of shop cells, each a HashMap showing an image, sold count, price and shop
 * name. `getView` binds a cell and hooks the image to `DiscountShopClickListener` for a tap and
 * `DiscountLongClickListener` for a long press. `showCategoryDialog` offers `dialogItems` and
 * passes the chosen position, together with an entity id, to `DiscountUpdateDialogListener`.
 * `setItems` swaps in a new list and source name and refreshes the view.
 */
package com.garvario.discount;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GrouponHdrAdapter extends BaseAdapter {

	Context context;
	protected LayoutInflater inflater;
	private HdrItemHolder holder = null;
	private View currentView = null;
	private ImageLoader imageLoader = null;
	/**
	 * The order of these labels sets the index that the dialog's click listener receives for each
	 * choice.
	 */
	final String[] dialogItems = new String[] { 
			"个护化妆", "家居日用", "数码家电", "服装鞋帽", "母婴用品", "箱包", "钟表首饰", "食品" };
	
	TaskManager.ResultCallback listener = new DiscountEmptyHttpListener(this);
	
	protected List items = new ArrayList();
	protected String sourceName;

	public GrouponHdrAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.imageLoader = imageLoader;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	String toText(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			currentView = inflater.inflate(
					R.layout.groupon_list_hdritem_sub, parent, false);
			holder = new HdrItemHolder();

			holder.image = ((ImageView) currentView.findViewById(R.id.simg));
			holder.priceText = ((TextView) currentView.findViewById(R.id.gprice));
			holder.soldText = ((TextView) currentView.findViewById(R.id.gsold));
			holder.shopNameText = ((TextView) currentView.findViewById(R.id.shopname));

			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}
		holder = (HdrItemHolder) currentView.getTag();
		// Cells must be HashMaps, because of this cast.
		HashMap cell = (HashMap) this.items.get(position);

		String imgUrl = toText(cell.get("shopimg"));
		if (!AppUtils.getInstance().toText(imgUrl).equals("")) {
			// Target size follows the screen; for a 720x1280 screen it is 750 by 436, since 1280/3
			// is 426 with integer division, plus 10.
			this.imageLoader.loadImage(imgUrl, holder.image,
					GarvarioApp.screenWidth + 30, GarvarioApp.screenHeight / 3 + 10, true);
		} else {
			holder.image.setImageDrawable(null);
		}
		// The sold line appears only for a count above zero; otherwise it is cleared so a recycled
		// row drops the old text.
		if(AppUtils.getInstance().toInt(cell.get("sold"))>0){
			holder.soldText.setText("已售：" + toText(cell.get("sold")) + "件");
		}else{
			holder.soldText.setText("");
		}
		// An empty discount falls back to the starting price, so pricefrom 88 shows "88 元起";
		// otherwise the discount text is shown as is.
		if("".equals(toText(cell.get("discount")))){
			holder.priceText.setText(toText(cell.get("pricefrom"))+ " 元起");
		}else{
			holder.priceText.setText(toText(cell.get("discount")));
		}
		holder.shopNameText.setText(toText(cell.get("shopname")));

		// Both listeners are rebuilt per bind, so they capture the cell now shown in this recycled
		// row.
		holder.image.setOnLongClickListener(new DiscountLongClickListener(this,cell));
		holder.image.setOnClickListener(new DiscountShopClickListener(this,cell));

		return currentView;
	}

	/**
	 * 弹出分类列表对话框
	 */
	void showCategoryDialog(final String entityId) {

		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(context);
		// `DiscountUpdateDialogListener` receives the tapped position in `dialogItems` along with
		// `entityId`.
		builder.setItems(dialogItems, new DiscountUpdateDialogListener(this,entityId));
		builder.show();
	}

	/**
	 * Stores the given list itself and triggers a redraw.
	 */
	public void setItems(List items, String rootName) {
		this.items = items;
		this.sourceName = rootName;
		notifyDataSetChanged();
	}

	private class HdrItemHolder {
		public ImageView image;
		public TextView priceText;
		public TextView soldText;
		public TextView shopNameText;
	}

}
