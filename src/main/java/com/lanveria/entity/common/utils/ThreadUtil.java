/*
 * Preloads game music and sound effects on a worker thread through ThreadTask, then tells Lua the
 * preload is done via the preloadSound event with status 1.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;

import com.lanveria.application.Game;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *======================================================
 *
 * 类说明: 线程工具类
 * 
 *======================================================
 */
public class ThreadUtil {
	public Context context;

	public ThreadUtil() {
	}

	public ThreadUtil(Context context) {
		this.context = context;
	}

	/**
	 * 预加载游戏声音，音乐
	 * 
	 * @param soundPath
	 */
	public void doPreloadSound(final String soundPath) {
		String msg = "";
		ThreadTask.start(Game.mActivity, msg, false, new OnThreadTask() {
			@Override
			public void onThreadRun() {
				JSONObject jsonResult;
				try {
					// soundPath is JSON text, not a path, for example
					// {"music":["a.mp3"],"effect":["b.wav"]}. If the music array is missing,
					// getJSONArray throws and the effect list is skipped as well.
					jsonResult = new JSONObject(soundPath);
					JSONArray musicArr = jsonResult.getJSONArray("music");
					for (int i = 0; i < musicArr.length(); i++) {
						String musicPath = musicArr.getString(i);
						AppActivity.preloadBackgroundMusic(musicPath);
					}
					JSONArray effectArr = jsonResult.getJSONArray("effect");
					for (int i = 0; i < effectArr.length(); i++) {
						String effectPath = effectArr.getString(i);
						AppActivity.preloadEffect(effectPath);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onAfterUIRun() {
				// Status is always 1. JSON errors in onThreadRun are only printed, so they do not
				// change what Lua receives.
				Game.mActivity.runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("status", 1);
						JsonUtil json = new JsonUtil(map);
						String status = json.toString();
						HandMachine.getHandMachine().luaCallEvent("preloadSound", status);
					}
				});

			}

			// Does nothing on a back press.
			@Override
			public void onUIBackPressed() {

			}
		});
	}

}
