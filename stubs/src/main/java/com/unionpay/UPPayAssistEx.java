/*
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx, which is not available here: it opens
 * the plugin's pay activity for a result with the transaction number and mode, as the real one
 * does; the plugin itself is not installed, so its answer (extra pay_result) only comes back when
 * someone plays it.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent();
		intent.setClassName("com.unionpay.uppay", "com.unionpay.uppay.PayActivity");
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
