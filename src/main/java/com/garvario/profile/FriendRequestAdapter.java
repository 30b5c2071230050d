package com.garvario.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.UserInfo;
import com.garvario.util.AppUtils;
import com.garvario.util.TaskManager;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Adapter for incoming friend requests. Rows reuse the friendshowsub layout with a blue "请求"
 * status. Tapping a row opens the accept/reject dialog.
 */
public class FriendRequestAdapter extends BaseAdapter {
	
    /**
     * Package-visible because the dialog listener and result callbacks reach the context through
     * the adapter.
     */
    Context context;
    private ImageLoader imageLoader;
    protected LayoutInflater inflater;
    protected List items = new ArrayList();
    private FriendRequestAdapter.RequestViewHolder holder = null;
	private View currentView = null;
	
	public FriendRequestAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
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
		if (convertView == null) {
			this.currentView = inflater.inflate(
					R.layout.friendshowsub, parent, false);
			this.holder = new RequestViewHolder();
			this.holder.name = ((TextView) this.currentView.findViewById(R.id.gname));
			this.holder.status = ((TextView) this.currentView.findViewById(R.id.gstatus));
			this.holder.avatar = ((ImageView) this.currentView.findViewById(R.id.gimg));
			this.holder.actionArea = ((LinearLayout) this.currentView.findViewById(R.id.ll1));
			this.currentView.setTag(this.holder);
		} else {
			this.currentView = convertView;
		}
		this.holder = (RequestViewHolder) this.currentView.getTag();
		UserInfo friend = (UserInfo) items.get(position);
		
		this.holder.name.setText(toText(friend.getName()));
		this.holder.status.setTextColor(Color.BLUE);
		this.holder.status.setText("请求");
		this.imageLoader.loadImage(friend.getProfileImageUrl(), this.holder.avatar, 70, 70, true);
		// The bind-time position is what FriendRejectCallback later removes by.
		this.holder.actionArea.setOnClickListener(new FriendAddClickListener(this, friend, position));
		return this.currentView;
	}

	/**
	 * The label order must match the indices handled in FriendRequestDialogListener: 0 accepts, 1
	 * rejects.
	 */
	final void showRequestDialog(UserInfo friend, int position) {
		AlertDialog.Builder tdialog = DeviceUtils.createDialogBuilder(context);
		tdialog.setItems(new String[] { "加为好友", "拒绝" }, new FriendRequestDialogListener(this, friend, position));

		tdialog.show();
	}

	/**
	 * Stores the current list size as NEWREQCNT and sends it as reqcnt, together with the stored
	 * NEWPATHCNT and NEWREPLYCNT counts, each 0 if absent. For example, 3 requests send reqcnt
	 * "3".
	 */
	final void reportRequestCount() {
		AppUtils.getInstance().putPrefInt("NEWREQCNT", items.size());
		TaskManager.getInstance().fetchList(
				"http://www.app-host.example/updProfilecnt.html", AppUtils.getInstance()
						.toPairList(
								new BasicNameValuePair("mobid", AppUtils.getInstance().getPrefString("", "")),
								new BasicNameValuePair("msgtype", "FRIENDREQ"),
								new BasicNameValuePair("processtype", ""), new BasicNameValuePair("reqcnt", String
										.valueOf(items.size())), new BasicNameValuePair("pathcnt", String
										.valueOf(AppUtils.getInstance().getPrefInt("NEWPATHCNT", 0))),
								new BasicNameValuePair("replycnt", String.valueOf(AppUtils.getInstance().getPrefInt(
										"NEWREPLYCNT", 0)))), null, new EmptyResultCallback(this));
	}

	/**
	 * Every new list reports its size at once, so an empty list reports 0.
	 */
	public void setData(List items) {
		this.items = items;
		reportRequestCount();
        notifyDataSetChanged();
	}

	private class RequestViewHolder {
		public TextView name;
		public TextView status;
		public ImageView avatar;
		public LinearLayout actionArea;

		private RequestViewHolder() {}
	}
}
