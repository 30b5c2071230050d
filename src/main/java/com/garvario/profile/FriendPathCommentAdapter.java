package com.garvario.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for comments on a friend path. Each item is a HashMap read through the keys pic, comm
 * and commtimelong.
 */
public class FriendPathCommentAdapter extends BaseAdapter {
	
    private Context context;
    protected LayoutInflater inflater;
    private ImageLoader imageLoader;
    protected List items = new ArrayList();
    private FriendPathCommentAdapter.CommentViewHolder holder = null;
	private View currentView = null;
	private String relatedMode;

    public FriendPathCommentAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = imageLoader;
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

    /**
     * Package-visible so OpenFriendPathListener converts map values the same way as the rows do.
     */
    final String toText(Object obj) { return AppUtils.getInstance().toText(obj); }

	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. The holder is kept as the
		// view's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			this.currentView = inflater.inflate(R.layout.friendpathcommlist,
					parent, false);
			this.holder = new CommentViewHolder();
			this.holder.timestamp = ((TextView) this.currentView.findViewById(R.id.timestamp));
			this.holder.comment = ((TextView) this.currentView.findViewById(R.id.moviecomment));
			this.holder.picture = ((RecyclingImageView) this.currentView.findViewById(R.id.talkimg));
			this.currentView.setTag(this.holder);
		} else {
			this.currentView = convertView;
		}
		// holder and currentView are fields that are overwritten on every call. They only reflect
		// the row bound most recently.
		this.holder = (CommentViewHolder) this.currentView.getTag();
		HashMap cinfo = (HashMap) items.get(position);
		// The picture is requested at 70 by 70.
		this.imageLoader.loadImage(toText(cinfo.get("pic")),
				this.holder.picture, 70, 70, true);
		// A "。" is appended to the comment before emoji spans are built.
		this.holder.comment.setText(AppUtils.getInstance()
				.buildEmojiSpannable(GarvarioApp.instance.getApplicationContext(),
						AppUtils.getInstance().toText(cinfo.get("comm")) + "。", 0, 0,
						-18, -18));
		this.holder.timestamp.setText(AppUtils.getInstance().timeAgo(toText(cinfo.get("commtimelong"))));
		// When relatedMode is "N" no listener is set here, so a recycled view keeps any listener
		// it already had. A null mode counts as not "N".
		if(!"N".equals(relatedMode)) {
			this.holder.picture.setOnClickListener(new OpenFriendPathListener(this, cinfo));
		}
		return this.currentView;
	}

	/**
	 * Starts FriendPathActivity with isRelated set to "N" and the author's details.
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
	 */
	final void openFriendPath(String nickname, String fuid, String bgimg, String uicon) {
		Bundle extras = new Bundle();
		Intent faIntent = new Intent();
		extras.putString("isRelated", "N");
		extras.putString("isRelatedName", nickname);
		extras.putString("isRelatedBgimg", bgimg);
		extras.putString("isRelatedId", fuid);
		extras.putString("isRelatedIconimg", uicon);
		faIntent.putExtras(extras);
		faIntent.setClass(context, FriendPathActivity.class);
		faIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(faIntent);
	}

	/**
	 * Keeps the given list itself, then redraws. relatedMode decides whether pictures become
	 * clickable.
	 */
	public void setData(List items, String relatedMode) {
		this.items = items;
		this.relatedMode=relatedMode;
		notifyDataSetChanged();
	}

	private class CommentViewHolder {
		public RecyclingImageView picture;
		public TextView comment;
		public TextView timestamp;

		private CommentViewHolder() {}
	}

}
