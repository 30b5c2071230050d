/*
 * Shows a hotel's room offers, one map per row, with name, description, price, promotion and an
 * order button. Each bind attaches new RowClickListener and OrderClickListener instances holding
 * that row's map, and both call openBooking. openBooking shows a toast for a full room or a room
 * flagged danbao; otherwise it starts OrderHotelInfoSubmitActivity with the room's fields in a
 * Bundle. getView and openBooking test the two flags in the same order, isfull first, so the
 * button's look matches what a click does.
 */
package com.garvario.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvario.profile.OrderHotelInfoSubmitActivity;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotelPriceAdapter extends BaseAdapter {
	private Context context;
	protected LayoutInflater inflater;
	protected List items = new ArrayList();
	/**
	 * Reassigned on each getView call; it only describes the row being bound.
	 */
	private PriceRowHolder holder = null;
	private View currentView = null;

	public HotelPriceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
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
			currentView = inflater.inflate(R.layout.hotel_price, parent, false);
			holder = new PriceRowHolder();

			holder.roomName = ((TextView) currentView.findViewById(R.id.roomname));
			holder.roomDesc = ((TextView) currentView.findViewById(R.id.roomdesc));
			holder.price = ((TextView) currentView.findViewById(R.id.price));
			holder.discountPrice = ((TextView) currentView.findViewById(R.id.disprice));
			holder.hotelId = ((TextView) currentView.findViewById(R.id.hotelid));
			holder.hotelUid = ((TextView) currentView.findViewById(R.id.hoteluid));
			holder.container = ((LinearLayout) currentView.findViewById(R.id.ll1));
			holder.orderButton = (Button) currentView.findViewById(R.id.order);
			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}

		// Read from the tag for new and reused rows alike.
		holder = (PriceRowHolder) currentView.getTag();

		HashMap row = (HashMap) items.get(position);

		holder.roomName.setText(this.formatValue(row.get("roomtype")));
		holder.roomDesc.setText(this.formatValue(row.get("desc")));
		
		// The price is shown as its text with a yuan sign in front; only the booking Bundle
		// converts it to an int.
		holder.price.setText("￥" + this.formatValue(row.get("price")));
		
		// A promotion of "0" leaves the discount label empty; any other value is shown with a
		// minus sign, e.g. 20 shows as "-20".
		holder.discountPrice.setText(this.formatValue(row.get("promotion")).equals("0") ? "" : "-" + this.formatValue(row.get("promotion")));
		
		holder.hotelId.setText(this.formatValue(row.get("hotelid")));
		
		holder.hotelUid.setText(this.formatValue(row.get("hoteluid")));
		// A full room takes priority: a row with both isfull and danbao set to "1" shows the full
		// background.
		if (this.formatValue(row.get("isfull")).equals("1")) {
			holder.orderButton.setBackgroundResource(R.drawable.hotel_room_full);
		} else if (this.formatValue(row.get("danbao")).equals("1")) {
			holder.orderButton.setBackgroundResource(R.drawable.common_pay_cpu);
		} else {
			holder.orderButton.setBackgroundResource(R.drawable.icon_show_booking);
		}
		// New listeners are made on each bind, so a reused row's clicks act on the map it now
		// shows.
		holder.container.setOnClickListener(new RowClickListener(this, row));
		holder.orderButton.setOnClickListener(new OrderClickListener(this, row));
		return currentView;
	}

	/**
	 * Nothing is sent for full or danbao rows; only a row where neither flag is "1" opens the
	 * order screen, with Bundle keys named after the row's map keys.
	 */
	void openBooking(HashMap row) {

		Bundle toBundle = new Bundle();

		if (this.formatValue(row.get("isfull")).equals("1")) {
			showToast("抱歉，该房型已满");
		} else if (this.formatValue(row.get("danbao")).equals("1")) {
			showToast("抱歉，该房型暂不支持手机预订，请去hotel.travelsite.example下单");
		} else {

			toBundle.putString("hotelname",
					this.formatValue(row.get("hotelname")));
			toBundle.putString("roomtype", this.formatValue(row.get("roomtype")));
			toBundle.putString("hotelid", this.formatValue(row.get("hotelid")));
			toBundle.putString("hotelroom",
					this.formatValue(row.get("hotelroom")));
			toBundle.putString("webdomain",
					this.formatValue(row.get("webdomain")));
			toBundle.putString("bed", this.formatValue(row.get("bed")));
			toBundle.putString("adsl", this.formatValue(row.get("adsl")));
			// price is the only value passed as an int; toInt converts whatever the map holds.
			toBundle.putInt("price", AppUtils.getInstance().toInt(row.get("price")));
			toBundle.putString("hcheckin",
					this.formatValue(row.get("hcheckin")));
			toBundle.putString("hcheckout",
					this.formatValue(row.get("hcheckout")));
			toBundle.putString("paymode", this.formatValue(row.get("paymode")));
			toBundle.putString("danbao", this.formatValue(row.get("danbao")));
			toBundle.putString("danbaotime",
					this.formatValue(row.get("danbaotime")));
			toBundle.putString("danbaodesc",
					this.formatValue(row.get("danbaodesc")));
			toBundle.putString("", "horder");
			Intent intent = new Intent();
			intent.putExtras(toBundle);
			intent.setClass(context, OrderHotelInfoSubmitActivity.class);
			// NEW_TASK lets the start succeed when the plain Context held here is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class PriceRowHolder {
		public TextView roomName;
		public TextView roomDesc;
		public TextView price;
		public TextView discountPrice;
		public TextView hotelId;
		public TextView hotelUid;
		public LinearLayout container;
		public Button orderButton;

	}

}
