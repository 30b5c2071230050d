/*
 * A TabHost that counts its tabs and, when animation is turned on, slides the old tab's view out
 * and the new one in on each tab change. setCurrentTab picks a direction from the old and new
 * indices. A switch between the last tab and the first wraps around instead of sliding the long
 * way.
 */
package com.garvario.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.tools.garvario.R;

public class AnimationTabHost extends TabHost{
 
private Animation slideLeftIn;
private Animation slideLeftOut;
private Animation slideRightIn;
private Animation slideRightOut;
private boolean animated;
/**
 * Only addTab increments this, so it is the number of tabs added through this class.
 */
private int tabCount;
 
public AnimationTabHost(Context context, AttributeSet attrs) {
	  super(context, attrs);
	 
	  this.slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
	  this.slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
	  this.slideRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
	  this.slideRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
	  // Animation is off by default; setAnimated(true) enables it.
	  this.animated = false;
}
 
public void setAnimated(boolean animated) {
	  this.animated = animated;
}
 
public int getTabCount() {
	  return tabCount;
}
 
@Override
public void addTab(TabSpec tabSpec) {
	  tabCount++;
	  super.addTab(tabSpec);
}
 
@Override
public void setCurrentTab(int index) {
 
	  // The index is read before super.setCurrentTab changes it, because both animation blocks
	  // compare against it.
	  int oldTabIndex = getCurrentTab();
	 
	  if (getCurrentView() != null && animated) 
	  {
	   // last tab -> first tab
	   if (oldTabIndex == tabCount-1 && index == 0)
	   {
	    getCurrentView().startAnimation(slideLeftOut);
	   }
	   // first tab -> last tab
	   else if (oldTabIndex == 0 && index == tabCount-1)
	   {
	    getCurrentView().startAnimation(slideRightOut);
	   }
	   // ignore index boundaries
	   else
	   { 
	    // An equal index starts neither animation.
	    if(index > oldTabIndex) // from left to right
	    {
	     getCurrentView().startAnimation(slideLeftOut);
	    }
	    
	    else if(index < oldTabIndex) // from right to left
	    {
	     getCurrentView().startAnimation(slideRightOut);
	    }
	   }
	  }
	  
	  // The outgoing view is animated before this call and the incoming one after it, since
	  // getCurrentView() returns the new tab's view only once the switch is done.
	  super.setCurrentTab(index);
	  	  
	  if (animated) 
	  {
	   // last tab -> first tab
	   if (oldTabIndex == tabCount-1 && index == 0)
	   {
	    getCurrentView().startAnimation(slideLeftIn);
	   }
	   // first tab -> last tab
	   else if (oldTabIndex == 0 && index == tabCount-1)
	   {
	    getCurrentView().startAnimation(slideRightIn);
	   }
	   // ignore index boundaries
	   else
	   {     
	    if(index > oldTabIndex) // from left to right
	    {
	     getCurrentView().startAnimation(slideLeftIn);
	    }
	    
	    else if(index < oldTabIndex) // from right to left
	    {
	     getCurrentView().startAnimation(slideRightIn);
	    }
	   }
	  }
}
}
