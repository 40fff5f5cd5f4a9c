/*
 * A static wrapper around the WeChat SDK. It holds one shared IWXAPI instance and checks whether
 * the app is installed and recent enough. It also builds pay, share and authorization requests.
 * `handlePay` and `handleLogin` register the app before sending. The share methods send through
 * the `api` field directly, so `getWxApi` must have run first. In `WeChat.share`, the preceding
 * `isInstalled` call does this. The key constants are shared with `WeChat.pay`, which uses them
 * both to read the caller's JSON and to fill the map passed here.
 */
package com.lanveria.entity.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.ConfigUtil;
import com.lanveria.made.AppActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;

public class WeChatApi {
	/**
	 * Stays null until getWxApi runs; the share methods dereference it without creating it.
	 */
	private static IWXAPI api;
	private static final String TAG = "WeChatApi";
	private static final String defaultUrl = "http://poker.example/adp/apps/index.php?n=10000";
	/**
	 * Used both as the JSON key in WeChat.pay and as the map key whose value becomes the request's
	 * extData.
	 */
	public static final String ORDER_ID_KEY = "ORDER";

	/**
	 * Each of these names is read from the pay JSON and then used as a map key in handlePay.
	 */
	public static final String APP_ID_SERVER = "appId";
	public static final String PARTNER_ID_SERVER = "partnerId";
	public static final String PREPAY_ID_SERVER = "prepayId";
	public static final String PACKAGE_SERVER = "package";
	public static final String NONCESTR_SERVER = "nonceStr";
	public static final String TIMESTAMP_SERVER = "timeStamp";
	public static final String SIGN_SERVER = "sign";
	public static final String ORDER_BODY_KEY = "body";
	public static final String ORDER_TOTAL_FEE_KEY = "total_fee";

	/**
	 * Synchronized so that concurrent first calls create only one instance; the current activity
	 * is the context.
	 */
	public static synchronized IWXAPI getWxApi() {
		if (null == api) {
			api = WXAPIFactory.createWXAPI(AppActivity.mActivity,
					WeChat.APP_ID);
		}
		return api;
	}
	
	/**
	 * A null map sends nothing; a key absent from the map leaves the matching request field null.
	 */
	public static void handlePay(HashMap<String, String> payInfo) {
		if (null != payInfo) {
			PayReq req = new PayReq();
			req.appId = payInfo.get(APP_ID_SERVER);
			req.partnerId = payInfo.get(PARTNER_ID_SERVER);
			req.prepayId = payInfo.get(PREPAY_ID_SERVER);
			req.packageValue = payInfo.get(PACKAGE_SERVER);
			req.nonceStr = payInfo.get(NONCESTR_SERVER);
			req.timeStamp = payInfo.get(TIMESTAMP_SERVER);
			req.sign = payInfo.get(SIGN_SERVER);
			req.extData = payInfo.get(ORDER_ID_KEY);
			// Registration goes through getWxApi, so api is non-null by the next line.
			regToWx();
			api.sendReq(req);
		}

	}

	public static void regToWx() {
		getWxApi().registerApp(WeChat.APP_ID);
	}

	/**
	 * Same minimum API level as isVersionAvailable, but false when the app is not installed.
	 */
	public static boolean isWxPaySupported() {
		IWXAPI wxApi = getWxApi();
		if (wxApi.isWXAppInstalled()) {
			// Same support threshold as isVersionAvailable, with an install check first.
			return wxApi.getWXAppSupportAPI() >= 0x22000001;
		} else {
			return false;
		}
	}

	public static boolean isInstalled() {
		return getWxApi().isWXAppInstalled();
	}

	/**
	 * Compares the installed app's supported API level with a fixed minimum.
	 */
	public static boolean isVersionAvailable() {
		return getWxApi()
				.getWXAppSupportAPI() >= 0x22000001;
	}

	/**
	 * 分享图片到微信好友
	 */
	public static boolean shareWeChat(String fileName, String title) {
		return shareWeChat(fileName, title, false);
	}
	
	/**
	 * 分享图片到微信好友或朋友圈
	 */
	public static boolean shareWeChat(String fileName, String title, boolean isCircle) {
		boolean isSuccess = false;
		// The file name is appended directly to the activity's image path; when no file exists
		// there, nothing is sent and false is returned.
		String path = AppActivity.mActivity.getImagePath() + fileName;
		File file = new File(path);
		if (file.exists()) {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(path);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// If decoding fails the message is sent without a thumbnail; otherwise a 100x100 copy
			// is made and the full bitmap is recycled.
			Bitmap bmp = BitmapFactory.decodeFile(path);
			if (null != bmp) {
				Bitmap thumbBmp = BitmapUtil.createScaledBitmap(bmp, 100, 100,
						null);
				bmp.recycle();
				msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Transaction ids are "WeChatApi" followed by the current millisecond time.
			req.transaction = generateTransaction(TAG);
			req.message = msg;
			// WXSceneSession是分享到好友会话
			//WXSceneTimeline是分享到朋友圈
			if (isCircle) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			// Returns the SDK's sendReq result, which WeChat.share uses to decide whether to
			// report failure.
			isSuccess = api.sendReq(req);
		}
		return isSuccess;
	}
	
	/**
	 * 分享网页到微信好友
	 */
	public static boolean shareWeChat(String fileName, String url, String title) {
		return shareWeChat(fileName, url, title, false);
	}
	
	/**
	 * 分享网页
	 */
	public static boolean shareWeChat(String fileName, String url, String title, boolean isCircle) {
		// With no file name, or an undecodable file, the page is shared without a thumbnail.
		Bitmap bmp = null;
		if (fileName != null && fileName.length() > 0) {
			String path = AppActivity.mActivity.getImagePath() + fileName;
			bmp = BitmapFactory.decodeFile(path);
		}

		WXWebpageObject webPage = new WXWebpageObject();
		// Null or empty urls fall back to defaultUrl; WeChat.share already sends blank urls to the
		// image share instead.
		if (url == null || "".equals(url)) {
			webPage.webpageUrl = defaultUrl;
		} else {
			webPage.webpageUrl = url;
		}
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		if (null != bmp) {
			// The thumbnail side goes through ConfigUtil.getX, unlike the fixed 100 used for image
			// shares.
			Bitmap thumbBmp = BitmapUtil.createScaledBitmap(bmp, ConfigUtil.getX(100), ConfigUtil.getX(100),
					null);
			bmp.recycle();
			msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction(TAG);
		req.message = msg;
		if (isCircle) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		return api.sendReq(req);
	}

	/**
	 * 执行微信授权登录
	 */
	public static void handleLogin(Activity activity) {
		// The app is registered before the auth request; this method does not receive the
		// response.
		regToWx();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo"; 
		req.state = "none";
		getWxApi().sendReq(req);
	}

    /**
     * A null type gives just the millisecond time as the id.
     */
    private static final String generateTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
