package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;

import com.lanveria.application.Game;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.entity.platform.WeChatApi;
import com.lanveria.entity.platform.Weibo;
import com.lanveria.made.engine.LuaEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts Game as Android does, with a phone's part done (storage mounted, the manifest's
 * permissions granted, the app signed), and plays the Lua side: records every call_lua, with the
 * event's name and its _result payload for event_call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

	/** One call_lua as Lua saw it; payload is null when CallResult was 1. */
	public static class LuaCall {
		public final String function;
		public final String event;
		public final String payload;

		LuaCall(String function, String event, String payload) {
			this.function = function;
			this.event = event;
			this.payload = payload;
		}

		@Override
		public String toString() {
			return event == null ? function : event + " " + payload;
		}
	}

	protected final List<LuaCall> luaCalls = new ArrayList<LuaCall>();
	protected Application app;
	protected Game game;

	@Before
	public void startGame() throws Exception {
		// A new process: the statics the last test's app left behind are gone.
		LuaEngine.reset();
		clearStatic(WeChatApi.class, "api");
		clearStatic(LoginUtil.class, "GUID_SDCARD_DIR");
		clearStatic(LoginUtil.class, "GUID_SYSAPP_DIR");
		clearStatic(Game.class, "gameHandler");
		Weibo.mSsoHandler = null;
		PhoneHelper.getInstance().sImeiId = null;
		Game.mTimeoutMsgIds.clear();
		LuaEngine.setLuaSide(new LuaEngine.LuaSide() {
			@Override
			public void onCall(String function) {
				onLua(function);
			}
		});
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		// an installed app is signed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0a1b")};
		beforeStart();
		game = Robolectric.buildActivity(Game.class).setup().get();
		settle();
	}

	private static void clearStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Lua is called: the call is recorded. */
	protected void onLua(String function) {
		String event = null;
		String payload = null;
		if ("event_call".equals(function)) {
			event = LuaEngine.getString("LuaEventCall", "LuaEventCall");
			if ("0".equals(LuaEngine.getString(event, "CallResult"))) {
				payload = LuaEngine.getString(event, event + "_result");
			}
		}
		synchronized (luaCalls) {
			luaCalls.add(new LuaCall(function, event, payload));
		}
	}

	/** An outside app put on the phone. */
	protected void install(String pkg, int version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs before Game is launched: a test's own phone state. */
	protected void beforeStart() throws Exception {
	}

	/** Lua calls Java: name and JSON parameter, then everything it queued runs. */
	protected void luaCall(String name, String json) {
		LuaEngine.playLuaCall(name, json);
		settle();
	}

	/** Runs what the Lua thread and the main looper have queued until both are quiet. */
	protected void settle() {
		for (int i = 0; i < 3; i++) {
			LuaEngine.awaitLuaThread();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The latest call of an event that reached Lua, or null. */
	protected LuaCall last(String event) {
		synchronized (luaCalls) {
			for (int i = luaCalls.size() - 1; i >= 0; i--) {
				LuaCall call = luaCalls.get(i);
				if (event.equals(call.event) || (call.event == null && event.equals(call.function))) {
					return call;
				}
			}
		}
		return null;
	}

	/** Waits up to ten seconds (worker threads, local servers) for an event to reach Lua. */
	protected LuaCall await(String event) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			settle();
			LuaCall call = last(event);
			if (call != null) {
				return call;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
