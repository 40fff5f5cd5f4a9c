/*
 * Lazily created singleton over a private SharedPreferences file that holds two flags.
 */
package com.lanveria.entity.counter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户计数保存的标记
 */
public class GameUserCount {
	private static final String PREFS_NAME = "game_user_count";
	private static final String KEY_INSTALL = "install";
	private static final String KEY_COUNTER_SUCCESS = "counter_success";
	private static GameUserCount instance;

	public static GameUserCount getInstance() {
		if (instance == null) {
			instance = new GameUserCount();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**之前是否记过一次启动；同时记下这一次**/
	public boolean getIsInstall(Context context) {
		// Not a pure query: the first call on a fresh install returns false and sets the flag, so
		// every later call returns true.
		boolean install = prefs(context).getBoolean(KEY_INSTALL, false);
		if (!install) {
			prefs(context).edit().putBoolean(KEY_INSTALL, true).commit();
		}
		return install;
	}

	/**计数是否已成功**/
	public boolean getIsCounterSuccess(Context context) {
		// Reads false whenever counter_success was never written to this file.
		return prefs(context).getBoolean(KEY_COUNTER_SUCCESS, false);
	}
}
