/*
 * Starts Alipay, UnionPay and MM payments and passes their results on to Lua as JSON events.
 * Alipay calls block, so each runs on a new thread, and its raw answer goes back to Game's handler
 * as the string "data" in a Bundle. UnionPay and MM hand off to their own SDK screens or objects.
 * The onAliPayResult and onUnionPayResult methods wrap a result as {"result": ...} and raise the
 * matching HandMachine event on the Lua thread.
 */
package com.lanveria.entity.pay;

import android.os.Bundle;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.pay.mm.MMPay;
import com.unionpay.UPPayAssistEx;

import java.util.TreeMap;

/**
 * 支付宝、银联、MM支付的请求与结果
 */
public class PayManager {
	private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";
	/**银联插件环境：00正式，01测试**/
	private static final String UNION_PAY_MODE = "00";

	/**支付宝支付：拼订单，在工作线程付款，结果发回Game的handler**/
	public static void requestAliPay(String chips, float price, String orderId, int productId, String notifyUrl) {
		// Each value is quoted and joined with "&" in a fixed field order; the values are inserted
		// as given, with nothing escaped.
		final String orderInfo = "partner=\"" + ALIPAY_PARTNER + "\""
				+ "&seller_id=\"" + ALIPAY_SELLER + "\""
				+ "&out_trade_no=\"" + orderId + "\""
				+ "&subject=\"" + chips + "\""
				+ "&body=\"" + productId + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the user finishes or leaves the Alipay screen, which is
				// why it runs off the main thread.
				String result = new PayTask(Game.mgame).pay(orderInfo, true);
				sendToGame(HandMachine.HANDLER_ON_ALIPAY_RESULT, result);
			}
		}).start();
	}

	/**支付宝结果（resultStatus={..};memo={..};result={..}）的状态码发给Lua**/
	public static void onAliPayResult(String result) {
		String status = "";
		// Only the resultStatus part is kept. For example, "resultStatus={1234};memo={};result={}"
		// gives "1234". If no part starts with "resultStatus=", the status stays "".
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus=")) {
				status = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
		sendToLua(HandMachine.kAliPay, status);
	}

	/**在工作线程查询是否有支付宝账户，"true"/"false"发回Game的handler**/
	public static void checkAliPay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean exist = new PayTask(Game.mgame).checkAccountIfExist();
				sendToGame(HandMachine.HANDLER_ON_CHECK_ALIPAY_RESULT, String.valueOf(exist));
			}
		}).start();
	}

	/**启动银联插件付款，结果在Game.onActivityResult的pay_result里**/
	public static void requestUnionPay(String orderId) {
		// The order id passed here is the transaction number from the server. The two nulls leave
		// the plugin's optional arguments unset.
		UPPayAssistEx.startPay(Game.mgame, null, null, orderId, UNION_PAY_MODE);
	}

	/**银联结果发给Lua**/
	public static void onUnionPayResult(String result) {
		sendToLua(HandMachine.kUnionPay, result);
	}

	/**MM支付：价格（元）选计费点**/
	public static void requestMMPay(String orderId, int price) {
		MMPay.getInstance().init(Game.mgame, price, orderId);
	}

	/**
	 * obtainMessage binds the message to Game's handler, so sendToTarget delivers it on that
	 * handler's thread.
	 */
	private static void sendToGame(int what, String data) {
		Message msg = Game.getGameHandler().obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	private static void sendToLua(final String event, String result) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("result", result);
		// The JSON is built on the calling thread. Only the HandMachine event call is posted to
		// the Lua thread.
		final String json = new JsonUtil(map).toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(event, json);
			}
		});
	}
}
