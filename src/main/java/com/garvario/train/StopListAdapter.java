/*
 * Adapter for a list of a train's stops. Each item is a HashMap whose seq, stationname,
 * arrivetime, drivetime, stoptime and runmiles values are shown as text in one row. setItems
 * supplies the list along with the start and end station names and clears the remembered row
 * indexes. getView records those indexes as matching rows are bound, colouring station names blue
 * from the start row through the end row and black elsewhere. Row views are reused through a
 * RowHolder kept in each view's tag.
 */
package com.garvario.train;

import android.content.Context;
import android.graphics.Color;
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

public class StopListAdapter extends BaseAdapter {

	public StopListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// items starts as an empty list, so the count is 0 until setItems is called.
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

	private String toText(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each item must be a HashMap, or this cast throws.
		HashMap item = (HashMap) items.get(position);
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.train_list_line_detail_view, parent, false);
			holder = new RowHolder();
			holder.seqView = (TextView) rowView.findViewById(R.id.seq);
			holder.stationNameView = (TextView) rowView.findViewById(R.id.stationname);
			holder.arriveTimeView = (TextView) rowView.findViewById(R.id.arrivetime);
			holder.leaveTimeView = (TextView) rowView.findViewById(R.id.leavetime);
			holder.stopTimeView = (TextView) rowView.findViewById(R.id.stoptime);
			holder.milesView = (TextView) rowView.findViewById(R.id.miles);
			// The holder is stored in the tag so that a recycled convertView can give its
			// TextViews back without new lookups.
			rowView.setTag(holder);
		} else {
			rowView = convertView;
		}
		// Start and end positions are learned only when their rows are bound. They are cleared
		// by setItems and set again when a matching row is bound.
		if (toText(item.get("stationname")).equals(startStation)) {
			startIndex = position;
		}
		if (toText(item.get("stationname")).equals(endStation)) {
			endIndex = position;
		}
		// The holder is read from the tag on both paths, so the shared field always matches the
		// row being bound.
		holder = (RowHolder) rowView.getTag();
		holder.stationNameView.setTextColor(Color.BLACK);
		// With the start row at 3 and the end row at 7, rows 3 to 7 turn blue and rows 8 onward
		// are reset to black. A row bound before its start row was seen stays black until it is
		// bound again.
		if (startIndex >= 0 && position >= startIndex) {
			holder.stationNameView.setTextColor(Color.BLUE);
		}
		if (endIndex >= 0 && position > endIndex) {
			holder.stationNameView.setTextColor(Color.BLACK);
		}
		holder.seqView.setText(toText(item.get("seq")));
		holder.stationNameView.setText(toText(item.get("stationname")));
		holder.arriveTimeView.setText(toText(item.get("arrivetime")));
		holder.leaveTimeView.setText(toText(item.get("drivetime")));
		holder.stopTimeView.setText(toText(item.get("stoptime")));
		holder.milesView.setText(toText(item.get("runmiles")));
		return rowView;
	}

	public void setItems(List items, String startStation, String endStation) {
		this.items = items;
		this.startStation = startStation;
		this.endStation = endStation;
		startIndex = -1;
		endIndex = -1;
		notifyDataSetChanged();
	}

	private class RowHolder {
		public TextView seqView;
		public TextView stationNameView;
		public TextView arriveTimeView;
		public TextView leaveTimeView;
		public TextView stopTimeView;
		public TextView milesView;
	}

	private int startIndex = -1;
	private int endIndex = -1;
	private Context context;
	private RowHolder holder = null;
	private View rowView = null;
	protected LayoutInflater inflater;
	protected List items = new ArrayList();
	private String startStation;
	private String endStation;

}
