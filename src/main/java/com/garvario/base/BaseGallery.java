/*
 * Extends the platform Gallery so that a fling moves by a single item: instead of the default
 * momentum scroll, onFling turns the gesture's direction into one left or right D-pad key press.
 */
package com.garvario.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BaseGallery extends Gallery {
	  public BaseGallery(Context context) {
		    super(context);
		  }
		  
		  public BaseGallery(Context context, AttributeSet attrs) {
		    super(context, attrs);
		  }
		  
		  public BaseGallery(Context context, AttributeSet attrs, int defStyle) {
		    super(context, attrs, defStyle);
		  }

		  /**
		   * Sends the key through onKeyDown with a null event, so each fling steps exactly one
		   * item. It always returns true, so the fling counts as consumed.
		   */
		  @Override
		  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		    int keyCode;
		    if (isSwipeRight(e1, e2)) {
		      keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		    } else {
		      keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		    }
		    onKeyDown(keyCode, null);
		    return true;
		  }
		  
		  /**
		   * Check if swipe is for right
		   */
		  private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
		    // A swipe is "right" when the finger ends at least 20 px to the right of where it
		    // started. For example, starting at x=100 and ending at x=130 gives -30, which is at
		    // most -20, so this is true and the gallery moves left. Any smaller or leftward
		    // movement falls through to the right key.
		    return e1.getX() - e2.getX() <= -20;
		  }

		  @Override
		  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		      float distanceY) {
		    return super.onScroll(e1, e2, distanceX, distanceY);
		  }

		  @Override
		  public boolean onTouchEvent(MotionEvent event) {
		    return super.onTouchEvent(event);
		  }
}
