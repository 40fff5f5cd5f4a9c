/*
 * Passes the MM SDK's two callbacks to IAPHandler as messages, carrying only the result code.
 */
package com.lanveria.entity.pay.mm;

import android.content.Context;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/**
 * MM计费的回调：初始化和计费结果交给IAPHandler
 */
public class IAPListener implements OnPurchaseListener {
	private final IAPHandler mHandler;

	public IAPListener(Context context, IAPHandler handler) {
		mHandler = handler;
	}

	@Override
	public void onInitFinish(String code) {
		mHandler.obtainMessage(IAPHandler.INIT_FINISH, code).sendToTarget();
	}

	@Override
	public void onBillingFinish(String code, HashMap<String, String> info) {
		// Only the code is forwarded. The info map is dropped, so Lua never sees it.
		mHandler.obtainMessage(IAPHandler.BILL_FINISH, code).sendToTarget();
	}
}
