/*
 * Text view whose size comes from the "UI_FONT_SIZE" setting and which handles taps on URL spans
 * itself. The size is read once, into a static shared by all instances, and reused until
 * setAutoFontSize(true) asks for a fresh read. While a link is pressed it is shown in red, and its
 * onClick runs only if the finger is lifted on the same span it went down on.
 */
package com.garvario.base;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garvario.util.AppUtils;

public class MyTextView extends TextView {
	/**
	 * Static, so one size is shared by every MyTextView; 16 is used until the setting is read.
	 */
	private static float textSize=(float) 16.0;
	private static boolean autoFontSize=true;
	private ForegroundColorSpan highlightSpan;
	private URLSpan pressedSpan;
	
	public MyTextView(Context context) {
		super(context, null);
		highlightSpan = new ForegroundColorSpan(Color.RED);
		updateTextSize();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		highlightSpan = new ForegroundColorSpan(Color.RED);
		setLinksClickable(false);
		updateTextSize();
	}
	
	/**
	 * The first instance reads the setting and turns autoFontSize off, so later instances reuse
	 * the cached size without reading preferences.
	 */
	public void updateTextSize(){
		if(autoFontSize) {
			textSize=computeFontSize(textSize);			
			setAutoFontSize(false);
		}
		setTextSize(textSize);	
	}
	
	// The size comes from the "UI_FONT_SIZE" setting; the argument is ignored.
	private float computeFontSize(float textSize2) {		
       return AppUtils.getInstance().toFloat((Object) AppUtils.getInstance().getPrefString("UI_FONT_SIZE", "16"));
	}


	/**
	 * Text that is not Spannable gets the default handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		if(!(text instanceof Spannable)) { // Fall back on super implementation
			return super.onTouchEvent(event);
		}
		
		Spannable buffer = (Spannable)text;
		int action = event.getAction();
		// Maps the touch point to a character offset. Padding is removed and scroll is added so
		// the point is in layout coordinates before the line and offset lookup.
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			x -= getTotalPaddingLeft();
			y -= getTotalPaddingTop();
			x += getScrollX();
			y += getScrollY();
			Layout layout = getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			URLSpan[] urlSpans = buffer.getSpans(off, off, URLSpan.class);

			// On a link, the event is consumed. Down marks the span and highlights it, and up
			// fires it only if it is the span pressed on down.
			if(urlSpans.length != 0)  {
				if(action == MotionEvent.ACTION_UP) {
					if(pressedSpan == urlSpans[0]) {
						urlSpans[0].onClick(this);		
					}

					pressedSpan = null;
					buffer.removeSpan(highlightSpan);
				} else if(action == MotionEvent.ACTION_DOWN) {
					pressedSpan = urlSpans[0];
					buffer.setSpan(highlightSpan, buffer.getSpanStart(urlSpans[0]), buffer.getSpanEnd(urlSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}		
				return true;
			}
		}
		
		// Any other event, or a touch off a link, clears the press and highlight before falling
		// back to TextView.
		pressedSpan = null;
		buffer.removeSpan(highlightSpan);
		return super.onTouchEvent(event);
		
	}
	
	public static void setAutoFontSize(boolean autoFontSize) {
		MyTextView.autoFontSize=autoFontSize;
	}

	public static boolean isAutoFontSize() {
		return autoFontSize;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
	}

}
