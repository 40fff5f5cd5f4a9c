/*
 * Stand-in for the QQ SDK's IUiListener, which is not available here: receives the QQ client's
 * answer to a login (see Tencent).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
