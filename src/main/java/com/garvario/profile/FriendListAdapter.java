/*
 * Binds a list of UserInfo friends to rows that show a name, an avatar and a colored status label,
 * reusing row views through a holder kept in the view tag. The label comes from two id lists, or
 * from one flag that marks every row as added. Callers replace the data through the two setters,
 * and each setter triggers a redraw.
 */
package com.garvario.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.UserInfo;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器
 */
public class FriendListAdapter extends BaseAdapter {

	Context context;
	/**
	 * A raw list whose entries getView casts to UserInfo, so any other type fails when its row is
	 * bound.
	 */
	protected List items = new ArrayList();
	protected LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * When true, every row shows the gray added label and the id lists are ignored; only
	 * setItemsWithFlag changes this flag.
	 */
	boolean allAdded = false;

	@SuppressWarnings("unchecked")
	public FriendListAdapter(Context context, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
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
		return position;
	}

	private String loadName(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}

	private class ViewHolder {
		public TextView nameView;
		public TextView statusView;
		public RecyclingImageView imageView;
		public LinearLayout layoutView;
	}

	/**
	 * These are fields rather than locals, but each getView call overwrites both before using
	 * them, so they carry nothing from one call to the next.
	 */
	private ViewHolder holder = null;
	private View currentView = null;

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			currentView = inflater.inflate(R.layout.friendshowsub, parent,
					false);
			holder = new ViewHolder();
			holder.nameView = (TextView) currentView.findViewById(R.id.gname);
			holder.statusView = (TextView) currentView
					.findViewById(R.id.gstatus);
			holder.imageView = (RecyclingImageView) currentView
					.findViewById(R.id.gimg);
			holder.layoutView = (LinearLayout) currentView
					.findViewById(R.id.ll1);
			currentView.setTag(holder);
		} else {
			currentView = convertView;
		}

		// The holder is read back from the tag on both paths, so a recycled row reuses the holder
		// it was inflated with.
		holder = (ViewHolder) currentView.getTag();

		UserInfo item = (UserInfo) items.get(position);

		holder.nameView.setText(loadName(item.getName()));
		
		// Added ids win over pending ones: an id in both lists shows gray 已添加 (added), an id only
		// in the pending list shows green 添加 (add), and any other id shows blue 邀请 (invite).
		if (addedIds.contains(item.getUserId())) {
			holder.statusView.setTextColor(Color.GRAY);
			holder.statusView.setText("已添加");
		} else if (pendingIds.contains(item.getUserId())) {
			holder.statusView.setTextColor(Color.GREEN);
			holder.statusView.setText("添加");
		} else {
			holder.statusView.setTextColor(Color.BLUE);
			holder.statusView.setText("邀请");
		}
		
		if (allAdded) {
			holder.statusView.setTextColor(Color.GRAY);
			holder.statusView.setText("已添加");
		}

		String img = item.getProfileImageUrl();
		// The avatar is requested at 70 by 70; what the final flag means is decided inside
		// ImageLoader.
		imageLoader.loadImage(img, holder.imageView, 70, 70, true);

		// A new listener is built on every bind so that a click acts on this row's current item,
		// not on the item the recycled view first showed.
		holder.layoutView.setOnClickListener(new FriendRequestClickListener2(
				this, item));
		return currentView;

	}

	String keyword;
	/**
	 * Both lists are matched with contains against getUserId, so an entry only matches if it
	 * equals that id's value and type.
	 */
	List pendingIds = new ArrayList();
	List addedIds = new ArrayList();

	/**
	 * Swaps the list and the flag but keeps the current pending and added id lists.
	 */
	public void setItemsWithFlag(List liveItems, boolean allAdded) {
		this.items = liveItems;
		this.allAdded = allAdded;
		notifyDataSetChanged();
	}

	/**
	 * Swaps the list and both id lists but leaves allAdded as it was, so a flag set to true
	 * earlier still hides the id-based labels.
	 */
	public void setItemsWithIds(List liveItems, List pending, List added) {
		this.items = liveItems;
		this.pendingIds = pending;
		this.addedIds = added;
		notifyDataSetChanged();
	}

}
