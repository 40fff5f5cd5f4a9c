/*
 * Keeps one device identifier in a lazily created shared instance. getImeiId works it out once and
 * caches it: the telephony device id, otherwise the Wi-Fi MAC, otherwise "-1". generateNewImeiId
 * swaps the cache for the id plus the current date text so it differs, and revertImeiId puts the
 * plain id back. imeiHash hashes whatever is cached at that moment.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.encry.Md5;

import java.util.Date;

public class PhoneHelper {
	private static PhoneHelper phoneHelper;
	/**
	 * Null until first worked out; only the methods below and direct writes to this public field
	 * change it.
	 */
	public String sImeiId;

	public static PhoneHelper getInstance() {
		if (phoneHelper == null) {
			phoneHelper = new PhoneHelper();
		}
		return phoneHelper;
	}

	public String getImeiId() {
		if (sImeiId != null) {
			return sImeiId;
		}

		sImeiId = this.getImei();
		return sImeiId;
	}

	public String generateNewImeiId() {
		// Appends Date.toString() to the id, so getImeiId and imeiHash return the new value until
		// revertImeiId runs.
		sImeiId = this.getImei() + new Date().toString();
		return sImeiId;
	}

	public String revertImeiId() {
		sImeiId = this.getImei();
		return sImeiId;
	}

	public String getImei() {
		String szImei;
		TelephonyManager TelephonyMgr = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Tries the device id first. It stays null when there is no WifiManager or no connection
		// info, and it becomes "-1" when that info has no MAC.
		szImei = TelephonyMgr.getDeviceId();
		if (szImei != null) {
			return szImei;
		}
		WifiManager wifi = (WifiManager) LanveriaApp.getApplication().getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				szImei = info.getMacAddress();
				if (szImei != null) {
					return szImei;
				}
				szImei = "-1";
				return szImei;
			}
		}
		return szImei;
	}

	/**
	 * Hashes the cached value, so after generateNewImeiId the hash changes as well.
	 */
	public String imeiHash() {
		return Md5.hash(getImeiId());
	}

}
