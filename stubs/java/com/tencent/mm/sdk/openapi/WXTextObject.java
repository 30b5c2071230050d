/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXTextObject of the old WeChat SDK: a text message body.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
