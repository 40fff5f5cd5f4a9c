package com.lanveria.made.engine;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the native Lua engine (its Lua VM, renderer and sound), which is a host program
 * and not part of this repo. It keeps the Lua dictionaries, runs one ordered Lua thread, keeps the
 * preloaded sounds and the effects volume, and hands call_lua to whoever plays the Lua side (the
 * start's host or a test); with nobody there the call is only logged.
 */
public final class LuaEngine {

	/** Whoever plays the Lua side: receives each call_lua. */
	public interface LuaSide {
		void onCall(String function);
	}

	private static final String TAG = "LuaEngine";
	private static final Map<String, Map<String, Object>> dicts = new HashMap<String, Map<String, Object>>();
	private static ExecutorService luaThread = Executors.newSingleThreadExecutor();
	private static LuaSide luaSide;
	private static Runnable onLuaCall;
	public static final List<String> backgroundMusic = new ArrayList<String>();
	public static final List<String> effects = new ArrayList<String>();
	public static float effectsVolume = 1.0f;

	private LuaEngine() {
	}

	/** A new engine: empty dictionaries, no sounds, a new Lua thread. */
	public static synchronized void reset() {
		luaThread.shutdownNow();
		luaThread = Executors.newSingleThreadExecutor();
		dicts.clear();
		backgroundMusic.clear();
		effects.clear();
		effectsVolume = 1.0f;
		onLuaCall = null;
	}

	public static void setLuaSide(LuaSide side) {
		luaSide = side;
	}

	/** The activity joins the engine: onLuaCall runs whenever Lua calls Java. */
	public static void join(Runnable luaCallsJava) {
		onLuaCall = luaCallsJava;
	}

	/** The engine's game view (the GL surface); here a plain black view. */
	public static View createGameView(Context context) {
		View view = new View(context);
		view.setBackgroundColor(Color.BLACK);
		return view;
	}

	/** Loads the Lua scripts: here the Lua side is told that main runs. */
	public static void loadLua() {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				callLua("main");
			}
		});
	}

	public static synchronized void setString(String dict, String key, String value) {
		dict(dict).put(key, value);
	}

	public static synchronized void setInt(String dict, String key, int value) {
		dict(dict).put(key, Integer.valueOf(value));
	}

	/** The value as text, or null when the dictionary has no such key. */
	public static synchronized String getString(String dict, String key) {
		Map<String, Object> d = dicts.get(dict);
		Object value = d == null ? null : d.get(key);
		return value == null ? null : value.toString();
	}

	private static Map<String, Object> dict(String name) {
		Map<String, Object> d = dicts.get(name);
		if (d == null) {
			d = new HashMap<String, Object>();
			dicts.put(name, d);
		}
		return d;
	}

	public static void callLua(String function) {
		LuaSide side = luaSide;
		if (side != null) {
			side.onCall(function);
		} else {
			Log.d(TAG, "call_lua " + function);
		}
	}

	public static synchronized void runOnLuaThread(Runnable task) {
		luaThread.execute(task);
	}

	/** Lua calls Java: the call's name and JSON parameter are stored, then Java is told. */
	public static void playLuaCall(final String name, final String json) {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				setString("LuaEventCall", "LuaEventCall", name);
				setString(name, name + "_parm", json);
				if (onLuaCall != null) {
					onLuaCall.run();
				}
			}
		});
	}

	/** Waits until everything queued on the Lua thread so far has run. */
	public static void awaitLuaThread() {
		Future<?> done;
		synchronized (LuaEngine.class) {
			done = luaThread.submit(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		try {
			done.get();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	public static synchronized void preloadBackgroundMusic(String path) {
		backgroundMusic.add(path);
	}

	public static synchronized void preloadEffect(String path) {
		effects.add(path);
	}

	public static synchronized void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}
}
