/*
 * Static helpers that describe the current connection. Every public method except
 * getMobileTypeName starts from activeInfo, which yields null when no network is active or the
 * active one is not connected, and maps that null to "none" or PROXY_NONE. Wi-Fi is tested first
 * by type. Anything else is treated as mobile and described by its extra info, subtype name or
 * subtype number. getMobileTypeName instead reads the operator name from the application's
 * TelephonyManager.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanveria.common.LanveriaApp;

/**
 * 当前网络的信息：接入点、网络名、网络制式（wifi、2g、3g、4g）和运营商
 */
public class APNUtil {
	/**没有网络**/
	private static final int PROXY_NONE = 0;
	/**移动网络**/
	private static final int PROXY_MOBILE = 1;
	/**wifi**/
	static final int PROXY_WIFI = 2;

	/**
	 * Collapses "no active network" and "active but not connected" into one null, so callers
	 * branch only once.
	 */
	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info;
	}

	/**接入点名：wifi、移动网络的APN，没有网络时为none**/
	public static String getApnName(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// On mobile the extra info is used as the APN name: null or empty gives "mobile", and
		// anything else is lowercased, e.g. "Internet" becomes "internet".
		String apn = info.getExtraInfo();
		if (apn == null || apn.length() == 0) {
			return "mobile";
		}
		return apn.toLowerCase();
	}

	/**网络名，如 WIFI、MOBILE LTE，没有网络时为none**/
	public static String getNetWorkName(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// An LTE link yields "MOBILE LTE"; a missing subtype name yields just "MOBILE".
		String sub = info.getSubtypeName();
		if (sub == null || sub.length() == 0) {
			return "MOBILE";
		}
		return "MOBILE " + sub;
	}

	/**网络制式：wifi、2g、3g、4g，其他为unknown，没有网络时为none**/
	public static String getNetWorkTypeName(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any subtype code not listed below, including those newer than LTE, returns "unknown".
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			return "unknown";
		}
	}

	/**运营商名**/
	public static String getMobileTypeName() {
		// Uses the application object rather than a caller context, so it takes no argument but
		// needs LanveriaApp.onCreate to have run.
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkOperatorName();
	}

	/**接入类型：0 没有网络，1 移动网络，2 wifi**/
	public static int getMProxyType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return PROXY_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return PROXY_WIFI;
		}
		return PROXY_MOBILE;
	}
}
