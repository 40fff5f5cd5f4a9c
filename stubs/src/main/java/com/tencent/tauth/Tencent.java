/*
 * Stand-in for the QQ SDK's Tencent, which is not available here. login asks the PackageManager
 * for the QQ client (package com.tencent.mobileqq): without it the listener gets onError at once;
 * with it the client's authorisation is opened (intent with action
 * com.tencent.mobileqq.action.AUTHORIZE to that package, extras appid, scope, package).
 * The app's onActivityResult does not pass results on to this SDK, so the client answers with a
 * broadcast to the app's package, action com.tencent.tauth.action.AUTH_RESULT: extra "response"
 * (the JSON with access_token, openid, expires_in) gives onComplete(JSONObject), extras
 * "error_code"/"error_msg" give onError, neither gives onCancel. A newer login replaces a login
 * still waiting for its answer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String CLIENT_PACKAGE = "com.tencent.mobileqq";
	private static final String ACTION_AUTH_RESULT = "com.tencent.tauth.action.AUTH_RESULT";
	private static BroadcastReceiver sWaiting;
	private static Context sWaitingContext;

	private final String appId;
	private String accessToken;
	private String expiresTime;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "QQ client is not installed", null));
			return -1;
		}
		final Context app = activity.getApplicationContext();
		if (sWaiting != null) {
			sWaitingContext.unregisterReceiver(sWaiting);
		}
		sWaiting = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				app.unregisterReceiver(this);
				sWaiting = null;
				answer(intent, listener);
			}
		};
		sWaitingContext = app;
		app.registerReceiver(sWaiting, new IntentFilter(ACTION_AUTH_RESULT));
		Intent request = new Intent("com.tencent.mobileqq.action.AUTHORIZE");
		request.setPackage(CLIENT_PACKAGE);
		request.putExtra("appid", appId);
		request.putExtra("scope", scope);
		request.putExtra("package", app.getPackageName());
		activity.startActivity(request);
		return 0;
	}

	private static void answer(Intent intent, IUiListener listener) {
		String response = intent.getStringExtra("response");
		if (response != null) {
			JSONObject json;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				listener.onError(new UiError(-4, e.getMessage(), response));
				return;
			}
			listener.onComplete(json);
		} else if (intent.hasExtra("error_code")) {
			listener.onError(new UiError(intent.getIntExtra("error_code", -1),
					intent.getStringExtra("error_msg"), null));
		} else {
			listener.onCancel();
		}
	}

	public void setAccessToken(String accessToken, String expiresTime) {
		this.accessToken = accessToken;
		this.expiresTime = expiresTime;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
