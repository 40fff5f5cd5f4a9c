/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage, which is not available here: a share's text,
 * image and webpage, any of which may be absent.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
