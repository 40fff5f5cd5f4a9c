/*
 * Thin wrapper over one private SharedPreferences file, reached through the application object. It
 * also defines key names for stored location, the random-guest flag and the shortcut flag.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.common.LanveriaApp;

/**
 * 游戏保存的设置
 */
public class GameSetting {
	private static final String PREFS_NAME = "game_setting";

	/**经度**/
	public static final String LONGITUDE = "longitude";
	/**纬度**/
	public static final String LATITUDE = "latitude";
	/**随机游客**/
	public static final String RANDOMGUESTIDFLAG = "random_guest_id_flag";
	/**已创建桌面快捷方式**/
	public static final String CREATE_SHORTCUT = "create_shortcut";

	private static SharedPreferences prefs() {
		return LanveriaApp.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously on the calling thread, so a get right after it returns the
		// new value.
		prefs().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}
}
