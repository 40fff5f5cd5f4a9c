/*
 * Callbacks for one request outcome: one success method and five other outcomes, some carrying a
 * message or an error code.
 */
package com.lanveria.entity.common;

/**
 * 请求结果的回调
 */
public interface ICallBackListener {
	void onSucceed();

	void onFailed();

	void onJsonError(String msg);

	void onNetWorkError(String msg);

	void onUserDefineError(int errorCode, String msg);

	void onAbort(String msg);
}
