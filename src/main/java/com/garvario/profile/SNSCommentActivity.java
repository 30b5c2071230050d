/*
 * Lets the user write a rated comment about an event, optionally attach a picked image and a
 * location, and publish it to the app server and, when switched on, to the SINA and TENC
 * platforms. initViews reads the event fields from the launching intent and routes every control's
 * clicks to onClick. Submitting with an image first runs uploadImage, which hands this activity to
 * UploadImageCallback; without an image, publish runs directly once the text is long enough.
 * publish picks the event type from hasImage, isMovie and isPosition, which the image picker
 * result, the location toggle and the event parameters set beforehand.
 */
package com.garvario.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvario.imagecache.DeviceUtils;
import com.garvario.model.LocationInfo;
import com.garvario.model.Platform;
import com.garvario.model.ShareHandler;
import com.garvario.model.SocialManager;
import com.garvario.model.SocialManager.ShareType;
import com.garvario.util.AppUtils;
import com.garvario.util.BaseActivity;
import com.garvario.util.BitmapUtils;
import com.garvario.util.DiskImageCache;
import com.garvario.util.GarvarioApp;
import com.garvario.util.TaskManager;
import com.markupartist.android.widget.ActionBar;
import com.tools.garvario.ImageShowActivity;
import com.tools.garvario.MapViewActivity;
import com.tools.garvario.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.message.BasicNameValuePair;

public class SNSCommentActivity extends BaseActivity implements TextWatcher {
	
	private EditText commentEdit;
	ImageView qqIcon;	
	ImageView sinaIcon;
	private ImageView picIcon;
	private ImageView previewImage;
	private ImageView locationIcon;	
	private TextView countText;
	TextView authText;
	private RatingBar ratingBar;
	private Button submitButton;
	
	
	private TextView locationText;
	private Uri imageUri;
	
	private File imageFile;
	
	/**
	 * Defaults to empty; several checks below compare against "" to decide whether a value is
	 * present.
	 */
	private String eventId="";
	private String eventTitle="";
	private String shareLat="";
	private String shareLng="";
	String shareBLat="";
	String shareBLng="";
	private String eventPara="";
	private String imagePath="";
	
	/**
	 * Package-private image fields that publish sends URL-encoded as the small, middle and
	 * original image parameters.
	 */
	String smallImage="";
	String midImage="";
	String originImage="";
	
	private String content="";
	private String eventType="";
	private String eventAddr="";
	private String eventPos="";
	private String address="";
	
	String extraImage="";
	String extraText="";
	
	/**
	 * Per-platform share switches flipped by toggleSina and toggleQq; publish sends to a platform
	 * only while its switch is on.
	 */
	boolean sinaEnabled=false;
	boolean qqEnabled=false;	
    /**
     * Labels offered by showAuthDialog; getPrivacy maps the label shown in authText back to a
     * privacy level, so these strings must match the ones compared there.
     */
    final String [] authOptions={"所有人能看","密友可见"};
	LocationInfo locationInfo=new LocationInfo();
	/**
	 * These flags decide the event type in publish, checked in the order image, movie, position;
	 * locationShared also decides whether the stored address or the event title is sent as the
	 * address.
	 */
	private boolean hasImage=false;
	private boolean isMovie=false;
	private boolean isPosition=false;
	private boolean locationShared=false;
	
