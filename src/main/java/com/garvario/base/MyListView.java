/*
 * List view with a pull-to-refresh header. The header is measured once and hidden with a negative
 * top padding equal to its height. While a refresh listener is set, touch events drive a small
 * state machine (DONE, PULL_To_REFRESH, RELEASE_To_REFRESH, REFRESHING). Dragging down from the
 * top reveals the header at one third of the finger's travel. Releasing past the header height
 * calls onRefresh. The caller ends a refresh with refreshComplete, which can also store the time
 * of the last update in preferences. updateHeader turns each state into arrow, progress bar and
 * text changes.
 */
package com.garvario.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvario.util.AppUtils;
import com.tools.garvario.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {

		public void onRefresh();
	}

	/**
	 * These states are held in the state field. Touch handling moves between them, and
	 * updateHeader renders them.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Set when the pull passes the release threshold. updateHeader then flips the arrow back down
	 * if the user pulls back under the threshold.
	 */
	private boolean pulled;
	private int headerWidth;
	private int headerHeight;
	
	private int startY;//点击时候的Y的位置
	private int firstVisibleItem;//第一个可见的ITEM的位置
	private int state; //状态
	
	private LayoutInflater inflater;//这个是用来装载LISTVIEW头部的LAYOUT

	private LinearLayout headerView; //listview的头部
	private TextView tipsView;//提示信息
	private TextView lastUpdatedView;  //上次拉动的时间
	private ImageView arrowView;//箭头
	private ProgressBar progressView;//载入时候显示的BAR
	private RotateAnimation flipUpAnim; //动画效果（箭头由下变上）
	private RotateAnimation flipDownAnim;//动画效果（箭头由上变下）

	private final String tag = "listview";
	private boolean refreshEnabled; //允许刷新
	private boolean touchStarted;//是否已记录下拉起点
	private OnRefreshListener refreshListener; //刷新监听

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context); //初始化头部
	}
	
	public MyListView(Context context) {
		super(context);
		initHeader(context);
		
	}
	public void  setFirstVisibleItem(int firstV){
		this.firstVisibleItem=firstV;
		
	}
	private void initHeader(Context context) {
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.headtest, null);

		arrowView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		arrowView.setMinimumWidth(70);
		arrowView.setMinimumHeight(50);
		progressView = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		tipsView = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
	
		
		lastUpdatedView=(TextView)headerView.findViewById(R.id.head_lastUpdatedTextView);
		
		
	

		// The header must be measured by hand because it is not laid out yet, and its height
		// decides both the hidden padding and the release threshold.
		measureHeader(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// The header is added as a non-selectable header, so it always sits at position 0, above
		// the adapter's items.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this);

		// The arrow rotates 180 degrees about its centre. With fillAfter, it stays rotated after
		// the animation ends.
		flipUpAnim = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnim.setInterpolator(new LinearInterpolator());
		flipUpAnim.setDuration(250);
		flipUpAnim.setFillAfter(true);

		flipDownAnim = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnim.setInterpolator(new LinearInterpolator());
		flipDownAnim.setDuration(200);
		flipDownAnim.setFillAfter(true);

		// Pulling stays off until setOnRefreshListener is called.
		state = DONE;
		refreshEnabled = false;
	}



	/**
	 * The first visible position is tracked so a pull only begins when the list is scrolled to the
	 * top.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	this.firstVisibleItem = firstVisibleItem;


	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	
	}

	/**
	 * Whatever the state, the event is still passed to ListView, so normal scrolling and clicks
	 * keep working.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshEnabled) {
			switch (event.getAction()) {
			// The pull origin is recorded only when the top row is visible.
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0 && !touchStarted) {
					touchStarted = true;
					startY = (int) event.getY();

				}
				break;
			// Releasing before the threshold snaps the header shut. Releasing past it starts the
			// refresh and notifies the listener. The touch bookkeeping is always cleared.
			case MotionEvent.ACTION_UP:
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeader();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						updateHeader();
						notifyRefresh();
					}
				}
				touchStarted = false;
				pulled = false;
				break;
			// If the drag began lower in the list, the origin is taken at the first move event
			// that sees position 0.
			case MotionEvent.ACTION_MOVE: {
				int moveY = (int) event.getY();
				if (touchStarted == false && firstVisibleItem == 0) {
					touchStarted = true;
					startY = moveY;

				}
				if (state != REFRESHING && touchStarted && state != LOADING) {
					// setSelection(0) keeps the list pinned to the top while the header is being
					// dragged.
					if (state == RELEASE_To_REFRESH) {
						setSelection(0);
						// Offsets are divided by 3 for a resisting feel. With headerHeight 60, a
						// pull of 150 px gives 50 (below 60), so the state drops back to
						// PULL_To_REFRESH; a pull of 180 px or more gives 60 and stays ready to
						// release.
						if ((moveY-startY)/3 < headerHeight && moveY - startY > 0) {
							state = PULL_To_REFRESH;
							updateHeader();
						} else if (moveY - startY <= 0) {// 返回顶部
							state = DONE;
							updateHeader();
						}

					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);

						if ((moveY -startY)/3 >= headerHeight) {
							state = RELEASE_To_REFRESH;
							pulled = true;
							updateHeader();
						} else if (moveY - startY <= 0) {// 返回顶部
							state = DONE;
							updateHeader();
						}
						

					}
					
					// A downward drag from rest starts the pull; the checks above then see the new
					// state at the next move event.
					if (state == DONE && moveY - startY > 0) {
						state = PULL_To_REFRESH;
						updateHeader();
					}
					// The visible part of the header grows with a third of the drag. For example,
					// height 60 and a 90 px drag give padding -30, so half the header shows.
					if (state == PULL_To_REFRESH) {
						headerView.setPadding(0, -1 * headerHeight
								+ (moveY - startY) / 3, 0, 0);
					}
					if (state == RELEASE_To_REFRESH) {
						headerView.setPadding(0, (moveY - startY) / 3 - headerHeight,
								0, 0);
					}
				}

				break;
			}
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * Shows the current state: the arrow and hint while pulling, the spinner while refreshing, and
	 * a hidden header with the down-arrow image when done.
	 */
	private void updateHeader() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.startAnimation(flipUpAnim);
			tipsView.setText("松开刷新");
			break;
		// The arrow flips back down only when coming back from the release state; on the first
		// pull it just shows.
		case PULL_To_REFRESH:
			progressView.setVisibility(View.GONE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			if (pulled) {
				pulled = false;
				arrowView.clearAnimation();
				arrowView.startAnimation(flipDownAnim);
				tipsView.setText("下拉刷新");
				
			} else{
				tipsView.setText("下拉刷新");
			
			
			}
			break;
		// Zero padding shows the whole header while the refresh runs.
		case REFRESHING:
			headerView.setPadding(0, 0, 0, 0);
			progressView.setVisibility(View.VISIBLE);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			tipsView.setText("正在刷新...");
			break;
		case DONE:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);

			progressView.setVisibility(View.GONE);
	
			arrowView.clearAnimation();
			arrowView.setImageResource(R.drawable.ic_pulltorefresh_arrow_down);
			

			break;
		}

	}

	/**
	 * Setting a listener is what turns on pull handling.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		refreshEnabled = true;
	}

	/**
	 * Ends a refresh and hides the header. Unless nosave is true, the current time is formatted
	 * and stored under elemId with the "city" setting appended (default "广州"). This is skipped
	 * when that combined key is empty.
	 */
	public void refreshComplete(boolean nosave,String elemId) {
		state = DONE;
		String showCate=AppUtils.getInstance().getPrefString("city", "广州");
		elemId+=showCate;
		if(elemId.equals("")||nosave==true) ;
		else{
			DateFormat df=new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
			
			String s=df.format(new Date());
			AppUtils. getInstance().putPrefString(elemId, s);
		}
		updateHeader();
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();

		}
	}

	/**
	 * The width comes from the layout width with no parent constraint. The height is exact when
	 * the layout gives a positive height, and unspecified otherwise, so the header measures to its
	 * content. Missing layout params default to match-parent by wrap-content.
	 */
	private void measureHeader(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childHeightSpec);
	}

	public void setListAdapter(BaseAdapter adapter) {
		
		super.setAdapter(adapter); 
	}

}
