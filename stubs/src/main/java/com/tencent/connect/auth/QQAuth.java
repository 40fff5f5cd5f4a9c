/*
 * Stand-in for the QQ SDK's QQAuth, which is not available here: the app's QQ registration,
 * created by the login and not otherwise used.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final String appId;

	private QQAuth(String appId) {
		this.appId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}
}
