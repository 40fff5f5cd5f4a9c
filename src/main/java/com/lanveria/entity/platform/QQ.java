/*
 * Starts a QQ login through the Tencent SDK and hands the resulting credentials to the Lua side.
 * `login` creates the Tencent and QQAuth instances on first use and opens the login UI with the
 * requested scope. The inner listener receives the SDK's JSON response and stores the token, open
 * id and expiry in the public fields. It passes them to the Tencent instance and posts a "qqLogin"
 * event on the Lua thread.
 */
package com.lanveria.entity.platform;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Login-only bridge to the QQ SDK. Share, pay, friends and logout do nothing and return 0.
 */
public class QQ implements IThirdPartySdk{

	/**
	 * 是用来进行应用接入的一些辅助操作，如登录、分享等
	 */
	private Tencent mTencent;
	private final String APPID = "YOUR_QQ_APP_ID";
	public QQAuth mQQAuth;
	public String mAccessToken;
	public String mOpenId;
	public String scope = "get_simple_userinfo,get_user_profile," +
			"add_share,add_topic,list_album,get_app_friends," +
			"get_user_info,upload_pic,add_album,get_fanslist";
	public String mExpires_in;
	@Override
	public int login(String key, String parameter) {
		// Both SDK instances are built only on the first login and reused on later calls.
		if (null == mTencent) {
			mTencent = Tencent.createInstance(APPID, LanveriaApp.getApplication());
        }

        if (null == mQQAuth) {
        	mQQAuth = QQAuth.createInstance(APPID, LanveriaApp.getApplication());
        }
		// Returns 0 at once; the login result arrives later through the listener, never through
		// this return value.
		mTencent.login(AppActivity.mActivity, scope, new BaseUiListener());
		return 0;
	}

	@Override
	public int share(String key, String parameter) {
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

	private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject)response;
            mAccessToken = jsonResponse.optString("access_token", "");
            mOpenId = jsonResponse.optString("openid", "");
            // A missing expiry reads as "0", and a non-numeric one leaves expires_in at 0, so the
            // stored expiry becomes the current time.
            mExpires_in = jsonResponse.optString("expires_in", "0");
        		long expires_in = 0;
			try {
				expires_in = Long.parseLong(mExpires_in);
			} catch(NumberFormatException exception) {
			}
			
			// Converts relative seconds to an absolute millisecond time, e.g. "3600" gives now +
			// 3,600,000 ms.
			long setExpires = System.currentTimeMillis() + expires_in * 1000;
            
            mTencent.setAccessToken(mAccessToken, ""+setExpires);

            mTencent.setOpenId(mOpenId);
            // The Lua payload carries the raw expires_in string, not the computed absolute time;
            // "ids" holds the open id.
            Game.mgame.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("token", mAccessToken);
					map.put("ids", mOpenId);
					map.put("expires_in", mExpires_in);
					JsonUtil json = new JsonUtil(map);
					String qqStr = json.toString();
					HandMachine.getHandMachine().luaCallEvent("qqLogin", qqStr);
				}
			  });
        }

        /**
         * Errors and cancellations post nothing, so Lua gets no "qqLogin" event in those cases.
         */
        @Override
        public void onError(UiError e) {}

        @Override
        public void onCancel() {}

	}

}
