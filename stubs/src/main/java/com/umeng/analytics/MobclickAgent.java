package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's agent, which is not available here: it sends nothing and
 * records each call it is told, in order, as "method" or "method argument" (e.g. "onEvent win",
 * "reportError boom"), for the start's host and tests to read.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	public static final List<String> calls = new ArrayList<String>();

	private static synchronized void record(String call) {
		Log.d(TAG, call);
		calls.add(call);
	}

	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onKillProcess(Context context) {
		record("onKillProcess");
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}

	public static void reportError(Context context, String error) {
		record("reportError " + error);
	}
}
