/*
 * Turns the game's login, share and pay requests into calls on WeChatApi and reports some failures
 * back to Lua as JSON of the form {"result": code}. Login and share first check that the app is
 * installed and then that its supported API level is high enough. Each failed check has its own
 * code. A successful login request is not reported here, and neither is a successful share. Pay
 * forwards the fields of the caller's JSON unchanged, plus an integer fee.
 */
package com.lanveria.entity.platform;

import com.lanveria.application.Game;
import com.lanveria.entity.common.IThirdPartySdk;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChat implements IThirdPartySdk{

	/**
	 * WeChatApi reads this id when it creates and registers its SDK instance.
	 */
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String TAG = "com.lanveria.texas.Wechat";

	@Override
	public int login(String key, String parameter) {
		// -1 means both checks passed; the install check runs first, so a missing app reports 2
		// even if the version check would also fail.
		int result = -1;
		if (!WeChatApi.isInstalled()) {
			result = 2;
		} else if (!WeChatApi.isVersionAvailable()) {
			result = 3;
		}
		if (result == -1) {
			WeChatApi.handleLogin(AppActivity.mActivity);
		} else {
			// Only a failed check reaches Lua from here, as a "weChatLogin" event.
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("result", result);
			JsonUtil json = new JsonUtil(map);
			final String weChatStr = json.toString();
			Game.mgame.runOnLuaThread(new Runnable() {
				
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent("weChatLogin", weChatStr);
				}
			});
		}
		return 0;
	}

	@Override
	public int share(String key, String parameter) {
		boolean isSuccess = true;
		String fileName = null;
		String url = null;
		String title = null;
		int isCircle = 0;
		// Parsing stops at the first missing key or bad JSON; fields read before it keep their
		// values and later ones stay null or 0. For example, with no "url", url and title stay
		// null and isCircle stays 0, giving an image share to a friend chat.
		try {
			JSONObject jsonData = new JSONObject(parameter);
			fileName = jsonData.getString("fileName");
			url = jsonData.getString("url");
			title = jsonData.getString("title");
			isCircle = jsonData.getInt("isCircle");
		} catch (Exception e) {
		}
		// The checks do not stop the share; their code is only used in the failure report below,
		// and stays -1 when both checks passed.
		int result = -1;
		if (!WeChatApi.isInstalled()) {
			result = 2;
		} else if (!WeChatApi.isVersionAvailable()) {
			result = 3;
		} 
		// A blank or missing url selects an image share from a local file; otherwise a web page
		// share is built. A nonzero isCircle selects the timeline scene.
		if (url == null || "".equals(url.trim())) {
			// 文件分享，没有链接
			if (isCircle == 0) {
				isSuccess = WeChatApi.shareWeChat(fileName, title);
			} else {
				isSuccess = WeChatApi.shareWeChat(fileName, title, true);
			}
		} else {
			// 网页分享，有链接
			if (isCircle == 0) {
				isSuccess = WeChatApi.shareWeChat(fileName, url, title);
			} else {
				isSuccess = WeChatApi.shareWeChat(fileName, url, title, true);
			}
		}
		// Failure is posted to the event named by key; a successful send posts nothing.
		if (!isSuccess) {
			runOnLua(key, result);
		}
		return 0;
	}

	@Override
	public int pay(final String key, final String parameter) {
		try {

			// Any missing key throws JSONException, which is printed; then no pay request is sent
			// and no event reaches Lua.
			JSONObject json = new JSONObject(parameter);
			HashMap<String, String> payInfo = new HashMap<String, String>();
			payInfo.put(WeChatApi.ORDER_ID_KEY, json.getString(WeChatApi.ORDER_ID_KEY));
			payInfo.put(WeChatApi.APP_ID_SERVER, json.getString(WeChatApi.APP_ID_SERVER));
			payInfo.put(WeChatApi.PARTNER_ID_SERVER, json.getString(WeChatApi.PARTNER_ID_SERVER));
			payInfo.put(WeChatApi.NONCESTR_SERVER, json.getString(WeChatApi.NONCESTR_SERVER));
			payInfo.put(WeChatApi.PACKAGE_SERVER, json.getString(WeChatApi.PACKAGE_SERVER));
			payInfo.put(WeChatApi.PREPAY_ID_SERVER, json.getString(WeChatApi.PREPAY_ID_SERVER));
			payInfo.put(WeChatApi.TIMESTAMP_SERVER, json.getString(WeChatApi.TIMESTAMP_SERVER));
			payInfo.put(WeChatApi.SIGN_SERVER, json.getString(WeChatApi.SIGN_SERVER));
			payInfo.put(WeChatApi.ORDER_BODY_KEY, json.getString("chips"));
			Double chipsPrice = json.getDouble("chipsPrice");
			// Scales chipsPrice by 100 and truncates with the int cast: 6.0 gives "600", 12.345
			// gives "1234".
			payInfo.put(WeChatApi.ORDER_TOTAL_FEE_KEY, new StringBuilder().append((int) (100*chipsPrice)).toString());
			WeChatApi.handlePay(payInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	
	/**
	 * Wraps a result code as {"result": code} and posts it to Lua under the given event name on
	 * the Lua thread.
	 */
	private void runOnLua(final String key, final int resultCode) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("result", resultCode);
		JsonUtil json = new JsonUtil(map);
		final String weChatStr = json.toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, weChatStr);
			}
		});
	}

}
