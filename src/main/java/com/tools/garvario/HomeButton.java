/*
 * Draws a fixed-size home screen tile: a solid colour fill, a white title and an icon, sized from
 * the screen dimensions stored in GarvarioApp. The attribute constructor reads the colour index,
 * text size, icon mode, type and title from XML and computes every size up front. onDraw then only
 * lays out what was computed. When the icon is hidden, types 0, 1, 3 and 5 draw a fixed heading
 * and subheading, and other types draw the title attribute. Touch shrinks the tile to 95% on
 * press, restores it on release or cancel, and calls the registered listener on release.
 */
package com.tools.garvario;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.garvario.base.OnButtonClickListener;
import com.garvario.util.GarvarioApp;

public class HomeButton extends ImageView {

	private String title;
	private boolean showIcon;
	private int type;
	private float textSize;
	private Bitmap icon;
	private int pressedState = 0;

	private OnButtonClickListener clickListener = null;

	private int colorIndex;

	/**
	 * Indexed by colorIndex, so the XML value must be between 0 and 5.
	 */
	private int[] colors = { 
			getResources().getColor(R.color.meishi),
			getResources().getColor(R.color.meishi2),
			getResources().getColor(R.color.orange), 
			getResources().getColor(R.color.jingdian),
			getResources().getColor(R.color.red), 
			getResources().getColor(R.color.blue) 
		};

	/**
	 * Indexed by type. Entries 0 and 1 use the same drawable. All six bitmaps are decoded for
	 * every instance while it is constructed.
	 */
	private Bitmap[] icons = {
			BitmapFactory.decodeResource(getResources(),R.drawable.home_nearby_1),
			BitmapFactory.decodeResource(getResources(),R.drawable.home_nearby_1),
			BitmapFactory.decodeResource(getResources(),R.drawable.home_groupbuy), 
			BitmapFactory.decodeResource(getResources(),R.drawable.home_scenery),
			BitmapFactory.decodeResource(getResources(),R.drawable.home_hotel), 
			BitmapFactory.decodeResource(getResources(),R.drawable.home_car) };

	private int buttonWidth;
	private int buttonHeight;
	private int titleSize;
	private int subtitleSize;
	private float widthScale;
	private float heightScale;

	/**
	 * Only calls super. Size, icon and title keep their default values, so sizing and drawing
	 * depend on the attribute constructor.
	 */
	public HomeButton(Context context) {
		super(context);
	}

	public HomeButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by position 0 to 4 in the HomeButton styleable, so that declaration
		// order must match. Defaults are colour 0, text size 24, icon shown, type 0 and no title.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.HomeButton);
		this.colorIndex = ta.getInt(0, 0);
		this.textSize = ta.getDimension(1, 24);
		this.showIcon = ta.getBoolean(2, true);
		this.type = ta.getInt(3, 0);
		this.title = ta.getString(4);
		ta.recycle();

		icon = this.icons[this.type];

		// Half the screen wide. The height is what is left after a third of the screen and 78 px,
		// split in two. On 480x800 that gives 240 by (800 - 266 - 78) / 2 = 228, or 228 / 2 - 3 =
		// 111 without an icon.
		buttonWidth = (GarvarioApp.screenWidth / 2);
		buttonHeight = (GarvarioApp.screenHeight - GarvarioApp.screenHeight / 3 - 78) / 2;
		if (this.showIcon == false) {
			buttonHeight = (buttonHeight / 2) - (3);
		}

		// On a 240 px wide tile, the title is 30 px and the subtitle 17 px.
		titleSize = buttonWidth / 8; // 大标题
		subtitleSize = buttonWidth / 14; // 小标题

