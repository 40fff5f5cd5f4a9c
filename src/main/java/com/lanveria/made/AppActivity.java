/*
 * Base game activity. CreateApp builds the engine view with a hidden rich-text overlay and sets up
 * a main-thread handler, then loads Lua after onCreate returns. Subclasses react through hooks:
 * OnBeforeLuaLoad, OnLuaCall, onHandleMessage, onHandleKeyDown and onBeforeKillProcess. The static
 * helpers forward to LuaEngine's dicts and audio. mActivity and the handler are static and set
 * only by CreateApp, so they are null until it has run.
 */
package com.lanveria.made;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.engine.LuaEngine;

import java.io.File;

/**
 * 引擎的Activity：持有游戏画面，把Lua的调用交给子类，把Java的数据交给引擎
 */
public class AppActivity extends Activity {
	/**
	 * Holds the instance that most recently ran CreateApp. terminateProcess and other classes
	 * reach the game through it.
	 */
	public static AppActivity mActivity;
	/**屏幕宽高**/
	public int mWidth;
	public int mHeight;
	/**游戏画面上的富文本，Game.showRichText 之前隐藏**/
	protected TextView mRichText;

	private static Handler mHandler;

	/**创建游戏：屏幕、画面、引擎，然后加载Lua**/
	protected void CreateApp(Bundle savedInstanceState) {
		mActivity = this;
		// The handler forwards through mActivity rather than this, so once a newer activity has
		// run CreateApp, messages reach the newer one.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mActivity.onHandleMessage(msg);
			}
		};
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		FrameLayout frame = new FrameLayout(this);
		frame.addView(LuaEngine.createGameView(this), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mRichText = new TextView(this);
		mRichText.setTextColor(Color.WHITE);
		mRichText.setVisibility(View.GONE);
		frame.addView(mRichText, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(frame);

		// Registered before Lua loads, so calls Lua makes while loading already reach the
		// subclass.
		LuaEngine.join(new Runnable() {
			@Override
			public void run() {
				OnLuaCall();
			}
		});
		// Runs synchronously during CreateApp, before the posted loadLua, so dict values it writes
		// are there when Lua starts.
		OnBeforeLuaLoad();
		// 引擎的画面建好后（onCreate返回之后）才运行Lua
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LuaEngine.loadLua();
			}
		});
	}

	/**图片目录，以"/"结尾**/
	public String getImagePath() {
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead. The result ends with "/", such as ".../files/images/".
		File dir = getExternalFilesDir("images");
		if (dir == null) {
			dir = new File(getFilesDir(), "images");
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**加载Lua之前**/
	protected void OnBeforeLuaLoad() {
	}

	/**Lua调用Java时由引擎在Lua线程调用**/
	protected void OnLuaCall() {
	}

	/**getHandler()的消息**/
	protected void onHandleMessage(Message msg) {
	}

	/**返回键和菜单键由游戏处理**/
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**结束进程之前**/
	protected void onBeforeKillProcess() {
	}

	protected void showDialog(String title, String message) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hook's return value is ignored for both keys.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			onHandleKeyDown(keyCode, event);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back is always consumed, so the default finish on back never happens. Menu goes
				// on to super.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**用户按Home离开游戏**/
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Sent as a message, so HOME_KEY arrives at onHandleMessage on the main thread after this
		// callback returns.
		mHandler.sendEmptyMessage(HandMachine.HOME_KEY);
	}

	public static Handler getHandler() {
		return mHandler;
	}

	/**结束游戏进程**/
	public static void terminateProcess() {
		mActivity.onBeforeKillProcess();
		// The hook runs first, on the caller's thread. Nothing queued after this call runs,
		// because the process ends here.
		Process.killProcess(Process.myPid());
	}

	public void runOnLuaThread(Runnable runnable) {
		LuaEngine.runOnLuaThread(runnable);
	}

	public static void dict_set_string(String dict, String key, String value) {
		LuaEngine.setString(dict, key, value);
	}

	public static void dict_set_int(String dict, String key, int value) {
		LuaEngine.setInt(dict, key, value);
	}

	public static String dict_get_string(String dict, String key) {
		return LuaEngine.getString(dict, key);
	}

	public static void call_lua(String function) {
		LuaEngine.callLua(function);
	}

	public static void sys_set_int(String key, int value) {
		LuaEngine.setInt("sys", key, value);
	}

	public static void setEffectsVolume(float volume) {
		LuaEngine.setEffectsVolume(volume);
	}

	public static void preloadBackgroundMusic(String path) {
		LuaEngine.preloadBackgroundMusic(path);
	}

	public static void preloadEffect(String path) {
		LuaEngine.preloadEffect(path);
	}
}
