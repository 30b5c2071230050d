/*
 * Base tab activity that shared screens build on. In onCreate it picks an enter animation from the
 * "animType" setting, writes two values into preferences and starts ShareSDK. In onPause it plays
 * the matching exit animation, and in onDestroy it stops the SDK and releases the app session. It
 * also gives subclasses helpers for showing a map location, starting activities with a Bundle,
 * reading and writing settings, and a back action for the ActionBar. Statistics are reported on
 * resume and pause through StatService.
 */
package com.garvario.base;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.garvario.util.GarvarioApp;
import com.garvario.util.AppUtils;
import com.garvario.util.TransitionHelper;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BaseTabActivity extends TabActivity implements View.OnClickListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		// Type 0 zooms, 1 fades and 2 pushes left; 2 is also the default when no setting is
		// stored. Any other value plays no animation.
		int  anit=AppUtils.getInstance().getPrefInt("animType", 2);
	// The two values come from com.c.a.d.a and are stored under the preference keys "garvario.com"
	// and "onlinelinkto".
	AppUtils.getInstance().putPrefString("garvario.com", com.c.a.d.a(this, "hlink"));
	AppUtils.getInstance().putPrefString("onlinelinkto", com.c.a.d.a(this, "linkto"));
		if(anit==0)
		runTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		else if(anit==1)
			runTransition(R.anim.fade_in, R.anim.fade_out);
		else if(anit==2)
			runTransition(R.anim.push_left_in, R.anim.push_left_out);
	
			// ShareSDK is started here and stopped in onDestroy, so the two calls stay paired over
			// each activity's lifetime.
			ShareSDK.initSDK(this);
		}
		 /**
		  * Shows the coordinate pair (x, y) with a title. If the Baidu Map app is missing, the
		  * in-app MapViewActivity is used; otherwise that app is opened with a marker.
		  */
		 public void openMap(double x,double y,String title){
			 StringBuffer sbb = new StringBuffer("");
				Bundle bundle;
				 if(!isPackageInstalled(this,"com.baidu.BaiduMap")){
					bundle = new Bundle();
					 bundle.putString("shopname", title);
					 // MapViewActivity gets the coordinates as integers scaled by one million, so
					 // 23.125 becomes 23125000. Precision beyond six decimal places is cut off by
					 // the cast.
					 bundle.putInt("bxpos", (int) (x * 1E6));
					 bundle.putInt("bypos", (int) (y * 1E6));
					startForResultWithBundle(MapViewActivity.class, bundle);
					
					

				}else{
					// Builds an intent URI for the map app's marker screen. The location is "x,y",
					// and the title is URI-encoded so that characters such as '&' cannot break the
					// query.
					sbb.append("intent://map/marker?location=");
					sbb.append(x);
					sbb.append(",");
					sbb.append(y);
					sbb.append("&title=");
					sbb.append(Uri.encode(title));
					sbb.append("&content=");
					sbb.append("&src=示例|example#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
					Intent s;
					try {
						s = Intent.getIntent(sbb.toString());
						startActivity(s);
					} catch (URISyntaxException e) {
					
					}
				}
				
			 
			 
		 }
/**
 * Gets every installed package from the PackageManager, collects their names, and checks whether
 * the given name is among them. A null package list means "not installed".
 */
private boolean isPackageInstalled(Context context,String packageName){
			final PackageManager packageManager = context.getPackageManager();
			final List<PackageInfo> packageInfo = packageManager.getInstalledPackages(0);

			List<String> packageStrings = new ArrayList<String>();

			if(packageInfo != null){
			    for(int i = 0; i < packageInfo.size(); i++){
			        final String packageName1 = packageInfo.get(i).packageName;
			        packageStrings.add(packageName1);
			    }
			}

			return packageStrings.contains(packageName);	
}
	public void runTransition(int enter, int exit) {

		// The transition is applied only when the API level is above 4; on older platforms nothing
		// happens.
		if(Build.VERSION.SDK_INT>4)
			new TransitionHelper(this).applyTransition(this, enter, exit);
		

	}
	
		
		@Override
	    public void onClick(View v) {

	    }
		/**
		 * GarvarioApp.session must be non-null by the time any of these activities is
		 * destroyed.
		 */
		protected void onDestroy() {
			// GarvarioApp.session is released after the SDK stops. Per the note above, it must
			// already be set when any subclass is destroyed.
			super.onDestroy();
			ShareSDK.stopSDK(this);	
			finish();								
			
			GarvarioApp.session.release();

		}
		@Override
		protected void onResume() {
			super.onResume();
			StatService.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
			// Mirrors onCreate but uses exit animations: zoom, fade, or push right for types 0, 1
			// and 2.
			int anit=AppUtils.getInstance().getPrefInt("animType", 2);
			if(anit==0)
		    	  runTransition(R.anim.zoomenter, R.anim.zoomexit);
		      else if(anit==1)
		    	  runTransition(R.anim.fade_in, R.anim.fade_out);
		      else if(anit==2)
		    	  runTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		private AlertDialog alertDialog;
		public class BackAction implements ActionBar.Action {
	        @Override
	        public int getDrawable() {
	            return R.drawable.icon_back;
	        }
	 
	        @Override
	        public void performAction(View view) {
	            finish();
	        }
	    }
		public String getSettingString(final Object attr) {
			return AppUtils.getInstance().toText(attr);
		}

		public String getSetting(final String name, final String def) {
			return AppUtils.getInstance().getPrefString(name, def);
		}

		public void putSetting(final String name, final String val) {
			AppUtils.getInstance().putPrefString(name, val);
		}
		
		
		/**
		 * Nothing is started when bundle is null. The class and extras are set only inside that
		 * check.
		 */
		protected void startWithBundle(Class act, Bundle bundle) {
			Intent intent = new Intent();
			if (bundle != null) {
				intent.putExtras(bundle);
				intent.setClass(this, act);
				startActivity(intent);
			}
		}
		/**
		 * Same as startWithBundle but waits for a result with request code 0. openMap uses it for
		 * MapViewActivity.
		 */
		protected void startForResultWithBundle(Class act, Bundle bundle) {
	        Intent intent = new Intent();
	        if (bundle != null) {
	            intent.putExtras(bundle);
	            intent.setClass(this, act);
	            startActivityForResult(intent, 0);
	        }
	    }
		
	    /**
	     * Cancels the held dialog if there is one, and does nothing otherwise.
	     */
	    public void dismissDialog(){
	    	if(alertDialog!=null) alertDialog.cancel();
	    }
	   



		
}
