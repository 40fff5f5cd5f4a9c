/*
 * Stand-in for the WeChat SDK's BaseReq, which is not available here: a request to the WeChat
 * client; it writes its command and fields into the intent's extras (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	/** Writes "wx_command" and the request's fields for the client. */
	public void toBundle(Bundle bundle) {
		bundle.putString("wx_transaction", transaction);
	}
}
