/*
 * Stand-in for the Weibo SDK's SsoHandler, which is not available here. authorize asks the
 * PackageManager for the Weibo client (package com.sina.weibo): without it the listener gets
 * onWeiboException; with it the client's authorisation is opened for a result (action
 * com.sina.weibo.action.SSO_AUTHORIZE, extras appKey, redirectUri, scope, packageName).
 * authorizeCallBack takes that result: RESULT_OK gives onComplete with the returned extras
 * (access_token, expires_in, uid), anything else onCancel; results of other requests are left
 * alone.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	private static final String CLIENT_PACKAGE = "com.sina.weibo";
	private static final int REQUEST_CODE = 32973;

	private final Activity activity;
	private final AuthInfo authInfo;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onWeiboException(new WeiboException("Weibo client is not installed"));
			return;
		}
		this.listener = listener;
		Intent intent = new Intent("com.sina.weibo.action.SSO_AUTHORIZE");
		intent.setPackage(CLIENT_PACKAGE);
		intent.putExtra("appKey", authInfo.getAppKey());
		intent.putExtra("redirectUri", authInfo.getRedirectUrl());
		intent.putExtra("scope", authInfo.getScope());
		intent.putExtra("packageName", activity.getPackageName());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		WeiboAuthListener answered = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK) {
			Bundle values = data == null ? null : data.getExtras();
			answered.onComplete(values == null ? new Bundle() : values);
		} else {
			answered.onCancel();
		}
	}
}