	/**
	 * Built from the application context when the activity object is constructed, so
	 * GarvarioApp.instance must already be set by then.
	 */
	private DiskImageCache diskCache=new DiskImageCache(GarvarioApp.instance.getApplicationContext());
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friendcomm);	
		initViews();
		
		
	}
	
	/**
	 * getExtras() must be non-null, since each lookup dereferences it directly. The plain
	 * coordinates go into locationInfo for the platform uploads, while the B coordinates feed the
	 * map screen and the eventpos parameter.
	 */
	private void initViews(){
		
		
		eventId = urlEncode(getIntent().getExtras().getString("eventid"));
		eventTitle  = AppUtils.getInstance().toText((Object) getIntent().getExtras().getString("eventtitle"));
		
		eventPara = AppUtils.getInstance().toText((Object) getIntent().getExtras().getString("eventpara"));
		
		shareLat = urlEncode(getIntent().getExtras().getString("sharelat"));
		
		shareLng = urlEncode(getIntent().getExtras().getString("sharelng"));
		
		shareBLat = urlEncode(getIntent().getExtras().getString("shareblat"));
		
		shareBLng = urlEncode(getIntent().getExtras().getString("shareblng"));
		
		locationInfo.setLatitude(shareLat);
		
		locationInfo.setLongitude(shareLng);
		
		commentEdit=(EditText)findViewById(com.tools.garvario.R.id.eventdesc);
		
		authText = (TextView)findViewById(com.tools.garvario.R.id.auth);
		
		countText = (TextView)findViewById(com.tools.garvario.R.id.lefttext);
		
		
		locationText  = (TextView)findViewById(com.tools.garvario.R.id.location);
		
		qqIcon = (ImageView)findViewById(com.tools.garvario.R.id.shareqq);
		sinaIcon=(ImageView)findViewById(com.tools.garvario.R.id.sharesina);		
		picIcon=(ImageView)findViewById(com.tools.garvario.R.id.sharepic);
		previewImage=(ImageView)findViewById(com.tools.garvario.R.id.preview);
		
		
		locationIcon = (ImageView)findViewById(com.tools.garvario.R.id.shareloc);
		
		ratingBar = (RatingBar)findViewById(com.tools.garvario.R.id.rate);
		
		submitButton = (Button)findViewById(com.tools.garvario.R.id.btn1);
		
		
		authText.setText(getStringPref("AUTHTEXT", "所有人能看"));
		
		// The first matching substring wins: life and ticket events count as position shares and
		// movie events as movie shares, so "type=movie&type=life" is treated as a life event.
		if(eventPara.indexOf("type=life")>=0){
			isPosition=true;
		}else if(eventPara.indexOf("type=ticket")>=0){
			isPosition=true;
		}else if(eventPara.indexOf("type=movie")>=0){
			isMovie=true;
		}
		
		// Any event parameters hide the location toggle, so a location can be attached only to a
		// plain comment.
		if(!"".equals(eventPara)){
			locationIcon.setVisibility(View.GONE);
		}
		
		
		ActionBar actionBar = (ActionBar)findViewById(com.tools.garvario.R.id.actionbar);
		actionBar.setTitle("".equals(eventTitle)?"分享":"分享("+eventTitle+")");
		actionBar.setHomeAction(new BackAction());
		actionBar.addAction(new ShareAction());
		
        // Starts the rating at 5 by converting the string "5" to a float.
        ratingBar.setRating(AppUtils.getInstance().toFloat((Object) "5"));
		
		commentEdit.addTextChangedListener(this);
		
		// The activity itself is the click listener for every control; onClick dispatches on the
		// view id.
		submitButton.setOnClickListener(this);
		
		qqIcon.setOnClickListener(this);
		
		sinaIcon.setOnClickListener(this);
		
		authText.setOnClickListener(this);		
		picIcon.setOnClickListener(this);
		
		previewImage.setOnClickListener(this);		
		
		locationIcon.setOnClickListener(this);
		
		locationText.setOnClickListener(this);
		
		// The large bottom padding leaves room below the text; onImageSelected switches to a large
		// left padding so the text clears the 70x70 preview.
		commentEdit.setPadding(10, 10, 0, 100);
		
		
	}
	
	/**
	 * Sets the app-wide refreshPath flag first, even when the length check below then rejects the
	 * comment. With an image attached, the text length is not checked here.
	 */
	private void submit(){
		
		
		GarvarioApp.instance.refreshPath=true;
		
		if(hasImage){
			uploadImage();
		}else{
			// The text must have at least six characters; exactly five is rejected.
			if(commentEdit.getText().toString().length()>5){
				
				publish();	
				
			}else{
				showMessage("评论字数应大于5个");				
			}
		}
	}
	
	/**
	 * Action-bar share button; it runs the same submit as the bottom button.
	 */
	public class ShareAction implements ActionBar.Action {
		
		@Override
		public int getDrawable() {
			return R.drawable.ic_share;
		}

		@Override
		public void performAction(View view) {
			
			submit();
		}
	}

	 
	
	@Override
	public void onClick(View view)
	  {
		// Filled only by the preview and location cases.
		Bundle bundle = new Bundle();
	    switch (view.getId())
	    {
		   
		  case R.id.btn1:
		  case R.id.bt_title_actionhome:
			  
			 submit();
	    	  
	    	  break;
	    	  
	    	  
	     case R.id.preview:
	    	 
	    	  

	    	 bundle.putString("imgpath", imagePath);
	    	 startActivityNew(ImageShowActivity.class,bundle);
	    	 
	    	 break;
	     // Each tap flips locationShared and isPosition together and shows or hides the address
	     // line.
	     case R.id.shareloc:
	    	
	    	if(!locationShared){    		
	    		locationShared=true;
	    		isPosition=true;
	    		locationText.setVisibility(View.VISIBLE);
	    	}else{
	    		locationShared=false;
	    		isPosition=false;
	    		locationText.setVisibility(View.GONE);
	    	}
	    	
	    	// The stored address and B coordinates are loaded only while address is still empty,
	    	// and only then is the coordinate-conversion request sent with x as longitude and y as
	    	// latitude; LocationResultCallback receives the response along with this activity.
	    	if("".equals(address)){
    		  	 				
				  address=getStringPref("gaddress", "");
				  
				  eventAddr=address;
				  
				  shareBLat=getStringPref("gxpos", "");
				  
				  shareBLng=getStringPref("gypos", "");
				  
				  TaskManager
					.getInstance()
					.fetchString("http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x="+shareBLng+"&y="+shareBLat+"&callback=BMap.Convertor.cbk_7594", new LocationResultCallback(this));
		     	 
	    	}
	    	
    		  
    		// Set even when the tap has just hidden the line, so the text is ready the next time
    		// it is shown.
    		locationText.setText(address); 
			 
	    	   break;
	    	   
	     case R.id.sharepic:
	    	 
	      pickImage();
	      
	      break;
	      
	      
	     case R.id.location:
	    	 
	    	 bundle.putString("shopname", "");
			 // The map screen takes microdegree ints, so a shareBLat of "30.5" becomes 30500000.
			 bundle.putInt("bxpos", (int)( toDouble((Object) shareBLat) * 1E6));
			 bundle.putInt("bypos", (int)( toDouble((Object) shareBLng) * 1E6));
			 this.startActivityNew(MapViewActivity.class, bundle);
	    	 
	    	 break;
	      
	     case R.id.auth:  
	    	 
	    	 
	         showAuthDialog();
	    	  
	    	  break;

	     // An authorized platform just flips its share switch; otherwise authorization starts with
	     // authCallback and the switch is left unchanged here. The shareqq case below works the
	     // same way.
	     case R.id.sharesina:
	    	 
	    	 if(SocialManager.getInstance().isAuthorized(Platform.SINA)){
	    		 toggleSina();	   
	    	 }else{
	    		SocialManager.getInstance()
				.authorize(this, Platform.SINA, authCallback);

	    	 }

	    	 
	    	  break;
	    	  
	     case R.id.shareqq:
	    	 
	    	 if(SocialManager.getInstance().isAuthorized(Platform.TENC)){
	    	
	    		 toggleQq();
	    		 
	    	 }else{
	    		 SocialManager.getInstance().authorize(this, Platform.TENC, authCallback);
	    		 
	    	 }

	    	  break;
	    
	    }
	  }
	
	
	/**
	 * Handles only request code 3 with RESULT_OK, and data must then be non-null; any other
	 * result, such as a cancelled pick, leaves the image state as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3 && resultCode == RESULT_OK) {
			    
				imageUri = data.getData();
				
			    onImageSelected();
			    hasImage=true;
		}
		
		
		
	}
	/**
	 * Shows a loading indicator, recompresses the image, then posts it with the stored uid and the
	 * SNS picture type; UploadImageCallback is given this activity to handle the response.
	 */
	private void uploadImage(){
		
		
        ShareHandler pd =ShareHandler.create(1, this);  
        
        pd.showLoading("","上传图片......");  
		  
		try{
		   // The image is recompressed from quality 95 down before upload. If that throws, imageFile
		   // keeps the file set in onImageSelected and that file is uploaded instead.
		   imageFile=diskCache.compressFile(new File(imagePath), 95);	
		}catch(Exception e){
	    }
		
		TaskManager
		.getInstance()
		.fetchList("http://www.appserver.example/uploadimg.html",AppUtils.getInstance().toPairList(new BasicNameValuePair("uid", AppUtils.getInstance().getPrefString("", "")),
				new BasicNameValuePair("pictype", "SNS")), imageFile, new UploadImageCallback(this));
	}

	/**
	 * A content URI is resolved to a file path through getPathFromUri; any other scheme uses the
	 * URI path directly. The preview is decoded at roughly 70 pixels and then scaled to exactly
	 * 70x70.
	 */
	private void onImageSelected(){
		previewImage.setVisibility(View.VISIBLE);
		commentEdit.setPadding(110, 10, 0, 0);
		hasImage=true;
		
	
		imageFile=null;		
		
		if(imageUri.getScheme().equals("content")){
			
			imagePath=getPathFromUri(imageUri);
			
			imageFile=new File(imagePath);		   
		}else{
			
			imagePath=imageUri.getPath();
			
			imageFile=new File(imagePath);		
		}
	
		previewImage.setImageBitmap(BitmapUtils.getInstance().scale(decodeSampledBitmap(imageUri,70), 70, 70));
		
        if(imageFile==null){
			
			showMessage("错误!");
		}
	
	}
	
	/**
	 * Sends to each enabled platform first, then posts the comment to the app server, with
	 * ShareResultCallback handling the reply.
	 */
	@SuppressWarnings({  "deprecation", "null"})
	final void publish() {

		ShareHandler pd =ShareHandler.create(1, this);  
		
        pd.showLoading("","分享评论......");  
        
	
		
		content=commentEdit.getText().toString();
		
		// An empty comment with an image gets a default text for the platform posts; the server
		// still receives the raw, possibly empty, editor text as eventdesc.
		if("".equals(content)&&!"".equals(imagePath)){
			content="分享图片";
		}
		
		if(qqEnabled){

			// The event title is wrapped as a tag before the content, so a title "Cafe" and the
			// text "nice" give "#Cafe#nice".
			TaskManager
			.getInstance()
			.uploadFile("shareqq",Platform.TENC,("".equals(eventTitle)?"":"#"+eventTitle+"#")+content,"".equals(imagePath)?null:new File(imagePath),locationInfo,null);
		}
		

			
		if(sinaEnabled){
			
			TaskManager
			.getInstance()
			.uploadFile("sharesina",Platform.SINA,("".equals(eventTitle)?"":"#"+eventTitle+"#")+content,"".equals(imagePath)?null:new File(imagePath),locationInfo,null);
		}
		// Starts as MSG; an image wins over movie, and movie wins over position.
		eventType=SocialManager.getInstance().shareTypeName(ShareType.MSG);
		
		if(hasImage){
			eventType=SocialManager.getInstance().shareTypeName(ShareType.IMG);
		}else if(isMovie){
			eventType=SocialManager.getInstance().shareTypeName(ShareType.MOVIE);			
		}else if(isPosition){
			eventType=SocialManager.getInstance().shareTypeName(ShareType.POS);
			// Without a location chosen by the user, a position share sends the event title as its
			// address.
			if(!locationShared){
				eventAddr=eventTitle;
			}
			// A shareBLat of "30.5" and a shareBLng of "120.1" give "30.5,120.1".
			eventPos=shareBLat+","+shareBLng;
		}	
		
		// Both the gid query value and the eventid parameter carry eventId, which initViews has
		// already URL-encoded.
		TaskManager
		.getInstance()
		.fetchList("http://www.appserver.example/fbpath.html?gid="+eventId,AppUtils.getInstance().toPairList(new BasicNameValuePair("mobid", getStringPref("","")),
				new BasicNameValuePair("eventid",eventId),
				new BasicNameValuePair("eventrate",AppUtils.getInstance().toText(Float.valueOf(ratingBar.getRating()))),
				new BasicNameValuePair("eventdesc",commentEdit.getText().toString()),
				new BasicNameValuePair("eventtype",eventType),
				new BasicNameValuePair("eventauth",SocialManager.getInstance().privacyName(getPrivacy())),
				new BasicNameValuePair("eventpos",eventPos),
				new BasicNameValuePair("eventaddr",eventAddr),
				new BasicNameValuePair("eventpara",urlEncode(eventPara)),
				new BasicNameValuePair("eventtitle",eventTitle),
				new BasicNameValuePair("eventsimg",urlEncode(smallImage)),
				new BasicNameValuePair("eventmimg",urlEncode(midImage)),
				new BasicNameValuePair("eventoimg",urlEncode(originImage))), null,new ShareResultCallback(this));
	}

	/**
	 * Reads only the image bounds from a first stream, then reopens the URI and decodes with a
	 * power-of-two sample size; returns null on IOException.
	 */
	public Bitmap decodeSampledBitmap(Uri uri, int outSize) {
	    InputStream stream = null;
	    int huh=1;
	    try {
	    	
	    	stream = getContentResolver().openInputStream(uri);
	    	
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
	        options.inJustDecodeBounds = true;	    		      
	    	
	        BitmapFactory.decodeStream(stream,null,options);
	        
	        stream.close();
	       
            // double the sample size until both sides fit into outSize
            while(true)
            {        	
    	      
	    	   if(
	    	    (options.outWidth/huh <= outSize) && 	
	    		(options.outHeight/huh <= outSize)) 
	    		{
	    		   break;
	    		}
	    	   huh=huh*2;	    	 
              
	          }                    	 	   
	    	
	        options.inJustDecodeBounds = false;
	        options.inSampleSize=huh;
	        // The bounds pass used up the first stream, so the URI is opened again for the real
	        // decode.
	        stream = getContentResolver().openInputStream(uri);
	        return BitmapFactory.decodeStream(stream, null, options);
	    } catch (IOException e) {
	        return null;
	    } finally {
	        if (stream != null){
	            try { stream.close(); } catch (IOException e) { }
	        }
	    }
	}

	/**
	 * Derives the privacy level from the label shown in authText; any label that matches none of
	 * these falls back to PUB.
	 */
	private SocialManager.Privacy getPrivacy(){
		
		String authTextStr=authText.getText().toString();		
		SocialManager.Privacy privacy=SocialManager.Privacy.PUB;

		if("密友可见".equals(authTextStr)) {
			privacy=SocialManager.Privacy.FRI;
		} else if("所有人能看".equals(authTextStr)){
			privacy=SocialManager.Privacy.PUB;
		} else if("仅自己可见".equals(authTextStr)){
			privacy=SocialManager.Privacy.PRI;
		}		
		 
		 return privacy;
	}
	
	/**
	 * One listener serves authorization for both platforms; ShareIconsListener is given this
	 * activity.
	 */
	SocialManager.AuthCallback authCallback=new ShareIconsListener(this);
	
	/**
	 * Each call flips the switch and shows the colored icon when on and the black one when off;
	 * toggleSina works the same way.
	 */
	private void toggleQq(){	
		
		if(!qqEnabled){
			
			qqIcon.setImageResource(R.drawable.share_qq);
			qqEnabled=true;		
		}else{
			
			qqIcon.setImageResource(R.drawable.share_qq_black);
			qqEnabled=false;			
		}
	}
	
	private void toggleSina(){
		
		
		
		if(!sinaEnabled){
			
			sinaIcon.setImageResource(R.drawable.share_weibo);
			sinaEnabled=true;	
			
		}else{
			
			sinaIcon.setImageResource(R.drawable.share_weibo_black);
			sinaEnabled=false;
			
		}
	}
	
	
	/**
	 * Item clicks go to ShareTypeSelectListener with this activity; getPrivacy later reads the
	 * chosen privacy back from authText's label.
	 */
	private void showAuthDialog(){
		
		
		AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);

		builder.setTitle("设置");
		
		
		builder.setItems(authOptions, new ShareTypeSelectListener(this));
		
		
		builder.show();
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	/**
	 * Shows the number of characters left out of 140; with 12 typed, it shows 128.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		if(start==0&&s.equals("")){
			countText.setText("剩余"+140+"字");
		}else{
			countText.setText("剩余"+(140-s.length())+"字");
		}
	
		
		
	  	  	  
	}
	
	
	/**
	 * A first back press while text is present shows a non-cancelable confirm dialog and returns
	 * false without calling super, so the default back handling does not run. The OK button gets
	 * FinishDialogListener and the cancel button gets DismissDialogListener, each given this
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
	    
	    	if(commentEdit.getText().toString().length()>0){
	    	
	    	
	    	   AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);
			
		       builder.setTitle(R.string.giveupmsg)
				
			       .setCancelable(false)
				
			       .setIcon(android.R.drawable.ic_menu_help)
				
				   .setPositiveButton(R.string.okBtn,
						new FinishDialogListener(this))
				
				   .setNegativeButton(R.string.cancelBtn,
						new DismissDialogListener(this));

		       AlertDialog alert = builder.create();
		
		       alert.show(); 
		       return false;
	    	
	    	}
	    }
	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		
		super.onResume();	
	
	}
}
