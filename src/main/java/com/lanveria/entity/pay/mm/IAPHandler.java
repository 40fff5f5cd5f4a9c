/*
 * Runs MM billing callbacks on the main thread. An init result is only logged. A billing result
 * code is wrapped as {"result": code} and raised as the kMMPay event on the Lua thread.
 */
package com.lanveria.entity.pay.mm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * 在主线程处理MM计费回调，计费结果作为mmPay发给Lua
 */
public class IAPHandler extends Handler {
	private static final String TAG = "IAPHandler";
	static final int INIT_FINISH = 10000;
	static final int BILL_FINISH = 10001;

	public IAPHandler() {
		// Bound to the main looper, so handleMessage runs on the main thread whichever thread the
		// SDK calls back on.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == INIT_FINISH) {
			Log.d(TAG, "init: " + msg.obj);
		} else if (msg.what == BILL_FINISH) {
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			// msg.obj is the SDK's result code string, put there by IAPListener.
			map.put("result", msg.obj);
			final String json = new JsonUtil(map).toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().luaCallEvent(HandMachine.kMMPay, json);
				}
			});
		}
	}
}
