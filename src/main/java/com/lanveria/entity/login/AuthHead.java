/*
 * Builds the authentication header map that is sent to the interface server. getHeader draws a
 * random seed, has head assemble a JSON string of app, device and login fields, and then passes
 * the JSON bytes to the application object twice: once to encode them with that seed and once for
 * a checksum. The seed in hex, the encoded text and the checksum are joined with "&" behind a
 * fixed prefix. head also keeps the last JSON it built in a static field, and callers get the
 * class through a lazily created shared instance.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.encry.Hash;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.encry.MyJson;

import java.util.Random;
import java.util.TreeMap;

/**
 * 和接口服认证头相关的方法
 */
public class AuthHead {

	private static AuthHead authHead;
	private static String myAuthHead;

	/**
	 * Creates the shared instance on the first call. Nothing is synchronized, so two threads
	 * making the first call together could each create one.
	 */
	public static AuthHead getInstance() {
		if (authHead == null) {
			authHead = new AuthHead();
		}
		return authHead;
	}

	/**
	 * 生成认证头
	 */
	public TreeMap<String, Object> getHeader(int api, String key, int mid,
			String phonePsw, int context) {
		Random r = new Random();
		// The seed is in 0..999. nextInt(1000) is never negative, so abs leaves it as it is; for
		// example 255 becomes "ff&".
		int zSeed = Math.abs(r.nextInt(1000));
		String seedHex = Integer.toHexString(zSeed) + "&";
		String version = Game.versionName;
		// The same seed goes into the JSON as zSeed, is passed to encodeHead, and appears in hex
		// in the header string.
		String headJson = head(zSeed, api, key, version, mid, phonePsw);
		String encodedHead = LanveriaApp.getApplication().encodeHead(headJson.getBytes(),
				zSeed)
				+ "&";
		// The checksum is taken over the plain JSON bytes, not over the encoded text.
		String checksum = LanveriaApp.getApplication().headChecksum(headJson.getBytes());

		TreeMap<String, Object> map = new TreeMap<String, Object>();
		// The result looks like "2.0.0&" + hex seed + "&" + encoded head + "&" + checksum. A seed
		// of 255 gives "2.0.0&ff&<encoded>&<checksum>".
		map.put("head", "2.0.0&" + seedHex + encodedHead + checksum);
		map.put("version", version);
		map.put("context", context);

		return map;
	}

	/**
	 * The fields go into a TreeMap, so the map walks its keys in sorted order. A null binary hash
	 * is sent as "".
	 */
	public String head(int seed, int api, String key, String version, int mid,
			String phonePsw) {
		String mHash = new Hash().giveHash();
		if (mHash == null) {
			mHash = "";
		}

		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("api", String.valueOf(api));
		map.put("appID", key);
		map.put("appVer", String.valueOf(version));
		map.put("zSeed", seed);
		map.put("zUid", mid);
		map.put("blistHash", binListHash());
		map.put("binHash", mHash);
		map.put("iOSModel", "phone");
		map.put("iOSType", "android");
		map.put("iOSVer", "2.2");
		// macID uses PhoneHelper's MD5 of the cached id, which generateNewImeiId can change, while
		// udid sends that cached id unhashed.
		map.put("macID", PhoneHelper.getInstance().imeiHash());
		map.put("macAddr", getMac());
		map.put("udid", PhoneHelper.getInstance().getImeiId());
		// For the social login types this is ""; for other types LoginUtil reads and reconciles
		// the stored GUID files.
		map.put("sitemid", LoginUtil.getGUID(LanveriaApp.getApplication().getLoginMethod()));
		map.put("androidId", getAndroidId());
		map.put("m_dtype", Build.MODEL);
		map.put("m_pixel", Game.mgame.mWidth + "*" + Game.mgame.mHeight);
		map.put("m_os", Build.VERSION.RELEASE);
		map.put("m_network", APNUtil.getNetWorkTypeName(Game.mgame));
		map.put("m_operator", APNUtil.getMobileTypeName());
		map.put("password", phonePsw);

		// Each call overwrites the stored copy with the newest JSON.
		myAuthHead = new MyJson(map, 0).toString();

		return myAuthHead;
	}

	/**
	 * Returns the MD5 of the character form of the package's first signing signature.
	 */
	private String binListHash() {
		Signature s = null;

		try {
			PackageInfo packageInfo = LanveriaApp
					.getApplication()
					.getPackageManager()
					.getPackageInfo(LanveriaApp.getApplication().getPackageName(),
							PackageManager.GET_SIGNATURES);
			s = packageInfo.signatures[0];
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (s.toCharsString() != null) {
			return Md5.hash(s.toCharsString());
		} else {
			return "";
		}
	}

	/**
	 * Hashes the telephony device id. If that id is null, it hashes the Wi-Fi MAC instead, or "-1"
	 * when the connection info has no MAC.
	 */
	public String imeiHash() {
		String szImei;
		TelephonyManager TelephonyMgr = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		szImei = TelephonyMgr.getDeviceId();
		if (szImei != null) {
			szImei = Md5.hash(szImei);
		} else {
			WifiManager wifi = (WifiManager) LanveriaApp.getApplication()
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					szImei = info.getMacAddress();
					if (szImei == null)
						szImei = "-1";
				}
			}
			szImei = Md5.hash(szImei);
		}
		return szImei;
	}

	/**
	 * Returns the current Wi-Fi MAC address, or "" when it is null.
	 */
	private String getMac() {
		WifiManager wifi = (WifiManager) LanveriaApp.getApplication()
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	/**
	 * Reads ANDROID_ID through Settings.System and turns a null into "".
	 */
	private String getAndroidId() {
		String strId = Settings.System.getString(LanveriaApp.getApplication()
				.getContentResolver(), Settings.System.ANDROID_ID);
		if (strId == null) {
			strId = "";
		}
		return strId;
	}
}