		// Scale relative to a 480x800 reference screen
		widthScale = (GarvarioApp.screenWidth / 480f);
		// A 720x1280 screen gives a widthScale of 1.5 and a heightScale of 1.6.
		heightScale = (GarvarioApp.screenHeight / 800f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Ignores the parent's measure specs and always reports the size computed in the
		// constructor.
		setMeasuredDimension(buttonWidth, buttonHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Runs after super.onDraw, so the colour fill paints over any drawable set on the
		// ImageView.
		canvas.drawColor(colors[this.colorIndex]);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setTextSize(this.titleSize);

		// Icon mode centres the icon in the tile and draws the title at (10, 40), scaled from the
		// reference screen.
		if (this.showIcon) {
			Matrix matrix = new Matrix();
			matrix.postTranslate(getWidth() / 2 - icon.getWidth() / 2, getHeight()	/ 2 - icon.getHeight() / 2);
			canvas.drawText(title, (10f) * widthScale,	(40f) * heightScale, paint);
			canvas.drawBitmap(icon, matrix, paint);
		} else {
			Matrix matrix = new Matrix();
			// The icon sits 10 px from the left and is centred vertically. The text starts 20 px
			// past the icon, with the heading baseline 10 px below the icon's top and the
			// subheading baseline at its bottom.
			matrix.postTranslate((1f + 9f) * 1, getHeight() / 2	- icon.getHeight() / 2);
			canvas.drawBitmap(icon, matrix, new Paint());

			if (this.type == 0) { // 美食
				paint.setTextSize(this.titleSize);
				canvas.drawText("周边美食", icon.getWidth() + 20, getHeight() / 2 - icon.getHeight() / 2 + 10, paint);
				paint.setTextSize(this.subtitleSize);
				canvas.drawText("身边好吃的", icon.getWidth() + 20, getHeight() / 2 + icon.getHeight() / 2, paint);
			} else if (this.type == 1) {
				paint.setTextSize(this.titleSize);
				canvas.drawText("推        荐", icon.getWidth() + 20, getHeight() / 2 - icon.getHeight() / 2 + 10, paint);
				paint.setTextSize(this.subtitleSize);
				canvas.drawText("舌尖上的旅行", icon.getWidth() + 20,	getHeight() / 2 + icon.getHeight() / 2, paint);
			} else if (this.type == 3) { // 景点门票
				paint.setTextSize(this.titleSize);
				canvas.drawText("景点门票", icon.getWidth() + 20, getHeight() / 2 - icon.getHeight() / 2 + 10, paint);
				paint.setTextSize(this.subtitleSize);
				canvas.drawText("手机可直接预订", icon.getWidth() + 20, getHeight() / 2 + icon.getHeight() / 2, paint);
			} else if (this.type == 5) { // 娱乐活动
				paint.setTextSize(this.titleSize);
				canvas.drawText("娱乐活动", icon.getWidth() + 20, getHeight()	/ 2 - icon.getHeight() / 2 + 10, paint);
				paint.setTextSize(this.subtitleSize);
				canvas.drawText("电影+演出+活动", icon.getWidth() + 20,  getHeight() / 2	+ icon.getHeight() / 2, paint);
			} else {
				// Types without a fixed heading draw the title attribute at title size, with its
				// baseline level with the icon's bottom.
				canvas.drawText(title, icon.getWidth() + 20, 	getHeight() / 2 + icon.getHeight() / 2, paint);
			}
		}
	}

	/**
	 * Does not call super, so ImageView's own click handling never runs and clicks reach only the
	 * listener from setClickListener. Returning true for every event keeps the down-to-up sequence
	 * coming to this view. fillAfter keeps each 50 ms scale in place until the next one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Animation aniS = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		Animation aniB = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		aniS.setDuration(50);
		aniS.setFillAfter(true);

		aniB.setDuration(50);
		aniB.setFillAfter(true);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startAnimation(aniS);
			pressedState = 1;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			startAnimation(aniB);
			pressedState = 0;
			invalidate();

			if (clickListener != null) {
				clickListener.onClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			startAnimation(aniB);
			pressedState = 0;
			invalidate();
			break;
		default:
			break;
		}

		return true;
	}

	public void setClickListener(OnButtonClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
