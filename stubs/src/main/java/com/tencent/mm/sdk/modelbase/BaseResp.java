/*
 * Stand-in for the WeChat SDK's BaseResp, which is not available here: the client's answer
 * (0 = done, -2 = cancelled by the user, other values = failure).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
