/*
 * Sends text, or a link with an optional thumbnail, to WeChat through its open SDK. Each share
 * creates and registers an API object, fills a WXMediaMessage, tags the request with a
 * type-plus-time transaction id and sends it; bitmapToBytes turns the thumbnail into PNG bytes.
 */
package com.garvario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import cache.ImageFileStore;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeChatShare {
	
	private static WeChatShare instance = null;
	
	public static WeChatShare getInstance(){
		if(instance == null){
			instance = new WeChatShare();
		}
		return instance;
	}
	
	private final int maxImageBytes = 2764800;
	
	public void shareText(Context context, String content){

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		final IWXAPI api = WXAPIFactory
				.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;

		// 调用api接口发送数据到微信
		api.sendReq(req);

	}
	
	public void shareWebpage(Context context, String imagePath, String title, String content, String url){
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		final IWXAPI api = WXAPIFactory
				.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);

		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		Bitmap thumb = null;
		// An empty imagePath sends the page with no thumbnail; otherwise the image must already
		// exist and decode, or a toast is shown and nothing is sent.
		if(!imagePath.equals("")){
			String path = ImageFileStore.getRootDir()
					+ ImageFileStore.fileName(imagePath);
			File file = new File(path);
			if (file.exists()) {
				 Bitmap orgBitmap = BitmapFactory.decodeFile(path);
				 if(orgBitmap == null){
					    Toast.makeText(context,
						"该图片正在下载,请下载完成后尝试发送该图片给微信好友"+ path, 0).show();
					    return ;
				 }
			     // The thumbnail is always 100x130 with filtering, whatever the source aspect
			     // ratio; the full-size bitmap is freed right away.
			     thumb = Bitmap.createScaledBitmap(orgBitmap, 100, 130, true);
			     orgBitmap.recycle();
			}else{
				Toast.makeText(context,
						"文件不存在" + " path = " + path, 0).show();
					return ;
			}
		}
		
	    // 初始化一个WXWebpageObject对象 
	    WXWebpageObject webpage = new WXWebpageObject(); 
	    webpage.webpageUrl = url; 
	     
	    // 用WXWebpageObject对象初始化一个WXMediaMessage对象 
	    WXMediaMessage msg = new WXMediaMessage(webpage); 
	    msg.title = title; 
	    msg.description = AppUtils.getInstance().substringRange(content, 0, 50); 
	    if(!imagePath.equals("")){
	       // Passing true recycles the thumbnail after encoding, so it must not be used after this
	       // line.
	       msg.thumbData = WeChatShare.getInstance().bitmapToBytes(thumb, true); 
	    }
	    // 构造一个Req 
	    SendMessageToWX.Req req = new SendMessageToWX.Req(); 
	    req.transaction = buildTransactionId("webpage"); 
	    req.message = msg; 
	    req.scene = 0; 
	     
	    // 调用api接口发送数据到微信 
	    api.sendReq(req); 
		
	}
	
	public byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect; recycling comes after compress, when
		// the bytes are already in the stream.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; the bytes were already copied out.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String buildTransactionId(String type) {
		// Example: type webpage at time 12345 ms gives webpage12345; a null type gives just the
		// time, and two calls in the same millisecond give the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
