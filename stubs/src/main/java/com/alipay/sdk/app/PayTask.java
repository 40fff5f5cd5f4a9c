/*
 * Stand-in for the Alipay SDK's PayTask, which is not available here: no Alipay service can be
 * reached, so nothing is ever paid. pay checks the order text and answers not paid (4001 when
 * out_trade_no or total_fee is missing or not a positive amount, otherwise 4000).
 * checkAccountIfExist answers whether the Alipay client (com.eg.android.AlipayGphone) is
 * installed, asked for through the PackageManager of the activity given.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class PayTask {
	private static final String CLIENT_PACKAGE = "com.eg.android.AlipayGphone";
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Answers a not-paid result string: resultStatus={..};memo={..};result={}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		HashMap<String, String> fields = new HashMap<String, String>();
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
			}
		}
		String tradeNo = fields.get("out_trade_no");
		double fee = 0;
		try {
			fee = Double.parseDouble(fields.get("total_fee"));
		} catch (Exception e) {
		}
		if (tradeNo == null || tradeNo.length() == 0 || !(fee > 0)) {
			return "resultStatus={4001};memo={订单参数错误};result={}";
		}
		return "resultStatus={4000};memo={订单支付失败};result={}";
	}

	/** True when the Alipay client is installed. */
	public boolean checkAccountIfExist() {
		try {
			activity.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
