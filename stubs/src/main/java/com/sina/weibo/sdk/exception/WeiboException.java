/*
 * Stand-in for the Weibo SDK's WeiboException, which is not available here: why a Weibo
 * authorisation failed.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
