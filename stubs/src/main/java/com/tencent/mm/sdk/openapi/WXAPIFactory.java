/*
 * Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI, which are not available here.
 * The client is the package com.tencent.mm, asked for through the PackageManager of the context
 * given; its supported API level is its version code. sendReq hands the request to the client:
 * an intent with action com.tencent.mm.sdk.action.REQUEST to that package, carrying wx_app_id,
 * wx_app_package and the request's extras (wx_command "sendAuth", "sendMessage" or "pay", and
 * its fields). The client answers by starting <wx_app_package>.wxapi.WXEntryActivity (login,
 * share) or .wxapi.WXPayEntryActivity (pay) with wx_command, wx_err_code and, for a login,
 * wx_auth_code; handleIntent reads that into SendAuth.Resp or PayResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String CLIENT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new ClientApi(context, appId);
	}

	private static class ClientApi implements IWXAPI {
		private final Context context;
		private String appId;

		ClientApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		private PackageInfo client() {
			try {
				return context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			return client() != null;
		}

		@SuppressWarnings("deprecation")
		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = client();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Bundle extras = new Bundle();
			req.toBundle(extras);
			Intent intent = new Intent("com.tencent.mm.sdk.action.REQUEST");
			intent.setPackage(CLIENT_PACKAGE);
			intent.putExtras(extras);
			intent.putExtra("wx_app_id", appId);
			intent.putExtra("wx_app_package", context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			String command = intent == null ? null : intent.getStringExtra("wx_command");
			BaseResp resp;
			if ("sendAuth".equals(command)) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("wx_auth_code");
				resp = auth;
			} else if ("pay".equals(command)) {
				resp = new PayResp();
			} else {
				return false;
			}
			resp.errCode = intent.getIntExtra("wx_err_code", -1);
			handler.onResp(resp);
			return true;
		}
	}
}
