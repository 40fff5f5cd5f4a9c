/*
 * Starts the game with a Lua main that calls back into Java at once. It then checks the
 * system_info values start writes for Lua, and the path from Game.SetTimeout through the main
 * looper to Lua's OSTimeoutCallback.
 */
package com.lanveria.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.GameHarness;
import com.lanveria.made.engine.LuaEngine;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameStartTest extends GameHarness {

	/** Lua's main calls Java at once. */
	@Override
	protected void onLua(String function) {
		// The base handling runs first. When the function is main, a showToast call is replayed as
		// if Lua's main had made it, so the game must already accept Java requests while it is
		// starting.
		super.onLua(function);
		if ("main".equals(function)) {
			LuaEngine.playLuaCall("showToast", "{\"message\":\"hi\"}");
		}
	}

	@Test
	public void startFillsSystemInfoAndLoadsLua() {
		assertEquals("1.0.0", LuaEngine.getString("system_info", "versionName"));
		assertEquals("1", LuaEngine.getString("system_info", "versionCode"));
		assertEquals("1001", LuaEngine.getString("system_info", "channelNo"));
		assertNotNull(LuaEngine.getString("system_info", "sys_net_type"));
		assertEquals("02:00:00:00:00:00", LuaEngine.getString("system_info", "sys_phone_imei"));
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeoutReachesLuaOnceUnlessCleared() {
		// Two 500 ms timeouts are set and the second is cleared. One simulated second later only
		// id 1005 may reach OSTimeoutCallback, and its entry must be removed from mTimeoutMsgIds
		// once it has fired.
		Game.SetTimeout(1005, 500);
		Game.SetTimeout(1006, 500);
		Game.ClearTimeout(1006);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		settle();
		int calls = 0;
		for (LuaCall call : luaCalls) {
			calls += "OSTimeoutCallback".equals(call.function) ? 1 : 0;
		}
		assertEquals(1, calls);
		assertEquals("1005", LuaEngine.getString("OSTimeout", "id"));
		assertNull(Game.mTimeoutMsgIds.get(1005));
	}
}
