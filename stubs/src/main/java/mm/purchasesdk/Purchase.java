/*
 * Stand-in for the MM purchase SDK's Purchase, which is not available here: no MM billing service
 * can be reached, so nothing is ever paid. Codes are this stand-in's own: init answers 100 (ready)
 * or 110 (no app info set); order answers 402 before a successful init, otherwise 401 (billing
 * failed, not paid), with the pay code, quantity and trade id in the info map.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	private static Purchase sInstance;
	private String mAppId;
	private String mAppKey;
	private boolean mInited;

	public static Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, OnPurchaseListener listener) {
		mInited = mAppId != null && mAppId.length() > 0 && mAppKey != null && mAppKey.length() > 0;
		listener.onInitFinish(mInited ? "100" : "110");
	}

	public void order(Context context, String payCode, int quantity, String tradeId, boolean needInput,
			OnPurchaseListener listener) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("Paycode", payCode);
		info.put("OrderCount", String.valueOf(quantity));
		info.put("TradeID", tradeId);
		listener.onBillingFinish(mInited ? "401" : "402", info);
	}
}
