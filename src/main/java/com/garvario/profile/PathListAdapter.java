/*
 * Feeds a timeline list in which each item is a HashMap of string keys. getView draws each item in
 * one of two layouts: a text-only comment row when "eventmimg" is empty, or an image row
 * otherwise, with up to three reply rows under either. Images load through the ImageLoader given
 * to the constructor, and text goes through AppUtils.toText and an emoji span builder. Click
 * listeners built in getView receive this adapter and the row's map, and call back into the
 * package methods that open other screens or a choice dialog. The list is empty until setItems
 * supplies the data and the two flags that change click behavior.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvario.base.RecyclingImageView;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.imagecache.ImageLoader;
import com.garvario.model.SocialManager;
import com.garvario.model.SocialManager.ShareType;
import com.garvario.util.AppUtils;
import com.garvario.util.BitmapUtils;
import com.garvario.util.GarvarioApp;
import com.tools.garvario.ImageShowActivity;
import com.tools.garvario.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PathListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	Context context;
	/**
	 * These hold scratch state for one getView call: the icon resource and the text appended after
	 * the time. Both are reset at the start of each row, so one row's event type never carries
	 * into the next.
	 */
	private int iconRes = 0;
	private String suffix = "";
	/**
	 * Compared with "N": that value stops getView from giving the avatar a click listener. The
	 * flag is also passed on to the detail screen as "isRelated".
	 */
	private String relatedFlag = "";
	/**
	 * The constructor sets this to go from 0.2 to 0.7 alpha in zero time with fill-after, so the
	 * layout it runs on shows at once at 0.7 alpha and stays there.
	 */
	private AlphaAnimation fadeAnimation = null;

	/**
	 * Each getView call sets these to the row it draws; they carry nothing from one call to the
	 * next.
	 */
	private PathItemHolder holder = null;
	private View currentView = null;
	/**
	 * Raw list: getView casts each element to HashMap<String, Object>, so any other element type
	 * fails with ClassCastException.
	 */
	protected List items = new ArrayList();
	/**
	 * When true, handleClick skips the title/comment dialog and goes straight to the detail
	 * screen.
	 */
	private boolean disableComment;
	/**
	 * Loads every image in a row; getView calls it on each row.
	 */
	private ImageLoader owner=null;
	
	public PathListAdapter(Context context, ImageLoader owner) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		fadeAnimation = new AlphaAnimation(0.2f, 0.7f);
		fadeAnimation.setDuration(0);
		fadeAnimation.setFillAfter(true);
		this.owner=owner;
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
		// The position doubles as the id, so an item's id changes when setItems changes its
		// position.
		return position;
	}

	/**
	 * Every map value read in this adapter goes through AppUtils.toText, and every emptiness check
	 * compares its result with the empty string.
	 */
	String toText(Object val){
		return AppUtils.getInstance().toText(val);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are inflated and looked up only when the list supplies no recycled row. The holder
		// stored as the tag spares the findViewById calls when the row is reused.
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.path_list_sub, parent,
					false);
			holder = new PathItemHolder();
			holder.commentLayout = (LinearLayout) currentView
					.findViewById(R.id.ull_4);
			holder.imageLayout = (LinearLayout) currentView
					.findViewById(R.id.ull_5);
			holder.textLayout = (RelativeLayout)currentView
					.findViewById(R.id.ull_6);
			
			holder.test1Layout=(LinearLayout)currentView
					.findViewById(R.id.test1);
			holder.test2Layout = (LinearLayout) currentView
					.findViewById(R.id.test2);
			holder.test3Layout = (LinearLayout) currentView
					.findViewById(R.id.test3);
			holder.test4Layout = (LinearLayout) currentView
					.findViewById(R.id.test4);

			holder.test5Layout = (LinearLayout) currentView
					.findViewById(R.id.test5);
			holder.test6Layout = (LinearLayout) currentView
					.findViewById(R.id.test6);
			holder.test7Layout = (LinearLayout) currentView
					.findViewById(R.id.test7);
			
			holder.userName = (TextView) currentView.findViewById(R.id.uname);
			holder.userComment = (TextView) currentView.findViewById(R.id.ucomm);
			
			holder.alphaLayout=(LinearLayout)currentView.findViewById(R.id.alpha1);
			holder.replyText = (TextView) currentView.findViewById(R.id.imgreplay);
			holder.rating = (RatingBar) currentView.findViewById(R.id.frate);
			holder.time = (TextView) currentView.findViewById(R.id.utime);
			holder.friendImage = (RecyclingImageView) currentView
					.findViewById(R.id.friendimg);
			holder.friendThumb = (RecyclingImageView) currentView
					.findViewById(R.id.friendimgtt);			
			holder.pathImage = (RecyclingImageView) currentView
					.findViewById(R.id.pathimg);
			holder.imageComment = (TextView) currentView
					.findViewById(R.id.imgcomm);
			holder.imageTime = (TextView) currentView
					.findViewById(R.id.imgtime);
			
			holder.imageComment2 = (TextView) currentView
					.findViewById(R.id.imgcomm2);
			holder.imageTime2 = (TextView) currentView
					.findViewById(R.id.imgtime2);
			holder.imageComment3 = (TextView) currentView
					.findViewById(R.id.imgcomm3);
			holder.imageTime3 = (TextView) currentView
					.findViewById(R.id.imgtime3);
			holder.imageComment4 = (TextView) currentView
					.findViewById(R.id.imgcomm4);
			holder.imageTime4 = (TextView) currentView
					.findViewById(R.id.imgtime4);
			
			
			holder.imageComment5 = (TextView) currentView
					.findViewById(R.id.imgcomm5);
			holder.imageTime5 = (TextView) currentView
					.findViewById(R.id.imgtime5);
			holder.imageComment6 = (TextView) currentView
					.findViewById(R.id.imgcomm6);
			holder.imageTime6 = (TextView) currentView
					.findViewById(R.id.imgtime6);
			holder.imageComment7 = (TextView) currentView
					.findViewById(R.id.imgcomm7);
			holder.imageTime7 = (TextView) currentView
					.findViewById(R.id.imgtime7);			
			
			holder.imageFriend = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg);
			holder.imageFriend2 = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg2);
			holder.imageFriend3 = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg3);
			holder.imageFriend4 = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg4);
			
			holder.imageFriend5 = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg5);
			holder.imageFriend6 = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg6);
			holder.imageFriend7 = (RecyclingImageView) currentView
					.findViewById(R.id.imgfriendimg7);		
			holder.timelineDot = (RecyclingImageView) currentView
					.findViewById(R.id.timeline_dot);
			
			currentView.setTag(holder);
		} else {
			currentView = convertView;

		}

		// The tag is read back in both branches, so a recycled row must carry a PathItemHolder tag
		// from this adapter.
		holder = (PathItemHolder) currentView.getTag();

		HashMap<String, Object> json = (HashMap<String, Object>) items
				.get(position);
		// The avatar loads at 70 by 70 before the layout branch, so both layouts get it.
		owner.loadImage(toText(json.get("lpic")),
				holder.friendImage, 70, 70, true);

		iconRes = 0;
		suffix = "";

		// Runs the fixed 0.7 alpha on every row, new or recycled.
		holder.alphaLayout.startAnimation(fadeAnimation);
		
		// The event type picks the timeline icon and the suffix. A movie with eventtitle "X" gets
		// the suffix " - 电影<X>". A place gets " - 在" plus what substringAfter returns for the
		// address and "省". Books and music get an icon and no suffix, and any other type keeps
		// iconRes 0.
		if (toText(json.get("eventtype")).equals(
				SocialManager.getInstance().shareTypeName(ShareType.MOVIE))) {
			iconRes = R.drawable.activity_color_icn_movies;
			suffix = ("".equals(toText(json.get("eventtitle"))) ? ""
					: (" - 电影<" + toText(json.get("eventtitle")) + ">"));
		} else if (toText(json.get("eventtype")).equals(
				SocialManager.getInstance().shareTypeName(ShareType.BOOK))) {
			iconRes = R.drawable.activity_color_icn_books;
		} else if (toText(json.get("eventtype")).equals(
				SocialManager.getInstance().shareTypeName(ShareType.POS))) {
			iconRes = R.drawable.activity_color_icn_place;
			suffix = ("".equals(toText(json.get("eventaddr"))) ? ""
					: " - 在" + com.garvario.util.AppUtils.getInstance().substringAfter(
							toText(json.get("eventaddr")), "省"));
		} else if (toText(json.get("eventtype")).equals(
				SocialManager.getInstance().shareTypeName(ShareType.MUSIC))) {
			iconRes = R.drawable.activity_color_icn_music;
		}

		// Typed events get their icon scaled to 30 by 30; all others get the plain timeline_dot
		// drawable as decoded.
		if (iconRes > 0) {
			holder.timelineDot.setImageBitmap(BitmapUtils.getInstance().scale(BitmapUtils
							.decodeResource(iconRes), 30, 30));
		} else {
			holder.timelineDot.setImageBitmap(BitmapUtils
					.decodeResource(R.drawable.timeline_dot));
		}

		// The rating bar is hidden on every row; the text-only branch still sets its value.
		holder.rating.setVisibility(View.GONE);

		// The avatar gets a new PathItemClickListener only when relatedFlag is not "N".
		if(!"N".equals(relatedFlag)){
			holder.friendImage.setOnClickListener(new PathItemClickListener(this, json));
		}
		
		// All seven reply and description rows start hidden, because recycled views keep the
		// visibility their previous item left. The branches below reopen only the rows this item
		// fills.
		holder.test1Layout.setVisibility(View.GONE);
		holder.test2Layout.setVisibility(View.GONE);
		holder.test3Layout.setVisibility(View.GONE);
		holder.test4Layout.setVisibility(View.GONE);
		
		holder.test5Layout.setVisibility(View.GONE);
		holder.test6Layout.setVisibility(View.GONE);
		holder.test7Layout.setVisibility(View.GONE);
		
		// Text-only row: with no event image, the comment layout shows the nickname, the
		// description with "。" appended, the time ago plus the suffix, and replies in rows 5 to 7.
		if ("".equals(toText(json.get("eventmimg")))) {
			holder.commentLayout.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.textLayout.setVisibility(View.GONE);
			holder.userName.setText(toText(json.get("nickname")));
			holder.userComment
					.setText(toSpannable(toText(json.get("eventdesc"))
							+ "。"));
			holder.rating.setRating(AppUtils.getInstance().toFloat(json
					.get("eventrate")));

			holder.time.setText(AppUtils.getInstance().timeAgo(toText(json.get("eventtimelong")))+ suffix);

			// Each of the three replies (fir, sec, third) shows only when its comment text is
			// non-empty. Each has its own 60 by 60 avatar and a time-ago label.
			if(!"".equals(toText(json.get("fircomm")))){
				holder.test5Layout.setVisibility(View.VISIBLE);
				owner.loadImage(toText(json.get("firpic")), holder.imageFriend5, 60, 60, true);
				holder.imageComment5
						.setText(toSpannable(json.get("fircomm")
								+ "。"));
				holder.imageTime5.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("fircommtimelong"))));
			}
			if(!"".equals(toText(json.get("seccomm")))){
				holder.test6Layout.setVisibility(View.VISIBLE);
				
			
				owner.loadImage(toText(json.get("secpic")), holder.imageFriend6, 60, 60, true);
				holder.imageComment6
						.setText(toSpannable(json.get("seccomm")
								+ "。"));
				holder.imageTime6.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("seccommtimelong"))));
			}
			if(!"".equals(toText(json.get("thirdcomm")))){
				holder.test7Layout.setVisibility(View.VISIBLE);
				
				
				owner.loadImage(toText(json.get("thirdpic")), holder.imageFriend7, 60, 60, true);
				holder.imageComment7
						.setText(toSpannable(json.get("thirdcomm")
								+ "。"));
				holder.imageTime7.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("thirdcommtimelong"))));
			}
			// Tapping the comment area hands this row's map to PathReplyClickListener.
			holder.commentLayout.setOnClickListener(new PathReplyClickListener(this, json));
		} else {
			// Image row: the event image fills imageLayout, and the description and replies use
			// rows 1 to 4.
			holder.commentLayout.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			// The text block shows when eventdesc, fircomm or seccomm has text; thirdcomm alone
			// leaves it hidden.
			if ("".equals(toText(json.get("eventdesc")))&&"".equals(toText(json.get("fircomm")))&&"".equals(toText(json.get("seccomm")))) {
				holder.textLayout.setVisibility(View.GONE);
			} else {
				holder.textLayout.setVisibility(View.VISIBLE);
			}

			// Row 1 holds the description. Its text is set even when empty, but then the row stays
			// hidden.
			if ("".equals(toText(json.get("eventdesc")))){
				holder.test1Layout.setVisibility(View.GONE);
			}else{
				holder.test1Layout.setVisibility(LinearLayout.VISIBLE);
			}
			holder.imageComment.setText(toSpannable(toText(json.get("eventdesc"))
					+ "。"));

			holder.imageTime.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("eventtimelong"))) + suffix);

			// In this layout the same avatar URL also fills imageFriend and friendThumb.
			owner.loadImage(toText(json.get("lpic")), holder.imageFriend, 70, 70, true);

			owner.loadImage(toText(json.get("lpic")), holder.friendThumb, 70, 70, true);
			
			// The event image is requested at screen width plus 5 by a third of screen height,
			// using the static sizes held on GarvarioApp.
			owner.loadImage(toText(json.get("eventmimg")), holder.pathImage, GarvarioApp.screenWidth+5, GarvarioApp.screenHeight/3, true);
			
			
			// Replies go in rows 2 to 4, using the same non-empty rule as the text-only layout.
			if(!"".equals(toText(json.get("fircomm")))){
				holder.test2Layout.setVisibility(View.VISIBLE);
				owner.loadImage(toText(json.get("firpic")), holder.imageFriend2, 60, 60, true);
				holder.imageComment2
						.setText(toSpannable(json.get("fircomm")
								+ "。"));
				holder.imageTime2.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("fircommtimelong"))));
			}
			if(!"".equals(toText(json.get("seccomm")))){
				holder.test3Layout.setVisibility(View.VISIBLE);
				
			
				owner.loadImage(toText(json.get("secpic")), holder.imageFriend3, 60, 60, true);
				holder.imageComment3
						.setText(toSpannable(json.get("seccomm")
								+ "。"));
				holder.imageTime3.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("seccommtimelong"))));
			}
			if(!"".equals(toText(json.get("thirdcomm")))){
				holder.test4Layout.setVisibility(View.VISIBLE);
				
				
				owner.loadImage(toText(json.get("thirdpic")), holder.imageFriend4, 60, 60, true);
				holder.imageComment4
						.setText(toSpannable(json.get("thirdcomm")
								+ "。"));
				holder.imageTime4.setText(com.garvario.util.AppUtils.getInstance().timeAgo(toText(json.get("thirdcommtimelong"))));
			}
			
			// Listeners are set only in this branch, one class per view: thumbnail, text block,
			// reply text and main image. Each gets this adapter and the row's map.
			holder.friendThumb.setOnClickListener(new PathDetailClickListener(this, json));
			holder.textLayout.setOnClickListener(new PathShareClickListener(this, json));
			holder.replyText.setOnClickListener(new PathDeleteClickListener(this, json));
			holder.pathImage.setOnClickListener(new PathCommentClickListener(this, json));
		}

		return currentView;
	}

	/**
	 * Turns any value into text and builds an emoji-aware span from it, using the application
	 * context from GarvarioApp.instance rather than the adapter's context.
	 */
	private SpannableString toSpannable(Object desc){
		return AppUtils.getInstance().buildEmojiSpannable(GarvarioApp.instance.getApplicationContext(),
				AppUtils.getInstance().toText(desc), 0, 0, -18, -18);
	}

	
	
	/**
	 * Opens FriendPathActivity for another user's timeline. It passes "isRelated" as "N", plus the
	 * tag, id and both images under the other "isRelated..." keys.
	 */
	final void openFriendPath(String eventTag, String para, String bgimg,
			String iconimg) {
		Bundle b = new Bundle();
		Intent i = new Intent();
		b.putString("isRelated", "N");
		b.putString("isRelatedName", eventTag);
		b.putString("isRelatedId", para);
		b.putString("isRelatedBgimg", bgimg);
		b.putString("isRelatedIconimg", iconimg);
		i.putExtras(b);
		i.setClass(context, FriendPathActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity;
		// the other launch methods add it too.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * An item with eventtitle "X" and comments enabled shows a dialog offering "X" and "评论", and
	 * its "eventpara" goes to the dialog listener. The same item with disableComment true, or any
	 * item with an empty title, opens FriendPathCommActivity directly.
	 */
	void handleClick(HashMap<String, Object> hj) {
		if (!"".equals(toText(hj.get("eventtitle"))) && !disableComment) {
			String eventTag = toText(hj.get("eventtitle"));
			String[] strArray = new String[2];
			strArray[0] = eventTag;
			strArray[1] = "评论";
			showChoiceDialog(toText(hj.get("eventpara")), strArray, hj);
		} else {
			openEventDetail(hj);
		}
	}

	/**
	 * Opens ImageShowActivity with the row's event image URL under "imgpath".
	 */
	void openImage(HashMap<String, Object> hj) {
		Bundle b = new Bundle();
		Intent i = new Intent();
		b.putString("imgpath", toText(hj.get("eventmimg")));
		i.putExtras(b);
		i.setClass(context, ImageShowActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Copies the row's fields into extras for FriendPathCommActivity. The user id goes under both
	 * "eventuid" and "uid", "eventtime" takes the eventtimelong value, and "isRelated" carries the
	 * current relatedFlag.
	 */
	final void openEventDetail(HashMap<String, Object> hj) {
		Bundle b = new Bundle();
		Intent i = new Intent();
		b.putString("iconimg", toText(hj.get("lpic")));
		b.putString("imgpath", toText(hj.get("eventmimg")));
		b.putString("eventuid", toText(hj.get("uid")));
		b.putString("eventid", toText(hj.get("eventid")));
		b.putString("eventdesc", toText(hj.get("eventdesc")));
		b.putString("eventtime", toText(hj.get("eventtimelong")));
		b.putString("eventtype", toText(hj.get("eventtype")));
		b.putString("xpos", toText(hj.get("xpos")));
		b.putString("ypos", toText(hj.get("ypos")));
		b.putString("pathid", toText(hj.get("pathid")));
		b.putString("bgimg", toText(hj.get("bgimg")));
		b.putString("nickname", toText(hj.get("nickname")));
		b.putString("uid", toText(hj.get("uid")));
		b.putString("isRelated", relatedFlag);
		i.putExtras(b);
		i.setClass(context, FriendPathCommActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * The dialog comes from DeviceUtils. The chosen index goes to PathItemDialogListener together
	 * with passUrl and the row map.
	 */
	private void showChoiceDialog(String passUrl, String[] strArray,
			HashMap<String, Object> hj) {

		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(context);
		builder.setItems(strArray, new PathItemDialogListener(this, passUrl, hj));
		builder.show();
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show on the next redraw.
	 * The flags apply to the rows that notifyDataSetChanged then redraws.
	 */
	public void setItems(List news, String relatedFlag, boolean disableComment) {
		this.items = news;
		this.disableComment=disableComment;
		this.relatedFlag = relatedFlag;
		notifyDataSetChanged();
	}

	/**
	 * Child views of one inflated row, found once and kept as its tag. The numbered fields pair up
	 * by number: test5Layout goes with imageFriend5, imageComment5 and imageTime5, and test1Layout
	 * goes with the unnumbered imageComment and imageTime.
	 */
	private class PathItemHolder {
		public RecyclingImageView friendImage;
		public RecyclingImageView friendThumb;
		public RecyclingImageView timelineDot;
		public TextView userName;
		public TextView userComment;
		public RatingBar rating;
		public TextView time;
		public RecyclingImageView pathImage;
		public TextView imageComment;
		public TextView imageTime;
		public TextView replyText;
		public RecyclingImageView imageFriend;
		public TextView imageComment2;
		public TextView imageTime2;
		public TextView imageComment3;
		public TextView imageTime3;
		public TextView imageComment4;
		public TextView imageTime4;
		public RecyclingImageView imageFriend2;
		public RecyclingImageView imageFriend3;
		public RecyclingImageView imageFriend4;
		
		public TextView imageComment5;
		public TextView imageTime5;
		public TextView imageComment6;
		public TextView imageTime6;
		public TextView imageComment7;
		public TextView imageTime7;
		public RecyclingImageView imageFriend5;
		public RecyclingImageView imageFriend6;
		public RecyclingImageView imageFriend7;
		
		public LinearLayout alphaLayout;
		public LinearLayout imageLayout;
		public LinearLayout commentLayout;
		
		public RelativeLayout textLayout;
		
		public LinearLayout test1Layout;
		public LinearLayout test2Layout;
		public LinearLayout test3Layout;
		public LinearLayout test4Layout;
		
		public LinearLayout test5Layout;
		public LinearLayout test6Layout;
		public LinearLayout test7Layout;
	}
}
