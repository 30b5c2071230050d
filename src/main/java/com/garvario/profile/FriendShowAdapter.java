package com.garvario.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.model.UserInfo;
import com.garvario.util.AppUtils;
import com.garvario.util.ImageLoader;
import com.garvario.util.ImageResources;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for friends that can be added. Each item is a UserInfo, and every row shows a green "添加"
 * status.
 */
public class FriendShowAdapter extends BaseAdapter {
    Context context;
    protected LayoutInflater inflater;
    protected List items = new ArrayList();
    private FriendShowAdapter.FriendViewHolder holder = null;
	private View currentView = null;
	
	public FriendShowAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private String toText(Object obj) { return AppUtils.getInstance().toText(obj); }

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. The holder is kept as the
		// view's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			this.currentView = inflater.inflate(
					R.layout.friendshowsub, parent, false);
			this.holder = new FriendViewHolder();
			this.holder.name = ((TextView) this.currentView.findViewById(R.id.gname));
			this.holder.status = ((TextView) this.currentView.findViewById(R.id.gstatus));
			this.holder.avatar = ((ImageView) this.currentView.findViewById(R.id.gimg));
			this.holder.actionArea = ((LinearLayout) this.currentView.findViewById(R.id.ll1));
			this.currentView.setTag(this.holder);
		} else {
			this.currentView = convertView;
		}
		this.holder = (FriendViewHolder) this.currentView.getTag();
		UserInfo friend = (UserInfo) items.get(position);
		this.holder.name.setText(toText(friend.getName()));
		this.holder.status.setTextColor(Color.GREEN);
		this.holder.status.setText("添加");
		// The avatar is shown at 70 by 70 with loadingBitmap as the placeholder.
		ImageLoader.getInstance().display(friend.getProfileImageUrl(), this.holder.avatar, ImageResources.loadingBitmap, 70, 70, 0.0f);
		// A new listener is set on every bind, so a recycled row acts on the friend it currently
		// shows.
		this.holder.actionArea.setOnClickListener(new FriendRequestClickListener(this, friend));
		return this.currentView;
	}

	/**
	 * Keeps the given list itself rather than a copy, then redraws.
	 */
	public void setData(List items) {
		this.items = items;
        notifyDataSetChanged();
	}

	private class FriendViewHolder {
		public TextView name;
		public TextView status;
		public ImageView avatar;
		public LinearLayout actionArea;

		private FriendViewHolder() {}
	}
}
