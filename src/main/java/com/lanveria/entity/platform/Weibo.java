/*
 * Connects the game to Weibo: login uses SSO authorization and share sends a multi-part message
 * through the share API. Login results reach Lua as "sinaLogin" events with a result code. The
 * code is 0 for a valid token, 1 for an exception or an invalid token, and -1 for a cancel. The
 * constructor creates and registers the share API, so sharing works without logging in first.
 * `login` builds the auth info once and then starts a new SSO handler on every call. Its listener
 * stores the token, expiry and uid in fields before it reports to Lua.
 */
package com.lanveria.entity.platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.lanveria.application.Game;
import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Weibo bridge: login uses SSO and share uses the share API. Pay, friends and logout do nothing
 * and return 0.
 */
public class Weibo implements IThirdPartySdk{

	/**
	 * Weibo Web 授权类，提供登陆等功能
	 */
	private AuthInfo mAuthInfo;

	/**
	 * Written by the auth listener when authorization completes.
	 */
	private String mAccessToken;

	/** 微博分享的接口实例 */
	public IWeiboShareAPI mWeiboShareSDK;
	private final String APPID = "YOUR_WEIBO_APP_KEY";
	private final String REDIRECT_URL = "http://www.redirect.example";
	private final String SCOPE = "direct_messages_read";

	/**
	 * Static and replaced on every login call, so it holds the most recent handler.
	 */
	public static SsoHandler mSsoHandler;
	public String mUId;
	public String mExpires_in;

	public Weibo() {
		mWeiboShareSDK = WeiboShareSDK.createWeiboAPI(Game.mgame, APPID);
		mWeiboShareSDK.registerApp(); // 将应用注册到微博客户端
	}
	@Override
	public int login(String key, String parameter) {
		
		if (null == mAuthInfo) {
			mAuthInfo = new AuthInfo(Game.mgame, APPID, REDIRECT_URL,	SCOPE);
		}
		
		// A fresh handler is created for each login, even though the auth info is reused.
		mSsoHandler = new SsoHandler(AppActivity.mActivity, mAuthInfo);
		mSsoHandler.authorize(new AuthListener()); // 打开微博Authorize页面
		return 0;
	}

	@Override
	public int share(String key, String parameter) {
		String fileName = null;
		String content = null;
		String url = null;
		// Each key may be missing on its own: it reads as "", and the others are still read.
		try {
			JSONObject jsonData = new JSONObject(parameter);
			// If parameter is not valid JSON, all three stay null; post accepts null and empty
			// values.
			fileName = jsonData.optString("fileName");
			url = jsonData.optString("url");
			content = jsonData.optString("content");
		} catch (Exception e) {
		}
		post(content, fileName, url);
		return 0;
	}

	@Override
	public int pay(String key, String parameter) {

		return 0;
	}

	@Override
	public int friends(String key, String parameter) {
		return 0;
	}
	
	@Override
	public int logout(String key, String parameter) {
		return 0;
	}
	
	public static class WeiboListener {
		public final static int SUCCESS = 1;
		public final static int ERROR = 2;

		protected void onSuccess() {

		}

		protected void onError() {

		}
	}

	/**
	 * A non-blank url builds a web page message whose title and default text are msg, with the
	 * bundled push drawable as both thumbnail and image; fileName is ignored there. Otherwise the
	 * message gets text only if msg is non-blank and an image only if fileName is non-empty. With
	 * neither, an empty message is still sent.
	 */
	public void post(String msg, String fileName, String url) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
		if (url != null && !"".equals(url.trim())) {
			WebpageObject mediaObject = new WebpageObject();
			mediaObject.identify = Utility.generateGUID();
			mediaObject.title = msg;
			mediaObject.description = "";
			
			// 设置 Bitmap 类型的图片到网页对象里
			mediaObject.setThumbImage(BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.push));
			mediaObject.actionUrl = url;
			mediaObject.defaultText = msg;
			weiboMessage.mediaObject = mediaObject;
			
			ImageObject image = new ImageObject();
			Bitmap bmp = BitmapFactory.decodeResource(Game.mgame.getResources(), R.drawable.push);
			image.setImageObject(bmp);
			weiboMessage.imageObject = image;
		} else  {
			if (msg != null && !"".equals(msg.trim())) {
				TextObject textObject = new TextObject();
				textObject.text = msg;
				weiboMessage.textObject = textObject;
			}
			if (fileName != null && fileName.length() > 0) {
				ImageObject image = new ImageObject();
				String locatedFile = Game.mgame.getImagePath() + fileName;
				image.imagePath = locatedFile;
				weiboMessage.imageObject = image;
			}
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());//用transaction唯一标识一个请求
		request.multiMessage = weiboMessage;
		mWeiboShareSDK.sendRequest(Game.mgame, request);//发送请求消息到微博，唤起微博分享界面
	}

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = values.getString("access_token");
			// Values come from the Bundle as strings and may be null; the validity check below
			// decides which event is sent.
			mExpires_in = values.getString("expires_in");
			mUId = values.getString("uid");
			// 使用 Token 创建一个 AccessToken
			Oauth2AccessToken stoken = new Oauth2AccessToken(mAccessToken, mExpires_in);

			// A missing or expired token is reported as an exception (result 1).
			if (stoken.isSessionValid()) {
				// 此处执行认证成功后的操作
				Game.mActivity.runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						// Success payload keys: token, ids (the uid), expires_in and result 0.
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("token", mAccessToken);
						map.put("ids", mUId);
						map.put("expires_in", mExpires_in);
						map.put("result", 0);
						final JsonUtil json = new JsonUtil(map);
						// 延迟2秒后回调Lua
						new Thread(){
							@Override
							public void run() {
								// The sleep runs on a new thread, and callLua posts the event back
								// to the Lua thread. An interruption or any other exception drops
								// the event silently.
								try {
									Thread.sleep(2000);
									callLua("sinaLogin", json.toString());
								} catch (Exception e) {
									
								}
							}
						}.start();
					}
				});
			} else {
				// Routes through the same path as SDK errors, so Lua sees result 1 with this
				// message.
				onWeiboException(new WeiboException("invalid or expired token"));
			}
		}

		@Override
		public void onCancel() {
			// A cancel sends result -1 with no token fields.
			Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {	
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("result", -1);
					JsonUtil json = new JsonUtil(map);
					String sinaStr = json.toString();
					HandMachine.getHandMachine().luaCallEvent("sinaLogin", sinaStr);
				}
			});
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.d("Weibo ", "Auth exception : " + e.getMessage());
			// This is called by the SDK on auth errors and by onComplete when the token is
			// invalid.
			final String errorMsg = e.getMessage();

			// 授权异常
			Game.mActivity.runOnLuaThread(new Runnable() {

				@Override
				public void run() {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("result", 1);
					map.put("msg", errorMsg);
					JsonUtil json = new JsonUtil(map);
					String sinaStr = json.toString();
					HandMachine.getHandMachine().luaCallEvent("sinaLogin", sinaStr);
				}

			});
		}
	}
	
	/**
	 * Posts any event name and payload to Lua on the Lua thread; the success path of login uses it
	 * after its delay.
	 */
	public void callLua(final String key, final String result) {
		Game.mgame.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, result);
			}
		});
	}

}
