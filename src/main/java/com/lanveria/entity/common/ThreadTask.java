/*
 * Runs OnThreadTask.onThreadRun on a new thread, then posts onAfterUIRun to the main looper. When
 * the activity is non-null, an indeterminate progress dialog shows meanwhile, and cancelling it
 * calls onUIBackPressed. Cancelling does not stop the worker, so onAfterUIRun still runs
 * afterwards.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 在工作线程执行任务，完成后回到UI线程；有Activity时显示进度框
 */
public class ThreadTask {

	public static void start(Activity activity, String text, boolean cancelable, final OnThreadTask task) {
		final Handler uiHandler = new Handler(Looper.getMainLooper());
		ProgressDialog dialog = null;
		if (activity != null) {
			dialog = ProgressDialog.show(activity, null, text, true, cancelable,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							task.onUIBackPressed();
						}
					});
		}
		final ProgressDialog progress = dialog;
		new Thread() {
			@Override
			public void run() {
				try {
					task.onThreadRun();
				} finally {
					// Posted from finally, so the dismissal and onAfterUIRun happen even when
					// onThreadRun throws.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// isShowing skips dismissal when the user has already cancelled the
							// dialog.
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							task.onAfterUIRun();
						}
					});
				}
			}
		}.start();
	}
}
