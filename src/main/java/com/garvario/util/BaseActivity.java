/*
 * Shared base screen that the app's activities extend. It gives empty defaults for click,
 * item-click and tab-change callbacks, and a long click that consumes the event. onCreate stores
 * two link strings in preferences, applies a transition chosen by the "animType" preference,
 * builds a fling detector and starts the share SDK and analytics. dispatchTouchEvent sends every
 * touch through that detector, so a rightward fling can close the screen. Other helpers wrap the
 * AppUtils singleton's preferences, GarvarioApp.dataStore caching, dialing, map opening and social
 * sharing. The refresh-bar helpers depend on fields that initRefreshView sets.
 */
package com.garvario.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.MapActivity;
import com.garvario.about.ConfActivity;
import com.garvario.base.TouchHandler;
import com.garvario.imagecache.DeviceUtils;
import com.garvario.model.ApiException;
import com.garvario.model.LocationInfo;
import com.garvario.model.Platform;
import com.garvario.model.SocialManager;
import com.garvario.net.NetException;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.MainTabActivity;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;

import cache.ImageFileStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseActivity extends MapActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
	TabHost.OnTabChangeListener {

	public final String tag = "BaseActivity";
	
	private GestureDetector gestureDetector;
	
	/**
	 * Static, so the value is shared by every instance. onFling closes the screen only while it is
	 * "Y"; any other value disables it.
	 */
	public static String flingEnabled="Y";
	
	private LinearLayout refreshContainer;
	
	private LinearLayout refreshLayout;
	
	private View refreshView;
	
	/**
	 * Action-bar back button that closes the current activity.
	 */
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
	
	protected class FlingGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * Does nothing unless the "iscloseflip" preference is true. Moves longer than 400 px on
		 * either axis are ignored. Only a rightward horizontal fling closes the screen.
		 */
		public boolean onFling(MotionEvent originDownEvent,
				MotionEvent newFlingEvent, float velocityx, float velocityY) {
			boolean returnFlag = false;
			if (AppUtils.getInstance().getPrefBoolean("iscloseflip", false))
				returnFlag = super.onFling(originDownEvent, newFlingEvent,
						velocityx, velocityY);
			else
				return returnFlag;
			float xMoveDiscance = Math
					.abs(originDownEvent.getX() - newFlingEvent.getX());
			float yMoveDiscance = Math
					.abs(originDownEvent.getY() - newFlingEvent.getY());
			float getXVelocity = Math.abs(velocityx);
			float getYVelocity = Math.abs(velocityY);
			// Past this point returnFlag is the superclass result, so every branch except the
			// horizontal one returns that value.
			if (xMoveDiscance > 400 || yMoveDiscance > 400)
				return returnFlag;
			// The vertical test runs first. A diagonal fling that passes both tests is treated as
			// vertical and changes nothing.
			if (getYVelocity > 200 && yMoveDiscance > 120) {
				try {
					if (originDownEvent.getY() > newFlingEvent.getY()) {
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return returnFlag;
			} else if (getXVelocity > 200 && xMoveDiscance > 120) {
				try {
					if (originDownEvent.getX() > newFlingEvent.getX()) {
						} else {
							if("Y".equals(flingEnabled)){
							finish();
							}
					}
					// Returns true for both leftward and rightward horizontal flings. That makes
					// dispatchTouchEvent cancel the gesture even when nothing closes.
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return returnFlag;
		}
	}
	
	/**
	 * When a subclass sets this, onTouchEvent hands events to its gesture detector instead of the
	 * default handling.
	 */
	protected TouchHandler touchHandler;
	
	
	// implement OnTabChangeListener
	@Override
	public void onTabChanged(String tabId) {}
	
	
	/**
	 * Empty methods with item-selected listener signatures. They are not overrides here because
	 * that interface is not implemented.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}
	public void onNothingSelected(AdapterView<?> parent) {}
	
	
	// implement OnClickListener
	@Override
	public void onClick(View v) {}
	
	
	// implement OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
	
	
	// implement OnItemLongClickListener
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true marks the long click as consumed.
		return true;
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stores the two strings that share() later appends to shared text, under the keys
		// "garvario.com" and "onlinelinkto".
		AppUtils.getInstance().putPrefString("garvario.com", com.c.a.d.a(this, "hlink"));		
		AppUtils.getInstance().putPrefString("onlinelinkto", com.c.a.d.a(this, "linkto"));
		
		// animType 0 zooms, 1 fades and 2 (the default) pushes left. Any other value keeps the
		// system transition.
		int animType = AppUtils.getInstance().getPrefInt("animType", 2);
		if (animType==0)
			overrideTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		else if (animType==1)
			overrideTransition(R.anim.fade_in, R.anim.fade_out);
		else if (animType==2)
			overrideTransition(R.anim.push_left_in, R.anim.push_left_out);	
		
		initEmpty();		
		
		gestureDetector = new GestureDetector(new FlingGestureListener());
		// Reset on every creation because the field is static. A value left at "N" by an earlier
		// screen would otherwise block fling-to-close here too.
		flingEnabled="Y";
		
		ShareSDK.initSDK(this);
		
		//call analysis 
        com.c.a.d.c(this);
        com.feedback.e.a(this, com.feedback.d.AlertDialog);
        com.c.a.b_2.b = false;
        com.c.a.d.a(false);
        com.c.a.d.a(this, 1000*60*60*24);
        com.c.a.d.e = false;
        com.c.a.d.a(new ActivityCallback(this));
		
	}
	
	/**
	 * Returns without a dialog when the "switchCity" preference is "N" or no city was picked.
	 * Otherwise it shows a non-cancelable "switch city?" dialog naming the GPS city. OK hands that
	 * city to CitySwitchListener.
	 */
	private void promptCitySwitch(final String picked) {
		String iCan=getStringPref("switchCity", "");
		if(iCan.equals("N")){
			return;
		}
		if(picked.equals(""))
			return;
		AlertDialog.Builder builder= DeviceUtils.createDialogBuilder(this);
		builder.setTitle("切换城市").setMessage("GPS定位到您当前在"+picked+"，需要切换吗？").setCancelable(false).setIcon(android.R.drawable.ic_menu_help).setPositiveButton(R.string.okBtn, new CitySwitchListener(this, picked)).setNegativeButton(R.string.cancelBtn, new SwitchCityCancelListener(this));
		builder.create().show();
	}

	/**
	 * Adds items with ids 7 (home) and 5 (settings). onOptionsItemSelected maps those ids and
	 * passes any other to the superclass.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 7, 0, R.string.omenu_home).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, 5, 0, R.string.omenu_setting).setIcon(android.R.drawable.ic_menu_manage);
		return true;		
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet=true;
		switch(item.getItemId()){
		case 7:
			goHome();
			break;
		case 5:
			startActivity(new Intent().setClass(this, ConfActivity.class));
			break;
		default:
			bRet=super.onOptionsItemSelected(item);
		}
		return bRet;
	}	
	
	/**
	 * Selects the first entry equal to defaultVal. For {"A","B","C"}, "B" selects 1, while "Z" or
	 * a null default selects 0.
	 */
	public Spinner createSpinner(int resId, String[] contents, String defaultVal){
		Spinner spinner=(Spinner)findViewById(resId);
		ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, contents);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arrayAdapter);
		int i=-1;
		boolean found=false;
		for(String content:contents){
			i=i+1;
			if(content.equals(defaultVal)){
				found=true;
				break;
			}			
		}
		// select the first item when the default value is not in the list
		if(!found)
			i=0;
		i=i>=0?i:0;
		spinner.setSelection(i);
		return spinner;
	}
	
	public String twoDigits(int number){
		return AppUtils.getInstance().twoDigits(number);		
	}
	
	public String getStringPref(String key, String defaultVal){
		return AppUtils.getInstance().getPrefString(key, defaultVal);
	}
	
	public void putStringPref(String key, String value){
		AppUtils.getInstance().putPrefString(key, value);
	}
	
	public int getIntPref(String key, int defaultVal){
		return AppUtils.getInstance().getPrefInt(key, defaultVal);	
	}
	public void putIntPref(String key, int value){
		AppUtils.getInstance().putPrefInt(key, value);
	}
	
	/**
	 * Must run before showRefresh, hideRefresh or showRefreshError, which all use the views set
	 * here. Clicks on the refresh layout go to this activity's onClick.
	 */
	protected void initRefreshView(){
		refreshContainer=(LinearLayout)findViewById(R.id.test);
		refreshContainer.setVisibility(View.GONE);
		refreshView=getLayoutInflater().inflate(R.layout.refresh, null);
		refreshLayout=(LinearLayout)refreshView.findViewById(R.id.rl_load_refresh);
		refreshText=(TextView)refreshView.findViewById(R.id.for_refresh);
		refreshProgress=(ProgressBar)refreshView.findViewById(R.id.rectangleProgressBar);
		refreshLayout.setOnClickListener(this);
	}
	
	protected void showRefresh(String hint){
		// Removing first keeps repeated calls from adding the same view twice. A view that already
		// has a parent cannot be added again, and removing a view that is not a child changes
		// nothing.
		refreshContainer.removeView(refreshView);
		refreshContainer.addView(refreshView);
		
		// The hint is stored but hidden, so only the progress bar shows while loading.
		refreshText.setText(hint);
		refreshText.setVisibility(View.GONE);
		refreshProgress.setVisibility(View.VISIBLE);
		refreshContainer.setVisibility(View.VISIBLE);	
	}
	
	public void hideRefresh(){
		refreshProgress.setVisibility(View.GONE);
		refreshContainer.setVisibility(View.GONE);
		refreshContainer.removeView(refreshView);
	}
	
	/**
	 * This leaves the container's visibility unchanged, so the error shows only if showRefresh
	 * made the container visible earlier.
	 */
	protected void showRefreshError(String errorHint){
		refreshProgress.setVisibility(View.GONE);
		refreshText.setVisibility(View.VISIBLE);	
		refreshText.setText(errorHint);
	}

	private TextView refreshText;

	private ProgressBar refreshProgress;

	/**
	 * Built when the activity object is constructed, so GarvarioApp.instance must already be set.
	 */
	private DiskImageCache dataLoader=new DiskImageCache(GarvarioApp.instance.getApplicationContext());
	@Override
	protected void onDestroy() {
		// Stops the share SDK and releases the app-wide GarvarioApp.session. This runs for every
		// subclass that is destroyed.
		super.onDestroy();

		ShareSDK.stopSDK(this);
		finish();
		
		GarvarioApp.session.release();
	}
	
	/**
	 * The WeakReference does not itself keep the result alive, so callers should call get() and
	 * check for null. The NoCache variant differs only in passing true as the third argument.
	 */
	protected WeakReference getCachedRef(String key, String url, boolean forImage) throws NetException, ApiException {
		return new WeakReference<>(GarvarioApp.dataStore.appendToList(key, url, false, forImage));
	}
	
	protected WeakReference getCachedRefNoCache(String key, String url, boolean forImage) throws NetException, ApiException {
		return new WeakReference<>(GarvarioApp.dataStore.appendToList(key, url, true, forImage));
	}
	
	public HashMap getPrefMap(String key) {
		return GarvarioApp.dataStore.loadMap(key); 
	}
	
	public void putPrefMap(HashMap data, String key){
		GarvarioApp.dataStore.saveMap(data, key);
	}
	
	/**
	 * Deletes the dataStore entry for the key. RefreshListener uses this to drop cached train
	 * results before reloading.
	 */
	public void removePref(String key){
		GarvarioApp.dataStore.deleteCache(key);
	}
	
	public void savePref(String key, String data){
		GarvarioApp.dataStore.removeFromList(key, data);
	}
	
	/**
	 * ACTION_VIEW on a tel: URI opens the number in a dialer rather than placing the call.
	 */
	protected void dialPhone(String phoneUrl){
		Uri uri = Uri.parse("tel:"+phoneUrl);	
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * When no number can be extracted, it shows a toast and no dialog. Otherwise each candidate
	 * becomes a list item, and ItemSelectListener receives the same array to resolve the chosen
	 * index.
	 */
	protected void showPhoneChoices(String shopTel){
		AlertDialog.Builder builder= DeviceUtils.createDialogBuilder(this);
		builder.setTitle("拨号");
		String[] candids=AppUtils.getInstance().extractPhoneNumbers(shopTel);
		if(candids.length<=0)
		{
			showMessage("抱歉，电话号码不符合规则");
			return;
		}
		builder.setItems(candids, new ItemSelectListener(this, candids));
		
		builder.show();
	}
	

	public boolean onTouchEvent(MotionEvent event) {
		if(touchHandler != null) {
			return touchHandler.getGestureDetector().onTouchEvent(event);
		}
		else {
			return super.onTouchEvent(event);
		}
	}	
	
	/**
	 * Required by the map activity base class. These screens never report a displayed route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void initEmpty() {
		
	}	

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses a running MainTabActivity and finishes the activities above
	 * it.
	 */
	protected void goHome() {
		Intent intent= new Intent(GarvarioApp.instance.getApplicationContext(), MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}	

	/**
	 * Like the three start helpers after it, this does nothing when bundle is null, so callers
	 * must pass a bundle, even an empty one.
	 */
	public void startActivityClearTop(Class cls, Bundle bundle) {
		Intent intent=new Intent();
		if(bundle!=null){
			intent.putExtras(bundle);
			intent.setClass(this, cls);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);	
		}	
	}
	
	/**
	 * Uses request code 0, while startActivityForResultCode takes the code from the caller.
	 */
	protected void startActivityWithResult(Class cls, Bundle bundle) {
		Intent intent=new Intent();
		if(bundle!=null){
			intent.putExtras(bundle);
			intent.setClass(this, cls);
			startActivityForResult(intent, 0);	
		}	
	}
	
    protected void startActivityForResultCode(Class cls, Bundle bundle, int code) {
    	Intent intent=new Intent();
		if(bundle!=null){
			intent.putExtras(bundle);
			intent.setClass(this, cls);
			startActivityForResult(intent, code);	
		}	
    }
	
	public void startActivityNew(Class cls, Bundle bundle) {
		Intent intent=new Intent();
		if(bundle!=null){
			intent.putExtras(bundle);
			intent.setClass(this, cls);
			startActivity(intent);	
		}	
	}

	/**
	 * Transitions are applied only above API level 4 (DONUT).
	 */
	public void overrideTransition(int resEnter, int resExit){
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.DONUT){
		TransitionHelper t=new TransitionHelper(this); 
		t.applyTransition(this, resEnter, resExit);	
		}
	}
	
	/**
	 * Only spaces are encoded. "a b&c" becomes "a%20b&c", and urlDecode reverses only that
	 * replacement.
	 */
	public String urlEncode(String text)
	{
		return AppUtils.getInstance().toText(text).replaceAll(" ", "%20");
	}
	
	public String toStr(Object value)
	{
		return AppUtils.getInstance().toText(value);
	}
	
	public Integer toInteger(Object value)
	{
		return AppUtils.getInstance().toInt(value);
	}
	
	public Double toDouble(Object value)
	{
		return AppUtils.getInstance().toDouble(value);
	}
	
	public String urlDecode(String text)
	{
		return text.replaceAll("%20", " ");
	}
	
	public void showToast(int resID)
	{
		Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}
	
	private AlertDialog popupDialog;
	/**
	 * The dialog is kept so dismissPopup can cancel it. A second call replaces the reference, so
	 * only the latest popup can be cancelled that way.
	 */
	protected void showPopup() {
		LayoutInflater inflater = this.getLayoutInflater();
		View view=inflater.inflate(R.layout.popup, null);
		TextView txtUrl=(TextView)view.findViewById(R.id.test);
		txtUrl.setText(this.getPopupText());
		txtUrl.setOnClickListener(this);

		popupDialog= DeviceUtils.createDialogBuilder(this).create();
		
		// The -13 top spacing pulls the popup content upward.
		popupDialog.setView(view, 0, -13,0, 0);
		popupDialog.show();
		
	}
	
	/**
	 * When the Baidu Map app is installed, this opens a marker through an intent URI. A URI that
	 * fails to parse is ignored and nothing opens. Otherwise it starts MapViewActivity with the
	 * coordinates.
	 */
	public void openMap(double latitude,double longitude, String shopName){
		//       intent://map/marker?location=xxxx&title=thisisnotgis&content=yyyy#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end
		StringBuffer sb=new StringBuffer("");
		Bundle extras=new Bundle();
		if(isPackageInstalled(this, "com.baidu.BaiduMap")){
			sb.append("intent://map/marker?location=");
			sb.append(latitude);
			sb.append(",");
			sb.append(longitude);
			sb.append("&title=");
			// encoded so the name cannot alter the intent URI
			sb.append(Uri.encode(shopName));
			sb.append("&content=");
			sb.append("&src=好玩吗|haowma");
			sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			try {
				Intent intent = Intent.getIntent(sb.toString());
				startActivity(intent); //启动调用
			} catch (URISyntaxException e) {
			}
		}
		else
		{
		
			extras.putString("shopname", shopName);
			// Coordinates go over as integer microdegrees, truncated toward zero: 23.1291 becomes
			// 23129100. Latitude uses "bxpos" and longitude "bypos".
			extras.putInt("bxpos", (int)(latitude*1E6));
			extras.putInt("bypos", (int)(longitude*1E6));
			startActivityWithResult(MapViewActivity.class, extras);
		}
	}
	/**
	 * Lists every installed package and checks whether the name is among them. A null list gives
	 * false.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {    
		final PackageManager pm = context.getPackageManager();   
		//get a list of installed apps.   
		List<PackageInfo> packages = pm.getInstalledPackages(0);   

		List<String> packagelist = new ArrayList<String>();   
		if(packages != null) {   
		    for (int i=0; i<packages.size(); i++) {   
		        PackageInfo packageInfo = packages.get(i);   
		                packagelist.add(packageInfo.packageName);   
		    }   
		}   
		return packagelist.contains(packageName);   
	} 
	
	public void dismissPopup()
	{
		if(popupDialog!=null)
			popupDialog.cancel();
	}

	public void showMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}					 

	/**
	 * Builds the share text from the map, then posts it according to "sharemsgto". "sharesina"
	 * uploads to SINA and "shareqq" to TENC, each with the link suffix appended. "sharerr" only
	 * builds the text. Any other value sends nothing.
	 */
	public void share(HashMap inShareObj){
		StringBuffer sb=new StringBuffer("");
		// set location
		LocationInfo locInfo=new LocationInfo();
    	locInfo.setLatitude(this.urlEncode((String)inShareObj.get("sharelat")));
    	locInfo.setLongitude(this.urlEncode((String)inShareObj.get("sharelng")));
		// set share text
		AppUtils.getInstance().buildShareText(inShareObj, sb);
		// set msgTo
		String msgTo=urlEncode((String)inShareObj.get("sharemsgto"));		
		// set image file
		File imageFile=null;
		// Every type except "life" needs a local image under the image store root. If that file is
		// missing, a toast is shown and nothing is shared.
		if(!urlEncode((String)inShareObj.get("type")).equals("life"))
		{
			String imageName= AppUtils.getInstance().toText(inShareObj.get("shareimg"));
			String imageFilePath=ImageFileStore.getRootDir()+ImageFileStore.fileName(imageName);
			if(!checkFileExists(imageFilePath))
				return;
			
			imageFile=new File(imageFilePath);
					
		}
		
		if(msgTo.equals("sharesina")){
			//format share text
			sb.append("。【分享来自").append(getStringPref("onlinelinkto", "")).append("】");
			sb.append(getStringPref("garvario.com", ""));
			TaskManager.getInstance().uploadFile(msgTo, Platform.SINA, sb.toString(), imageFile, locInfo, null);
		}
		else if(msgTo.equals("shareqq")){
			//format share text
			sb.append("。【分享来自").append(getStringPref("onlinelinkto", "")).append("】");
			sb.append(getStringPref("garvario.com", ""));
			TaskManager.getInstance().uploadFile(msgTo,  Platform.TENC, sb.toString(), imageFile, locInfo, null);
		}
		else if(msgTo.equals("sharerr")){
			//format share text
			sb.append("。【分享来自").append(getStringPref("onlinelinkto", "")).append("】");
			sb.append(getStringPref("garvario.com", ""));
		}
	}
	
	TaskManager.ResultCallback shareCallback=new EmptyCallback(this);
	String pendingUrl;

	
	/**
	 * The channel names come from AppConfig2.shareChannels. ShareDialogListener receives the
	 * prebuilt share text in sb along with an empty urlSb.
	 */
	protected void showShareDialog(final HashMap inShareObj){
		AlertDialog.Builder builder= DeviceUtils.createDialogBuilder(this);
		StringBuffer urlSb=new StringBuffer("");
		final StringBuffer sb=new StringBuffer("");
		
		AppUtils.getInstance().buildShareText(inShareObj, sb);
		
		builder.setTitle("分享");
		builder.setItems(AppConfig2.shareChannels, new ShareDialogListener(this, inShareObj, urlSb, sb));
		
		builder.show();

	}
		
	/**
	 * Authorized platforms get a colored icon and the others a black one. setBounds is required
	 * because setCompoundDrawables draws using the drawable's own bounds, which are empty until
	 * set.
	 */
	protected void setShareIcons(TextView sinaShare, TextView qqShare){
		if(SocialManager.getInstance().isAuthorized(Platform.SINA)){
			Drawable drawable = getResources().getDrawable(R.drawable.share_weibo);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			sinaShare.setCompoundDrawables(drawable, null, null, null);	
			
		}

		else{
			Drawable drawable = getResources().getDrawable(R.drawable.share_weibo_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			sinaShare.setCompoundDrawables(drawable, null, null, null);					
		}
		
		if(SocialManager.getInstance().isAuthorized(Platform.TENC)){
			Drawable drawable = getResources().getDrawable(R.drawable.share_qq);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			qqShare.setCompoundDrawables(drawable, null, null, null);	
			
		}

		else{
			Drawable drawable = getResources().getDrawable(R.drawable.share_qq_black);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			qqShare.setCompoundDrawables(drawable, null, null, null);					
		}
		
	}
	/**
	 * Shows a toast with the path when the file is missing, then reports whether it exists.
	 */
	private boolean checkFileExists(String filePath){
    	File objFile=new File(filePath);
    	if(!objFile.exists())
    	{
    		showMessage("文件不存在".concat(" path = ").concat(filePath));
    	}
    	return objFile.exists();
	}	
	@Override
	protected void onResume(){
		super.onResume();
		com.c.a.d.b(this);
		com.baidu.mobstat.StatService.onResume(this);
		AppUtils.getInstance().getPrefBoolean("isacc", true);
		//whether prompt user 
		String picked=AppUtils.getInstance().getPrefString("gcity", "广州").replace("市","");
		if(!picked.equals(AppUtils.getInstance().getPrefString("city", "广州")))
		{
			promptCitySwitch(picked);
		}		
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        com.c.a.d.a(this);
        com.baidu.mobstat.StatService.onPause(this);
		int animType = AppUtils.getInstance().getPrefInt("animType", 2);
		if (animType==0)
			overrideTransition(R.anim.zoomenter, R.anim.zoomexit);
		else if (animType==1)
			overrideTransition(R.anim.fade_in, R.anim.fade_out);
		else if (animType==2)
			overrideTransition(R.anim.push_right_in, R.anim.push_right_out);	
        
        
    }
    
    /**
     * Reads the DATA column from the first row. A missing column makes getColumnIndexOrThrow
     * throw, and an empty result leaves no row to read.
     */
    protected String getPathFromUri(Uri uri)
    {
    	String [] proj={MediaStore.Images.Media.DATA};
    	Cursor actualimagecursor = this.managedQuery(uri,proj,null,null,null);
    	int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	actualimagecursor.moveToFirst();
    	String img_path = actualimagecursor.getString(actual_image_column_index);

    	return img_path;    
    }
    
    /**
     * The chosen image comes back with request code 3. Its URI can be passed to getPathFromUri.
     */
    public void pickImage()
    {
    	Intent img_Intent = new Intent(Intent.ACTION_GET_CONTENT);
    	img_Intent.setType("image/*");
    	this.startActivityForResult(img_Intent, 3);
    }
	public String getPopupText() {
		return popupText;
	}

	private String popupText;

	/**
	 * Every touch goes to the fling detector before normal dispatch. When it reports a handled
	 * fling, the event becomes ACTION_CANCEL, so child views see a cancel instead of the release
	 * and, for example, no list row is clicked.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		if (gestureDetector.onTouchEvent(event))	
			event.setAction(MotionEvent.ACTION_CANCEL);
		return super.dispatchTouchEvent(event);	
	}
	
    


	    
}
