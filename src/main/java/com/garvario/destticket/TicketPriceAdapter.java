/*
 * Adapter for ticket price rows, each a HashMap with ticketname, price, value, sceneryid, ticketid
 * and paymode. getView inflates a row only when there is no recycled view, keeps the row's views
 * in a holder stored as the view's tag, and reuses that holder for recycled rows. paymode chooses
 * which payment icon shows, and each bind gives the order button a new TicketOrderClickListener
 * for that row's map. setData swaps in a new list and destination name and notifies the list.
 */
package com.garvario.destticket;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TicketPriceAdapter extends BaseAdapter {
	/**
	 * Both fields are overwritten on every getView call and hold no state for any one row.
	 */
	private TicketPriceAdapter.TicketViewHolder viewHolder = null;
	private View currentView = null;
	Context context;
	protected List items = new ArrayList();
	String destName;
	protected LayoutInflater inflater;

	public TicketPriceAdapter(Context applicationContext) {
		context = applicationContext;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() { return items.size(); }

	public Object getItem(int position) { return items.get(position); }

	public long getItemId(int position) { return position; }
	
	/**
	 * Package-visible so that TicketOrderClickListener can format the row values the same way.
	 */
	final String toText(Object text) { return AppUtils.getInstance().toText(text); }
	
	public View getView(int position, View convertView, ViewGroup parent)

	{
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.destticket_price, parent, false);

			viewHolder = new TicketViewHolder();
			viewHolder.nameView = (TextView) currentView.findViewById(R.id.ticketname);
			viewHolder.priceView = (TextView) currentView.findViewById(R.id.price);
			viewHolder.originalPriceView = (TextView) currentView.findViewById(R.id.value);
			// The strike-through on the original price is set once when the row is inflated and
			// stays on when the view is recycled.
			viewHolder.originalPriceView.getPaint().setFlags(viewHolder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.ticketIdView = (TextView) currentView.findViewById(R.id.ticketid);
			viewHolder.sceneryIdView = (TextView) currentView.findViewById(R.id.sceneryid);
			viewHolder.onlinePayIcon = (ImageView) currentView.findViewById(R.id.zxzf);
			viewHolder.onSitePayIcon = (ImageView) currentView.findViewById(R.id.jdfk);
			viewHolder.orderButton = (Button) currentView.findViewById(R.id.order);
			currentView.setTag(viewHolder);
		} else {
			currentView = convertView;
		}

		// New and recycled rows alike read their holder back from the tag.
		viewHolder = (TicketPriceAdapter.TicketViewHolder) currentView.getTag();

		HashMap info = (HashMap) items.get(position);
		viewHolder.nameView.setText(toText(info.get("ticketname")));
		viewHolder.priceView.setText(toText(info.get("price")));
		viewHolder.originalPriceView.setText(toText(info.get("value")));
		viewHolder.sceneryIdView.setText(toText(info.get("sceneryid")));
		viewHolder.ticketIdView.setText(toText(info.get("ticketid")));
		// Only an exact match of this paymode label shows onlinePayIcon; any other value,
		// including a missing one turned into text, shows onSitePayIcon.
		if ("在线支付".equals(toText(info.get("paymode")))) {
			viewHolder.onlinePayIcon.setVisibility(View.VISIBLE);
			viewHolder.onSitePayIcon.setVisibility(View.GONE);
		} else {
			viewHolder.onlinePayIcon.setVisibility(View.GONE);
			viewHolder.onSitePayIcon.setVisibility(View.VISIBLE);
		}
		// A new listener on every bind makes sure a recycled button orders the row now shown, not
		// the one it showed before.
		viewHolder.orderButton.setOnClickListener(new TicketOrderClickListener(this,info));
		return currentView;
	}

	public void setData(List data, String destName) {
		// Keeps the list as given; fetchPrices builds a new list for each load rather than
		// changing this one.
		items = data;
		this.destName = destName;
		notifyDataSetChanged();
	}

	private class TicketViewHolder {
		public TextView nameView;
		public TextView priceView;
		public TextView originalPriceView;
		public TextView ticketIdView;
		public TextView sceneryIdView;
		public ImageView onlinePayIcon;
		public ImageView onSitePayIcon;
		public Button orderButton;
	}
}
