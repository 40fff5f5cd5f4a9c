/*
 * Reads SIM presence from TelephonyManager and airplane mode from system settings.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.common.LanveriaApp;

/**
 * SIM卡和飞行模式
 */
public class SimUtil {

	/**是否插了SIM卡**/
	public static boolean haveSimCard() {
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getSimState();
		// Only ABSENT and UNKNOWN count as no card, so states such as a locked SIM still count as
		// present.
		return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	/**是否开了飞行模式**/
	@SuppressWarnings("deprecation")
	public static boolean getAirplaneMode(Context context) {
		// The default 0 makes a missing setting read as airplane mode off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
}
