/*
 * Records the pager's selected page on the host. When the close-on-flip preference is on, it
 * finishes the host once the pager settles on the first page and the scroll state changes again.
 */
package com.garvario.detail;

import android.support.v4.view.ViewPager;

import com.garvario.util.AppUtils;

	class PageChangeListener implements ViewPager.OnPageChangeListener{
		
		final HDTest host;
		
		PageChangeListener (HDTest outer){
			host =outer;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			if (AppUtils.getInstance().getPrefBoolean("iscloseflip", false) == true){ 
				// onPageSelected clears isEnabled, so the -1 case can match only before any page
				// is selected. Once isHidden is set, any later state change finishes the host.
				if((host.isEnabled && host.selectedIndex==-1 && state==0) || host.isHidden ){ 

			   //关闭本activity
					host.isHidden=Boolean.FALSE;        
					host.finish();
				}
				//判断状态state ==0，表示滑动完毕了；判断selectedIndex==0,那么表示，这是第一张。
				if(state==0 && host.selectedIndex==0 ){
					host.isHidden=Boolean.TRUE;
				}
		     }
		} 
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {        
			}
			@Override
			public void onPageSelected(int position) {
				//记录当前处于第几张图片                
			    host.selectedIndex = position;
		        host.isEnabled=Boolean.FALSE;        
			}
 }
