/*
 * Binds a list of comment records, each a HashMap read by keys such as "description", "title",
 * "rank", "time" and "imglink", to rows built from the comment_sub layout. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag. It loads the thumbnail through the shared
 * ImageLoader and uses the record's title and rank to decide which of the title, rating bar and
 * timestamp are shown. setItems swaps in a new list and triggers a redraw.
 */
package com.garvario.life;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvario.base.MyTextView;
import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.ImageLoader;
import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Holder and row for the call in progress only; getView overwrites both each time, so between
	 * calls they refer to the last row bound.
	 */
	private ViewHolder holder = null;
	private View itemView = null;
	private HashMap currentItem = null;
	protected LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader = null;
	protected List items = new ArrayList();

	public CommentAdapter(Context context,ImageLoader loader) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.imageLoader = loader;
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

	private String toText(Object input) {
		return AppUtils.getInstance().toText(input);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Lookups run only for freshly inflated rows; a recycled convertView already carries its
		// ViewHolder tag from an earlier pass.
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.comment_sub, parent, false);

			holder = new ViewHolder();
			holder.commentView = (MyTextView) itemView
					.findViewById(R.id.moviecomment);
			holder.titleView = (MyTextView) itemView
					.findViewById(R.id.movietitle);
			holder.talkImageView = (RecyclingImageView) itemView
					.findViewById(R.id.talkimg);
			holder.ratingBar = (RatingBar) itemView.findViewById(R.id.flower);
			holder.timeView = (TextView) itemView.findViewById(R.id.timestamp);
			itemView.setTag(holder);
		} else {
			itemView = convertView;
		}

		holder = (ViewHolder) itemView.getTag();

		currentItem = (HashMap) items.get(position);
		String link = toText(currentItem.get("imglink"));

		// An empty link clears the image, so a recycled row does not keep the previous record's
		// picture.
		if(!AppUtils.getInstance().toText(link).equals(""))
			imageLoader.loadImage(link, holder.talkImageView,64 , 64, true);
		else
			holder.talkImageView.setImageDrawable(null);
		
		holder.commentView.setText(toText(currentItem.get("description")));

		// Three cases: a non-empty title shows only the title; a rank of "-1" hides all three
		// views; any other rank shows the rating and the time.
		if (!"".equals(toText(currentItem.get("title")))) {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.ratingBar.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
		}
		else if("-1".equals(toText(currentItem.get("rank")))){
			holder.titleView.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
		}else {
			holder.titleView.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.VISIBLE);
		}

		// Texts and rating are written in every case, even into hidden views, so whichever view is
		// shown holds this record's values.
		holder.titleView.setText(toText(currentItem.get("title")));
		holder.timeView.setText(toText(currentItem.get("time")));
		float rank = AppUtils.getInstance().toFloat(currentItem.get("rank"));
		holder.ratingBar.setRating(rank);

		return itemView;
	}

	/**
	 * 列表的数据更新就是使用这里的
	 * 
	 * @param items
	 */
	public void setItems(List items) {
		// Stores the caller's list itself, then asks the list view to redraw from it.
		this.items = items;
		this.notifyDataSetChanged();
	}

	private class ViewHolder {
		public MyTextView commentView;
		public MyTextView titleView;
		public RecyclingImageView talkImageView;
		public TextView timeView;
		public RatingBar ratingBar;
	}

}
