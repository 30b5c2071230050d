/*
 * Binds a list of per-cinema HashMap rows to inflated item views showing name, distance, address,
 * price, hours, phone, traffic, promotion and coordinates. getView reuses a recycled view through
 * the ViewHolder kept in its tag, so the findViewById lookups run only when a row view is first
 * inflated. Each bind attaches new click listeners that carry that row's map: tapping the name
 * goes to CinemaItemClickListener and tapping the address goes to ShowOnMapListener. setItems
 * swaps the backing list and notifies the list view, while refresh only notifies.
 */
package com.garvario.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CinemaListAdapter extends BaseAdapter {
	
	/**
	 * Package-visible because ShowOnMapListener starts the map screen from this context.
	 */
	Context context;

	protected LayoutInflater inflater;
	
	public CinemaListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/** 标识当前操作的电影院的票价 */
	private String priceText = "";
	/**
	 * Scratch fields that every getView call overwrites; after a bind they refer only to the row
	 * bound last.
	 */
	private ViewHolder holder = null;
 
	private View itemView = null;

	/**
	 * Each element must be a HashMap, since getView casts it without a check.
	 */
	protected List items = new ArrayList();

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows move or setItems swaps the list.
		return position;
	}

	String toText(Object text) {
		return AppUtils.getInstance().toText(text);
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap data = (HashMap) items.get(position);
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.act_movie_cinema_item_sub, parent, false);
			holder = new ViewHolder();
			
			holder.cinemaName = (TextView) itemView.findViewById(R.id.cname);
			holder.miles = (TextView) itemView.findViewById(R.id.miles);
			// Bold is set once at inflation and stays on the view when it is recycled.
			holder.cinemaName.getPaint().setFakeBoldText(true);
			holder.address = (TextView) itemView.findViewById(R.id.caddress);
			holder.price = (TextView) itemView.findViewById(R.id.coperprice);
			holder.operTime = (TextView) itemView.findViewById(R.id.copertime);
			holder.tel = (TextView) itemView.findViewById(R.id.ctel);
			holder.traffic = (TextView) itemView.findViewById(R.id.ctraffic);
			holder.openTime = (TextView) itemView.findViewById(R.id.copentime);
			holder.promote = (TextView) itemView.findViewById(R.id.cpromote);
			holder.bxPos = (TextView) itemView.findViewById(R.id.cbxpos);
			holder.byPos = (TextView) itemView.findViewById(R.id.cbypos);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
		}
		// Read back from the tag on both branches, so new and recycled views are bound the same
		// way.
		holder = (ViewHolder) itemView.getTag();
		
		holder.cinemaName.setText(toText(data.get("name")));
		holder.miles.setText(AppUtils.getInstance().distanceLabel(toText(data.get("miles"))));
		holder.address.setText("地址：" + toText(data.get("address")));
		// An empty operprice shows the no-price text instead; a value such as "35" is shown after
		// the price label.
		if (!"".equals(toText(data.get("operprice")))) 
			priceText = toText(data.get("operprice"));
		else 
			priceText = "暂无票价信息";
		
		holder.price.setText("票价：" + priceText);

		holder.operTime.setText(toText(data.get("opertime")));
		holder.tel.setText(toText(data.get("telno")));
		holder.traffic.setText(toText(data.get("traffic")));
		holder.openTime.setText(toText(data.get("opentime")));
		holder.promote.setText(toText(data.get("promote")));
		holder.bxPos.setText(toText(data.get("bxpos")));
		holder.byPos.setText(toText(data.get("bypos")));
		
		// Listeners are replaced on every bind so a recycled view never acts on the row it showed
		// before.
		holder.cinemaName.setOnClickListener(new CinemaItemClickListener(this,data));
		holder.address.setOnClickListener(new ShowOnMapListener(this,data));
		
		return itemView;
	}
	
	private class ViewHolder{
		
		public TextView cinemaName;
		
		public TextView miles;
		
		/** 标识当前操作Item的地址 */
		public TextView address;

		/** 标识当前操作Item的票价 */
		public TextView price;

		/** 标识当前操作Item的营业时间 */
		public TextView operTime;

		/** 标识当前操作Item的电话号码 */
		public TextView tel;

		
		public TextView traffic;
		
		public TextView openTime;
		
		/** 标识当前操作Item的优惠信息 */
		public TextView promote;

		/** 标识当前操作Item的x位置 */
		public TextView bxPos;

		/** 标识当前操作Item的y位置 */
		public TextView byPos;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

}
