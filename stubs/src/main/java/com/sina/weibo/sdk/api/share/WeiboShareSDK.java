/*
 * Stand-in for the Weibo SDK's WeiboShareSDK and its share API, which are not available here.
 * The Weibo client is the package com.sina.weibo, asked for through the PackageManager.
 * sendRequest hands the message to it (action com.sina.weibo.action.SHARE, extras appKey,
 * packageName, transaction, text, imagePath, imageData, webpage url, title, text and thumbData)
 * and returns false when it is not installed. registerApp answers whether it is installed.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {
	private static final String CLIENT_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareApi(context, appKey);
	}

	private static class ShareApi implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;

		ShareApi(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		@Override
		public boolean registerApp() {
			try {
				context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			if (!registerApp()) {
				return false;
			}
			WeiboMultiMessage message = request.multiMessage;
			Intent intent = new Intent("com.sina.weibo.action.SHARE");
			intent.setPackage(CLIENT_PACKAGE);
			intent.putExtra("appKey", appKey);
			intent.putExtra("packageName", activity.getPackageName());
			intent.putExtra("transaction", request.transaction);
			if (message.textObject != null) {
				intent.putExtra("text", message.textObject.text);
			}
			if (message.imageObject != null) {
				intent.putExtra("imagePath", message.imageObject.imagePath);
				intent.putExtra("imageData", message.imageObject.imageData);
			}
			if (message.mediaObject != null) {
				intent.putExtra("webpageUrl", message.mediaObject.actionUrl);
				intent.putExtra("webpageTitle", message.mediaObject.title);
				intent.putExtra("webpageText", message.mediaObject.defaultText);
				intent.putExtra("webpageThumbData", message.mediaObject.thumbData);
			}
			activity.startActivity(intent);
			return true;
		}
	}
}
