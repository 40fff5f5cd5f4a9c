/*
 * Stand-in for the MM purchase SDK's listener type, which is not available here: the answers the
 * Purchase stand-in gives.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(String code);

	void onBillingFinish(String code, HashMap<String, String> info);
}
