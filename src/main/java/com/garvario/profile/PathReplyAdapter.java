/*
 * List adapter that renders reply rows, each a HashMap, into a recycled row layout with two
 * avatars, emoji-aware text and relative times. getView inflates a row and its ReplyViewHolder
 * only when no recycled view is given, then binds the row's map and attaches a
 * ProfileClickListener to the comment area. setItems swaps the backing list and triggers a redraw.
 * openPathComment copies a row's event fields into a Bundle to start FriendPathCommActivity.
 */
package com.garvario.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.ImageResources;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PathReplyAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	private Context context;
	/**
	 * Holder and current view are fields shared between getView calls. Each call overwrites both
	 * before using them, so they carry nothing from one row to the next.
	 */
	private ReplyViewHolder holder = null;
	/**
	 * Raw list of HashMap rows: getCount and getItem read it directly, and getItemId is just the
	 * position.
	 */
	protected List items = new ArrayList();
	private View currentView = null;

	public PathReplyAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Routes every map value through AppUtils.toText before it is shown or bundled.
	 */
	private String toText(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view and holder are built only when Android supplies no recycled view. The holder
		// is stored as the view's tag, so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			this.currentView = this.inflater.inflate(
					R.layout.pathreply_list_sub, parent, false);
			this.holder = new ReplyViewHolder();
			this.holder.avatarView = ((ImageView) this.currentView
					.findViewById(R.id.talkimg));
			this.holder.contentView = ((TextView) this.currentView
					.findViewById(R.id.moviecomment));
			this.holder.descView = ((TextView) this.currentView
					.findViewById(R.id.eventdesc));
			this.holder.descTimeView = ((TextView) this.currentView
					.findViewById(R.id.eventdesctime));
			this.holder.friendAvatarView = ((ImageView) this.currentView
					.findViewById(R.id.imgfriend));
			this.holder.timeView = ((TextView) this.currentView
					.findViewById(R.id.utime));
			this.holder.commentLayout = ((LinearLayout) this.currentView.findViewById(R.id.llcomm));
			this.currentView.setTag(this.holder);
		} else {
			this.currentView = convertView;
		}
		// Re-reading the tag makes the holder match the view in use, whether it was just inflated
		// or recycled from another row.
		this.holder = ((ReplyViewHolder) this.currentView.getTag());

		HashMap item = (HashMap) this.items.get(position);
		// The reply avatar is requested at 70 by 70 and the friend avatar at 60 by 60, both
		// showing the shared loading bitmap until the image arrives.
		com.garvario.util.ImageLoader.getInstance().display(
				toText(item.get("replypic")), this.holder.avatarView,
				ImageResources.loadingBitmap, 70, 70, 0.0F);
		com.garvario.util.ImageLoader.getInstance().display(
				toText(item.get("lpic")), this.holder.friendAvatarView,
				ImageResources.loadingBitmap, 60, 60, 0.0F);
		this.holder.contentView.setText(buildSpannable(item.get(
				"replycomm")));
		// When eventdesc converts to an empty string, the fixed "我的足迹" label is quoted instead, so
		// the line always names something being replied to.
		this.holder.descView.setText(buildSpannable("回复\" "
				+ ("".equals(toText(item.get("eventdesc")))?"我的足迹":toText(item.get("eventdesc")))
				+ " \""));
		// Both time views show relative ages that timeAgo computes from the long timestamps stored
		// in eventtimelong and replycommtimelong.
		this.holder.descTimeView.setText(AppUtils.getInstance().timeAgo(
				toText(item.get("eventtimelong"))));
		this.holder.timeView.setText(AppUtils.getInstance().timeAgo(
				toText(item.get("replycommtimelong"))));
		this.holder.commentLayout
				.setOnClickListener(new ProfileClickListener(this, item));

		return this.currentView;
	}

	/**
	 * Builds emoji-aware text using the application context rather than the adapter's context,
	 * after converting the source to a String.
	 */
	private SpannableString buildSpannable(Object source) {
		return AppUtils.getInstance().buildEmojiSpannable(
				GarvarioApp.instance.getApplicationContext(),
				AppUtils.getInstance().toText(source), 0, 0, -18, -18);
	}

	/**
	 * Copies ten event fields from the row map into string extras, so the receiving activity works
	 * from the Bundle alone; each value passes through toText first.
	 */
	void openPathComment(HashMap map) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		bundle.putString("iconimg", toText(map.get("lpic")));
		bundle.putString("imgpath", toText(map.get("eventmimg")));
		bundle.putString("eventuid", toText(map.get("uid")));
		bundle.putString("eventid", toText(map.get("eventid")));
		bundle.putString("eventdesc", toText(map.get("eventdesc")));
		bundle.putString("eventtime", toText(map.get("eventtimelong")));
		bundle.putString("eventtype", toText(map.get("eventtype")));
		bundle.putString("xpos", toText(map.get("xpos")));
		bundle.putString("ypos", toText(map.get("ypos")));
		bundle.putString("pathid", toText(map.get("pathid")));
		intent.putExtras(bundle);
		intent.setClass(this.context, FriendPathCommActivity.class);
		// NEW_TASK lets the start succeed when the stored context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	private class ReplyViewHolder {
		public TextView contentView;
		public TextView descView;
		public TextView descTimeView;
		public TextView timeView;
		public ImageView avatarView;
		public ImageView friendAvatarView;
		public LinearLayout commentLayout;

		private ReplyViewHolder() {
		}
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list appear on the next redraw.
	 */
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
