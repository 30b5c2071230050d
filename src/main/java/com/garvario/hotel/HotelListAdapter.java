/*
 * Binds each hotel map in items to one list row: a thumbnail loaded through the given ImageLoader,
 * name, price, star text and icon, rank and address. Coordinates, id, counts and the image link
 * are also copied into the row's text views. Rows are reused through a holder of looked-up views
 * stored as the view's tag, so every bind sets every view again. setItems swaps the whole list and
 * redraws.
 */
package com.garvario.hotel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelListAdapter extends BaseAdapter {
	private Context context;
	protected LayoutInflater inflater;
	protected List items = new ArrayList();
	/**
	 * Reassigned on each getView call, so it only describes the row being bound in that call.
	 */
	private HotelListAdapter.HotelItemHolder holder = null;
	private View currentView = null;
	private ImageLoader imageLoader=null;
	public HotelListAdapter(Context context,ImageLoader fetcher) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader=fetcher;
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

	private String formatValue(Object o) {
		return AppUtils.getInstance().toText(o);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.hotel_list_item_sub,
					parent, false);
			holder = new HotelListAdapter.HotelItemHolder();
			holder.image = ((RecyclingImageView) currentView
					.findViewById(R.id.himg));
			holder.starIcon = ((ImageView) currentView
					.findViewById(R.id.hImgstar));
			holder.title = ((TextView) currentView.findViewById(R.id.htitle));
			holder.price = (TextView) currentView.findViewById(R.id.hPrice);
			holder.price.getPaint().setFakeBoldText(true);// 设置加粗
			holder.star = (TextView) currentView.findViewById(R.id.hStar);
			holder.rank = (TextView) currentView.findViewById(R.id.hRank);
			holder.address = (TextView) currentView.findViewById(R.id.hAddress);
			holder.xPos = (TextView) currentView.findViewById(R.id.hxpos);
			holder.yPos = (TextView) currentView.findViewById(R.id.hypos);
			holder.hotelId = (TextView) currentView.findViewById(R.id.hid);
			holder.commentCount = (TextView) currentView
					.findViewById(R.id.hcommcnt);
			holder.imageCount = (TextView) currentView
					.findViewById(R.id.himgcnt);
			holder.imageLink = (TextView) currentView
					.findViewById(R.id.himglink);
			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}
		// Both branches end here, so holder always comes from the view's tag, for a newly inflated
		// row as well as a reused one.
		holder = (HotelItemHolder) currentView.getTag();

		HashMap row = (HashMap) items.get(position);
		String link =this.formatValue(row.get("basename"));
		// An empty image link clears the image, so a reused row does not keep the previous hotel's
		// picture; thumbnails are requested at the size held in GarvarioApp.
		if (!AppUtils.getInstance().toText(link).equals("")){ 
			this.imageLoader.loadImage(link, holder.image,
					GarvarioApp.thumbWidth, GarvarioApp.thumbHeight, true); 
		} else {
			holder.image.setImageDrawable(null);
		}

		holder.title.setText(this.formatValue(row.get("hotelname")));
		// The text "0" means there is no price and shows a no-quote message; any other value goes
		// through toInt and gets a yuan suffix, e.g. 238 is shown as 238元.
		if(this.formatValue(row.get("lowestprice")).equals("0")){
			holder.price.setText("暂无报价");
		}else {
			holder.price.setText(AppUtils.getInstance().toInt(row.get("lowestprice")) + "元");
		}
		
		holder.star.setText(this.formatValue(row.get("hotelstart")));
		// The rank text is shown with a score suffix appended.
		holder.rank.setText(this.formatValue(row.get("hotelrank")) + "分");
		holder.address.setText(this.formatValue(row.get("hloc")));
		holder.xPos.setText(this.formatValue(row.get("hotelbxpos")));
		holder.yPos.setText(this.formatValue(row.get("hotelbypos")));
		holder.hotelId.setText(this.formatValue(row.get("hotelpgid")));
		holder.commentCount.setText(this.formatValue(row.get("commcnt")));
		holder.imageCount.setText(this.formatValue(row.get("imgcnt")));
		holder.imageLink.setText(link);
		// AppUtils picks the star icon resource from the same star text that the star label shows.
		holder.starIcon.setImageResource(AppUtils.getInstance().starIcon(AppUtils.getInstance().toText(row.get("hotelstart"))));
		return currentView;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Views looked up once per inflated row and kept as that row's tag.
	 */
	private class HotelItemHolder {
		public RecyclingImageView image;
		public TextView title;
		public TextView price;
		public TextView star;
		public TextView rank;
		public TextView address;
		public TextView xPos;
		public TextView yPos;
		public TextView hotelId;
		public TextView commentCount;
		public TextView imageCount;
		public TextView imageLink;
		public ImageView starIcon;
	}

}
