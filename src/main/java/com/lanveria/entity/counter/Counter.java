/*
 * Implements ICounter by handing install counting to a CounterManager created with the activity.
 * The result callback passed along ignores every outcome, so countInstallInfo reports nothing back
 * to its caller.
 */
package com.lanveria.entity.counter;

import android.app.Activity;
import android.util.Log;

import com.lanveria.entity.common.ICallBackListener;

/**
 *======================================================
 *
 * 类说明: 计数类
 * 
 *======================================================
 */
public class Counter implements ICounter {

	private Activity context;
	private CounterManager counterManager = null;
	
	public Counter(Activity context) {
		this.context = context;
		counterManager = new CounterManager();
	}

	@Override
	public void countInstallInfo() {
		Log.d("info", "countInstallInfo");
		counterManager.countInstallInfo(context, new CountInstallCallBack());
	}

	/**
	 * Listener whose six methods all do nothing, so success, failure, network, JSON, user-defined
	 * and abort results are all dropped.
	 */
	private class CountStartCallBack implements ICallBackListener {

		@Override
		public void onSucceed() {
			//do nothing

		}

		@Override
		public void onFailed() {
			//do nothing

		}

		@Override
		public void onNetWorkError(String msg) {
			//do nothing

		}

		@Override
		public void onJsonError(String msg) {
			//do nothing

		}

		@Override
		public void onUserDefineError(int errorcode, String msg) {
			//do nothing

		}

		@Override
		public void onAbort(String tips) {
			//do nothing

		}
	}

	/**
	 * Passed to countInstallInfo; like CountStartCallBack, it ignores every result.
	 */
	private class CountInstallCallBack implements ICallBackListener {

		@Override
		public void onSucceed() {
			//do nothing
		}

		@Override
		public void onFailed() {
			//do nothing
		}

		@Override
		public void onNetWorkError(String msg) {
			//do nothing
		}

		@Override
		public void onJsonError(String msg) {
			//do nothing
		}

		@Override
		public void onUserDefineError(int errorcode, String msg) {
			//do nothing
		}

		@Override
		public void onAbort(String tips) {
			//do nothing
		}

	}

}
