package com.lanveria.entity.common;

/**
 * ThreadTask的回调：onThreadRun在工作线程，onAfterUIRun之后在UI线程
 */
public interface OnThreadTask {
	/**工作线程中执行**/
	void onThreadRun();

	/**onThreadRun结束后在UI线程执行**/
	void onAfterUIRun();

	/**进度框被取消时**/
	void onUIBackPressed();
}
