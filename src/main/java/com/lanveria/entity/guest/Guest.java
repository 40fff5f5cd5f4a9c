/*
 * Builds the guest-login reply and sends it to Lua under the caller's key. sitemid comes from
 * LoginUtil.getGUID for the guest type and udid from PhoneHelper. When the stored random-guest
 * flag is true a new id is generated; otherwise revertImeiId supplies it. The JSON is built on the
 * calling thread, and only the send runs through runOnLuaThread.
 */
package com.lanveria.entity.guest;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.login.LoginType;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.entity.login.PhoneHelper;

import java.util.TreeMap;

/**
 * 游客登录：随机游客时用新的设备号，否则用本机的；把保存的guid和设备号发给Lua
 */
public class Guest {

	public void login(final String key, String param) {
		String udid;
		if (GameSetting.getBoolean(GameSetting.RANDOMGUESTIDFLAG, false)) {
			udid = PhoneHelper.getInstance().generateNewImeiId();
		} else {
			udid = PhoneHelper.getInstance().revertImeiId();
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("sitemid", LoginUtil.getGUID(LoginType.GUEST));
		map.put("udid", udid);
		final String guestStr = new JsonUtil(map).toString();
		Game.mgame.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, guestStr);
			}
		});
	}
}
