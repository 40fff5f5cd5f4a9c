/*
 * Collects an install report (install flag, screen size, device model, OS release, network name
 * and hashed device id) and sends it as JSON to Lua under the sendCounter event on the Lua thread.
 */
package com.lanveria.entity.counter;

import android.app.Activity;
import android.os.Build;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.login.AuthHead;

import java.util.TreeMap;

/**
 *======================================================
 *
 * 类说明: 计数设管理
 * 
 *======================================================
 */
public class CounterManager {

	private Activity context;

	public void countInstallInfo(Activity context,
			ICallBackListener callBack) {
		this.context = context;

		int isInstall;
		GameUserCount userCount = GameUserCount.getInstance();
		boolean install = userCount.getIsInstall(context);
		boolean countStart = userCount.getIsCounterSuccess(context);

		// isInstall is 1 when either stored flag is set and -1 when neither is; there is no 0
		// case.
		if (install || countStart) {
			isInstall = 1;
		} else {
			isInstall = -1;
		}

		// Width comes first, so a 1080 by 1920 screen gives 1080*1920.
		String mobileResolution = LanveriaApp.getApplication()
				.getScreenWidth()
				+ "*" + LanveriaApp.getApplication().getScreenHeight();

		TreeMap<String, Object> tmap = new TreeMap<String, Object>();
		tmap.put("isInstall", isInstall);
		tmap.put("mobileResolution", mobileResolution);
		tmap.put("model", Build.MODEL);
		tmap.put("os", Build.VERSION.RELEASE);
		tmap.put("network", APNUtil.getNetWorkName(context));
		tmap.put("mobid", AuthHead.getInstance().imeiHash());

		final String strTree = new JsonUtil(tmap).toString();

		// The event is posted to the Lua thread rather than called from the caller's thread.
		Game.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("sendCounter",
						strTree);
			}
		});

	}
}
