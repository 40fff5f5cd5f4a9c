/*
 * Process-wide application object that holds the chosen login server, the login method and the
 * latest results from third-party pay and login callbacks. It also exposes the screen size and two
 * helpers for building an auth header. onCreate stores the instance in a static field, so
 * getApplication returns null until the framework has created the application. The state lives in
 * plain fields. ConfigUtil, GameSetting, SimUtil, APNUtil and Hash reach it through
 * getApplication.
 */
package com.lanveria.common;

import android.app.Application;
import android.util.Base64;

import com.lanveria.entity.login.LoginType;

import java.util.zip.CRC32;

/**
 * 应用：登录服务器、登录方式、微信回调结果和屏幕信息
 */
public class LanveriaApp extends Application {

	/**登录服务器**/
	public enum LoginServerType {
		DEMO, ONLINE, GUANGZHOU
	}

	private static LanveriaApp mApp;
	/**
	 * Defaults are the ONLINE server and GUEST login until a setter changes them.
	 */
	private LoginServerType mLoginServerType = LoginServerType.ONLINE;
	private LoginType mLoginMethod = LoginType.GUEST;
	/**-99 表示没有结果**/
	private int mWeChatPayData = -99;
	/**
	 * Empty until setWeChatLoginData stores a code; it is paired with mWeChatLoginResult, which
	 * starts at -99.
	 */
	private String mWeChatLoginCode = "";
	private int mWeChatLoginResult = -99;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
	}

	public static LanveriaApp getApplication() {
		return mApp;
	}

	public LoginServerType getLoginServerType() {
		return mLoginServerType;
	}

	public void setLoginServerType(LoginServerType type) {
		mLoginServerType = type;
	}

	public LoginType getLoginMethod() {
		return mLoginMethod;
	}

	public void setLoginMethod(LoginType method) {
		mLoginMethod = method;
	}

	public int getWeChatPayData() {
		return mWeChatPayData;
	}

	public void setWeChatPayData(int result) {
		mWeChatPayData = result;
	}

	public String getWeChatLoginCode() {
		return mWeChatLoginCode;
	}

	public int getWeChatLoginResult() {
		return mWeChatLoginResult;
	}

	/**
	 * Sets both fields in one call; readers fetch them through two separate getters.
	 */
	public void setWeChatLoginData(String code, int result) {
		mWeChatLoginCode = code;
		mWeChatLoginResult = result;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**认证头编码：每个字节与种子推出的值异或，再转Base64**/
	public String encodeHead(byte[] data, int seed) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key byte is the low 8 bits of seed + i, so it wraps after 255: with seed 250 the
			// bytes are XORed with 250, 251, ..., 255, then 0, 1.
			out[i] = (byte) (data[i] ^ ((seed + i) & 0xff));
		}
		// NO_WRAP keeps the Base64 text on one line, as a header value needs.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**认证头校验值：CRC32的十六进制**/
	public String headChecksum(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// toHexString drops leading zeros, so a CRC of 0x0000ABCD comes out as "abcd" and not as
		// eight digits.
		return Long.toHexString(crc.getValue());
	}
}
