/*
 * Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the old WeChat SDK: the request that
 * IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
