package com.lanveria.entity.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：清单里 application 的 meta-data CHANNEL
 */
public class ChannelUtil {
	private static final String CHANNEL = "CHANNEL";

	/**渠道号，清单里没有时为""**/
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// aapt stores a number such as 1001 as an int, so the value is read as an Object.
			if (info.metaData != null && info.metaData.get(CHANNEL) != null) {
				return String.valueOf(info.metaData.get(CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}
}
