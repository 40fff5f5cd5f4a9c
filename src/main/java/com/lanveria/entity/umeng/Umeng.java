/*
 * Wraps the analytics SDK so calls made before the activity's window first gets focus are queued
 * in order and run when runDelayTasks is called. After that, calls run at once. All access to the
 * shared ready flag and queue goes through the class lock.
 */
package com.lanveria.entity.umeng;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计SDK的包装。窗口第一次拿到焦点之前的调用先排队，拿到焦点时（或结束进程前）按顺序执行，
 * 不拖慢启动
 */
public class Umeng {
	private static final List<Runnable> delayTasks = new ArrayList<Runnable>();
	/**
	 * This flag becomes true only in runDelayTasks, and init sets it back to false for each new
	 * activity.
	 */
	private static boolean ready = false;

	private static synchronized void run(Runnable task) {
		if (ready) {
			task.run();
		} else {
			delayTasks.add(task);
		}
	}

	/**启动统计：取在线配置。新的游戏界面重新等它的窗口焦点**/
	public static void init(final Activity activity) {
		// Clearing drops calls still queued for an earlier activity that never got focus, so they
		// are not replayed against the new one.
		synchronized (Umeng.class) {
			ready = false;
			delayTasks.clear();
		}
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.updateOnlineConfig(activity);
			}
		});
	}

	/**会话开始**/
	public static void onResume(final Context context) {
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onResume(context);
			}
		});
	}

	/**会话暂停**/
	public static void onPause(final Context context) {
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onPause(context);
			}
		});
	}

	/**窗口拿到焦点时执行排队的调用**/
	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			runDelayTasks();
		}
	}

	/**执行排队的调用，之后的调用直接执行**/
	public static synchronized void runDelayTasks() {
		// The flag is set before the queue runs, so any call a queued task makes runs at once
		// instead of being added to the list being walked.
		ready = true;
		// Tasks run in the order they were added. For example, init then onResume means the config
		// update runs before the session starts.
		for (int i = 0; i < delayTasks.size(); i++) {
			delayTasks.get(i).run();
		}
		delayTasks.clear();
	}

	/**结束进程前保存统计数据**/
	public static void onKillProcess(final Context context) {
		// Before ready is set, this is only queued. It runs only when runDelayTasks runs.
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onKillProcess(context);
			}
		});
	}

	/**自定义事件**/
	public static void eventId(final Context context, final String id) {
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(context, id);
			}
		});
	}

	/**错误**/
	public static void error(final Context context, final String error) {
		run(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.reportError(context, error);
			}
		});
	}

	/**带分类的错误，key 放在错误前面**/
	public static void error(Context context, String error, String key) {
		error(context, "[" + key + "] " + error);
	}
}
