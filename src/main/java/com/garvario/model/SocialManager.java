/*
 * Lazily created singleton that opens WebViewActivity to sign in to SINA or TENC, then uses the
 * uid and access token held in app preferences to post statuses, read the user's profile and page
 * through followed users. No method here stores a non-empty token or uid; clearTokens only blanks
 * them. The posting methods rethrow failures as RuntimeException, while the two read methods print
 * the error and return what they have built so far.
 */
package com.garvario.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvario.net.HttpManager;
import com.garvario.util.AppConfig;
import com.garvario.util.AppUtils;
import com.garvario.util.GarvarioApp;
import com.garvario.util.JsonUtil;
import com.tools.garvario.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SocialManager {
	
	private HttpManager requester = HttpManager.getInstance();
	/**
	 * Set by authorize or setCallback; this class only stores it and never calls onAuthorized.
	 */
	private AuthCallback callback = null;

	private static SocialManager instance = null;
	
	public static interface AuthCallback
	{
		public void onAuthorized(Bundle bundle, Platform platform);
	}
	
	public static enum ShareType {
		MSG, IMG, VIDEO, POS, SHARE, MOVIE,
		BOOK, MUSIC
	}
	
	public static enum Privacy {
		FRI, PUB, PRI
	}
	
	/**
	 * Each case returns text equal to the constant's name, so the MSG default is never reached
	 * while every constant has a case; a null argument throws NullPointerException from the
	 * switch.
	 */
	public String shareTypeName(ShareType shareType) {
		String typName;
		switch(shareType) {
		case MSG:
			typName = "MSG";
			break;
		case IMG:
			typName = "IMG";
			break;
		case VIDEO:
			typName = "VIDEO";
			break;
		case POS:
			typName = "POS";
			break;
		case SHARE:
			typName = "SHARE";
			break;
		case MOVIE:
			typName = "MOVIE";
			break;
		case BOOK:
			typName = "BOOK";
			break;
		case MUSIC:
			typName = "MUSIC";
			break;
		default:
			typName = "MSG";
		}
		return typName;
	}
	
	/**
	 * Same pattern as shareTypeName: each result equals the constant's name, and null throws from
	 * the switch.
	 */
	public String privacyName(Privacy privacy) {
		String typName;
		switch(privacy) {
		case FRI:
			typName = "FRI";
			break;
		case PUB:
			typName = "PUB";
			break;
		case PRI:
			typName = "PRI";
			break;
		default:
			typName = "PUB";
		}
		return typName;
	}
	
	public AuthCallback getCallback() {
		return callback;
	}

	public void setCallback(AuthCallback callback) {
		this.callback = callback;
	}

	public static synchronized SocialManager getInstance() {
		if(instance == null){
			instance = new SocialManager();
		}
		return instance;
	}
	
	/**
	 * Authorized only when both the uid and the access token preferences are non-empty; expiry is
	 * not checked. GARVARIO always gives false.
	 */
	public boolean isAuthorized(Platform platform) {
		boolean isAuthorized = false;
		switch(platform){
		case SINA:
			isAuthorized = !"".equals(AppUtils.getInstance().getPrefString("S_UID", "")) && !"".equals(AppUtils.getInstance().getPrefString("S_ACCESS_TOKEN", ""));
			break;
		case TENC:
			isAuthorized = !"".equals(AppUtils.getInstance().getPrefString("T_UID", "")) && !"".equals(AppUtils.getInstance().getPrefString("T_ACCESS_TOKEN", ""));
			break;
		}
		return isAuthorized;
	}
	
	/**
	 * The callback is stored before the web view starts, so it is in place whenever the result
	 * comes back. CODEFLAG is 1 for SINA and 2 for TENC, and it is left unset for GARVARIO.
	 */
	public void authorize(Activity activity, Platform platform, AuthCallback callback) {
		Bundle bundle = new Bundle(); 
		setCallback(callback);
		switch(platform){
		case SINA:{
			bundle.putInt("CODEFLAG", 1);
		}
			break;
		case TENC:{
			bundle.putInt("CODEFLAG", 2);
		}
			break;
		}
		// The target class is resolved against the application context, but the given activity
		// starts it, so the web view opens over that activity; authorize returns before any
		// sign-in has happened.
		Intent intent = new Intent();  
        intent.putExtras(bundle);  
        intent.setClass(GarvarioApp.instance.getApplicationContext(), WebViewActivity.class);
        activity.startActivity(intent); 
	}
	
	/**
	 * Delegates to AppUtils.toText; the methods below compare its result with "" to decide whether
	 * a coordinate or JSON value is present.
	 */
	public String asString(Object obj) {
		return AppUtils.getInstance().toText(obj);
	}
	
	public String getPref(String key) {
		return AppUtils.getInstance().getPrefString(key, "");
	}
	
	public void putPref(String key, String value) {
		AppUtils.getInstance().putPrefString(key, value);
	}
	
	/**
	 * Posts a text status and returns the response body. Returns "" for GARVARIO; an exception
	 * reaches the caller, which reports the share as failed.
	 */
	public String publishStatus(Platform platform, String msg, LocationInfo info) {
		String rsStr = "";
		
		// A null location becomes an empty LocationInfo so that the getters below can be called.
		if(info == null)
		{
			info = new LocationInfo();
		}
		
		try{
			switch(platform){
			case SINA:{ 
					// Each coordinate is checked on its own: with latitude "39.9" and longitude
					// "", only the lat pair is built, and toPairList receives null in place of
					// long.
					rsStr = requester.postForm("https://api.weibo.com/2/statuses/update.json", 
						AppUtils.getInstance().toPairList(
						new BasicNameValuePair("status" , msg),
						new BasicNameValuePair("access_token", getPref("S_ACCESS_TOKEN")),
						("".equals(asString(info.getLatitude())))?null:new BasicNameValuePair("lat" , asString(info.getLatitude())),
						("".equals(asString(info.getLongitude())))?null:new BasicNameValuePair("long" , asString(info.getLongitude()))
						), false, null).getBody();
				break;
			}
			case TENC:{ 
					// TENC also needs the openid from T_UID, the key from AppConfig.getQQKey and
					// format=json, and it names the coordinates latitude and longitude.
					rsStr = requester.postForm("https://graph.qq.com/t/add_t", 
						AppUtils.getInstance().toPairList(
						new BasicNameValuePair("content" , msg),
						new BasicNameValuePair("access_token", getPref("T_ACCESS_TOKEN")),
						new BasicNameValuePair("openid", getPref("T_UID")),
						new BasicNameValuePair("oauth_consumer_key", AppConfig.getQQKey()),
						new BasicNameValuePair("format", "json"),
						("".equals(asString(info.getLatitude())))?null:new BasicNameValuePair("latitude" , asString(info.getLatitude())),
						("".equals(asString(info.getLongitude())))?null:new BasicNameValuePair("longitude" , asString(info.getLongitude()))
						), false, null).getBody();
				break;
			}
			}
		}
		catch (Exception e) {
			// Any checked failure from the request is rethrown unchecked with the original as its
			// cause, so callers need no throws clause.
			throw new RuntimeException(e);
		} 
		return rsStr;
	}
	
	/**
	 * Same as publishStatus with an image part.
	 */
	public String publishWithImage(Platform platform, String msg, File img, LocationInfo info) {
		
		if(info == null)
		{
			info = new LocationInfo();
		}
		
		try{
			switch(platform){
			case SINA:{			
					// Each case returns directly, so only GARVARIO leaves the switch and reaches
					// the final return.
					return requester.postMultipart("https://api.weibo.com/2/statuses/upload.json", 
						AppUtils.getInstance().toPairList(
						new BasicNameValuePair("status" , msg),
						new BasicNameValuePair("access_token", getPref("S_ACCESS_TOKEN")),
						("".equals(asString(info.getLatitude())))?null:new BasicNameValuePair("lat" , asString(info.getLatitude())),
						("".equals(asString(info.getLongitude())))?null:new BasicNameValuePair("long" , asString(info.getLongitude()))
						),
						img, false, null).getBody();
			}
			case TENC:{			
					return requester.postMultipart("https://graph.qq.com/t/add_pic_t", 
						AppUtils.getInstance().toPairList(
						new BasicNameValuePair("content" , msg),
						new BasicNameValuePair("access_token", getPref("T_ACCESS_TOKEN")),
						new BasicNameValuePair("openid", getPref("T_UID")),
						new BasicNameValuePair("oauth_consumer_key", AppConfig.getQQKey()),
						new BasicNameValuePair("format", "json"),
						("".equals(asString(info.getLatitude())))?null:new BasicNameValuePair("latitude" , asString(info.getLatitude())),
						("".equals(asString(info.getLongitude())))?null:new BasicNameValuePair("longitude" , asString(info.getLongitude()))
						),
						img, false, null).getBody();
			}
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		} 
		return "";
	}
	
	public void logoutAll() {
		clearTokens(Platform.SINA);
		clearTokens(Platform.TENC);
	}
	
	/**
	 * Keys are set to "" rather than removed, which isAuthorized reads as signed out; S_NAME,
	 * T_NAME and the friend counts written by fetchUserInfo stay in place.
	 */
	public void clearTokens(Platform platform) {
		switch(platform){
		case SINA:{
			putPref("S_ACCESS_TOKEN", "");
			putPref("S_EXPIRES_IN", "");
			putPref("S_REMIND_IN", "");
			putPref("S_UID", "");
		}
			break;
		case TENC:{
			putPref("T_ACCESS_TOKEN", "");
			putPref("T_EXPIRES_IN", "");
			putPref("T_REMIND_IN", "");
			putPref("T_UID", "");
		}
			break;
		}
	}
	
	/**
	 * On failure the object comes back with only the fields set before it: if a SINA reply lacks
	 * friends_count, name, id and both URLs are already set, the friend count stays 0 and no
	 * preference is written.
	 */
	public UserInfo fetchUserInfo(Platform platform) {
		UserInfo userInfo = new UserInfo();
		try{
			switch(platform){
			case SINA:{
					String strResult = requester.getCached("https://api.weibo.com/2/users/show.json?uid=" + getPref("S_UID")+ "&access_token=" + getPref("S_ACCESS_TOKEN"), false).getBody();
					JSONObject jsonData = new JSONObject(strResult);
					userInfo.setName(asString(jsonData.getString("name")));
					userInfo.setUserId(asString(jsonData.getString("idstr")));
					userInfo.setProfileImageUrl(asString(jsonData.getString("profile_image_url")));
					userInfo.setAvatarUrl(asString(jsonData.getString("avatar_large")));
					userInfo.setFriendCount(AppUtils.getInstance().toInt(jsonData.getString("friends_count")));
					
					// The location is used only when splitting on spaces gives exactly two parts:
					// "P C" sets province P and city C, while one or three parts leave both unset.
					List<String> sfs = AppUtils.getInstance().splitToList(AppUtils.getInstance().toText(jsonData.getString("location")), " ");
					 if(sfs.size() == 2)
					 {
						 userInfo.setProprovince(sfs.get(0));
						 userInfo.setCity(sfs.get(1));
					 }
					
					// Codes m and f map to the two stored labels; any other value, empty included,
					// stores "".
					if("m".equals(AppUtils.getInstance().toText(jsonData.getString("gender")))){
						 userInfo.setGender("男");
					 }else if("f".equals(AppUtils.getInstance().toText(jsonData.getString("gender")))){
						 userInfo.setGender("女");
					 }else{
						 userInfo.setGender("");
					 }
					
					userInfo.setSite("SINA");
					
					// Preferences are written only after every field has parsed, so a failed parse
					// keeps the previous S_NAME and S_FRIENDCNT.
					AppUtils.getInstance().putPrefString("S_NAME", userInfo.getName());
					AppUtils.getInstance().putPrefInt("S_FRIENDCNT", userInfo.getFriendCount());
				break;
			}
			case TENC:{
					String strResult = requester.getCached("https://graph.qq.com/user/get_info?oauth_consumer_key=" + AppConfig.getQQKey() + "&openid="+ getPref("T_UID")+ "&format=json&&access_token=" + getPref("T_ACCESS_TOKEN"), false).getBody();
					JSONObject jsonAll = new JSONObject(strResult);
					// The TENC reply wraps the profile in data, which is read as a string and
					// parsed again; a missing data key throws and returns an empty UserInfo.
					JSONObject jsonData = new JSONObject(jsonAll.getString("data"));
					userInfo.setName(asString(jsonData.getString("nick")));
					userInfo.setUserId(asString(jsonData.getString("name")));
					
					// A TENC location must split into exactly three parts, and the first is
					// skipped: "X P C" gives province P and city C.
					List<String> sfs = AppUtils.getInstance().splitToList(asString(jsonData.getString("location")), " ");
					 if(sfs.size() == 3)
					 {
						 userInfo.setProprovince(sfs.get(1));
						 userInfo.setCity(sfs.get(2));
					 }
					
					// Sex codes 1 and 2 map to the same two labels as SINA's m and f; anything
					// else stores "".
					if("1".equals(AppUtils.getInstance().toText(jsonData.getString("sex")))){
						 userInfo.setGender("男");
					 }else if("2".equals(AppUtils.getInstance().toText(jsonData.getString("sex")))){
						 userInfo.setGender("女");
					 }else{
						 userInfo.setGender("");
					 }
					// Both image URLs come from head plus a size suffix: head "h" gives "h/50" and
					// "h/100", and an empty head leaves both as "".
					userInfo.setProfileImageUrl("".equals(asString(jsonData.getString("head")))?"":(asString(jsonData.getString("head"))+"/50"));
					userInfo.setAvatarUrl("".equals(asString(jsonData.getString("head")))?"":(asString(jsonData.getString("head"))+"/100"));
					
					userInfo.setFriendCount(AppUtils.getInstance().toInt(jsonData.getString("idolnum")));
					
					userInfo.setSite("TQQ");
					
					AppUtils.getInstance().putPrefString("T_NAME", userInfo.getName());
					AppUtils.getInstance().putPrefInt("T_FRIENDCNT", userInfo.getFriendCount());
				break;
			}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		return userInfo;
	}
	
	/**
	 * Returns up to 20 followed users as UserInfo objects and appends their quoted IDs to ids; for
	 * GARVARIO, or on any failure, it returns the users gathered so far.
	 */
	public List fetchFriends(Platform platform, int pageNum, StringBuffer ids) {
		
		List<UserInfo> friends = new ArrayList<UserInfo>();
		
		List<String> fields = new ArrayList<String>();
		
		try{
			switch(platform){
			case SINA:{
					fields.clear();
					fields.add("name");
					fields.add("idstr");
					fields.add("profile_image_url");
					fields.add("avatar_large");
					// The offset is (pageNum-1)*20, so page 1 starts at 0 and page 3 at 40; page
					// numbers start at 1.
					String strResult = requester.getCached("https://api.weibo.com/2/friendships/friends.json?count=20&cursor=" + (pageNum-1)*20 + "&uid=" + getPref("S_UID")+ "&access_token=" + getPref("S_ACCESS_TOKEN"), false).getBody();
					List<Map> jsonlst = JsonUtil.getInstance().getList(strResult, "users", fields);
					
					for(int i=0; i<jsonlst.size(); i++) {
						Map jMap = jsonlst.get(i);
						UserInfo user = new UserInfo();
						user.setName(asString(jMap.get("name")));
						user.setUserId(asString(jMap.get("idstr")));
						user.setProfileImageUrl(asString(jMap.get("profile_image_url")));
						user.setAvatarUrl(asString(jMap.get("avatar_large")));
						user.setSite("SINA");
						// Written once per user with the same value, so loginsite changes only
						// when the page holds at least one user.
						AppUtils.getInstance().putPrefString("loginsite", "SINA");
						
						// Builds a quoted, comma-separated list: IDs a, b, c append 'a','b','c'.
						// An empty page appends nothing, and earlier contents of ids are kept in
						// front.
						if(i==0) ids.append("'");
						ids.append(user.getUserId()).append(i==jsonlst.size()-1 ? "'" : "','");
						friends.add(user);
					}
				break;
			}
			case TENC:{
					fields.clear();
					fields.add("name");
					fields.add("nick");
					fields.add("head");
					// TENC pages with startindex and reqnum instead of cursor and count, using the
					// same offset.
					String strResult = requester.getCached("https://graph.qq.com/relation/get_idollist?oauth_consumer_key=" + AppConfig.getQQKey() + "&reqnum=20&startindex=" + (pageNum-1)*20 + "&openid="+ getPref("T_UID")+ "&format=json&&access_token=" + getPref("T_ACCESS_TOKEN"), false).getBody();
					JSONObject jsonAll = new JSONObject(strResult);

					// The user array sits under data.info, so data is read as a string and handed
					// to JsonUtil with info as the array key.
					List<Map> jsonlst = JsonUtil.getInstance().getList(jsonAll.getString("data"), "info", fields);
					for(int i=0; i<jsonlst.size(); i++) {
						Map jMap = jsonlst.get(i);
						UserInfo user = new UserInfo();
						user.setName(asString(jMap.get("nick")));
						user.setUserId(asString(jMap.get("name")));
						user.setProfileImageUrl("".equals(asString(jMap.get("head")))?"":(asString(jMap.get("head"))+"/50"));
						user.setAvatarUrl("".equals(asString(jMap.get("head")))?"":(asString(jMap.get("head"))+"/100"));
						user.setSite("TQQ");
						AppUtils.getInstance().putPrefString("loginsite", "TQQ");
						
						if(i==0) ids.append("'");
						ids.append(user.getUserId()).append(i==jsonlst.size()-1 ? "'" : "','");
						friends.add(user);
					}
				break;
			}
			}
		}
		catch (Exception e) {
			// Failures are printed and swallowed; the list and ids keep the entries added before
			// the error.
			e.printStackTrace();
		}
		return friends;
	}

}
