/*
 * Stand-in for the Weibo SDK's TextObject, which is not available here: the text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
