/*
 * Sends text messages through the platform SmsManager or hands them to the messaging app. The
 * first sendSms checks for a SIM card and airplane mode, then the address and text, and returns a
 * status code once the message is handed to SmsManager. sendBindSms and sendMultiSms build on that
 * method. The callback overload skips the SIM check, registers its own one-shot receivers for the
 * sent and delivered broadcasts, and reports the outcome through SendSmsCallBack. Both send paths
 * tag their reports with the SENT_SMS_ACTION and DELIVERED_SMS_ACTION broadcasts.
 */
package com.lanveria.entity.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 *======================================================
 *
 * 类说明: SMS发送类
 * 
 *======================================================
 */
public class SmsUtil {

	/**
	 * Action strings of the broadcasts that SmsManager fires through the PendingIntents built
	 * below. The receivers registered here filter on these same strings, so both sides must keep
	 * them equal.
	 */
	public static final String SENT_SMS_ACTION = "LANVERIA_SENT_SMS_ACTION";
	public static final String DELIVERED_SMS_ACTION = "LANVERIA_DELIVERED_SMS_ACTION";

	/**
	 * Status codes returned by the send methods. SMS_SUCCESS only means the text was passed to
	 * SmsManager, not that it was sent or delivered.
	 */
	public static final int SMS_SUCCESS = 0;
	public static final int SMS_TEXT_IS_EMPTY = 1;
	public static final int SMS_DEST_ADDRESS_IS_EMPTY = 2;
	public static final int SMS_FAIL = 4;

	/**
	 * 发送短信
	 * 
	 * @param context
	 * @param destinationAddress
	 *            目的手机号
	 * @param smsText
	 *            短信内容
	 */
	public static int sendSms(Context context, String destinationAddress, String smsText) {

		int smsCode = -1;

		// The SIM and airplane checks come first, so with no SIM the result is SMS_FAIL even when
		// the address or text is also empty.
		if (!SimUtil.haveSimCard() || SimUtil.getAirplaneMode(context)) {
			smsCode = SMS_FAIL;
		} else if (TextUtils.isEmpty(destinationAddress)) {
			smsCode = SMS_DEST_ADDRESS_IS_EMPTY;
		} else if (TextUtils.isEmpty(smsText)) {
			smsCode = SMS_TEXT_IS_EMPTY;
		} else {

			// Set before sending, so the code reflects only the checks above; the real send result
			// arrives later as a broadcast.
			smsCode = SMS_SUCCESS;

			SmsManager smsManager = SmsManager.getDefault();

			// create the sentIntent parameter 创建发送短信的intent对象
			Intent sentIntent = new Intent(SENT_SMS_ACTION);
			PendingIntent mSentPI;
			// create the deilverIntent parameter 创建回执短信的intent对象
			Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
			PendingIntent mDeliverPI;

			mSentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
			mDeliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);

			// A text longer than 70 characters is split by divideMessage, and each part is sent as
			// its own message sharing the same PendingIntents. A text of 70 or fewer characters
			// goes out in one call.
			if (smsText.length() > 70) {
				List<String> smsTextList = smsManager.divideMessage(smsText);
				for (String text : smsTextList) {
					smsManager.sendTextMessage(destinationAddress, null, text, mSentPI, mDeliverPI);
				}
			} else {
				smsManager.sendTextMessage(destinationAddress, null, smsText, mSentPI, mDeliverPI);
			}
		}
		return smsCode;
	}

	/**
	 * 自动发送手机绑定信息
	 * 
	 * @param context
	 * @param destinationAddress
	 * @param smsText
	 * @return
	 */
	public static int sendBindSms(Context context, String destinationAddress, String smsText) {

		// The receiver is registered before sendSms runs so that the sent broadcast cannot arrive
		// before anything listens. Any result code, success or not, unregisters it.
		IntentFilter smsfilter = new IntentFilter(SENT_SMS_ACTION); // sms短信发送广播
		smsfilter.setPriority(333);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context _context, Intent _intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
				default:
					context.unregisterReceiver(this);
					break;
				}
			}
		};
		context.registerReceiver(receiver, smsfilter);
		int smsCode = sendSms(context, destinationAddress, smsText);
		// 没有发出时不会有发送广播，接收器在这里注销
		if (smsCode != SMS_SUCCESS) {
			context.unregisterReceiver(receiver);
		}
		return smsCode;
	}

	/**
	 * 根据选择的目的手机号发送短信
	 * 
	 * @param context
	 * @param map
	 * @param smsText
	 */
	public static void sendMultiSms(Context context, Map<Integer, String> map, String smsText) {

		// Keys are used only to look up the numbers. Each number gets its own sendSms call, and
		// the status codes are dropped.
		for (int i : map.keySet()) {
			sendSms(context, map.get(i), smsText);
		}
	}

	/**
	 *
	 * 到发信页面发送短信
	 * 
	 * @param context
	 * @param address
	 *            短信目的手机号
	 * @param smsText
	 *            短信内容
	 */
	public static void toSms(Context context, String address, String smsText) {
		// Opens the messaging app on the given number with the text prefilled in sms_body. The
		// user sends it, so nothing here reports a result.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address));
		intent.putExtra("sms_body", smsText);
		context.startActivity(intent);
	}

	/**
	 * Unlike the first overload, this one does not check for a SIM card or airplane mode.
	 * SMS_SUCCESS is returned as soon as the text is handed to SmsManager, and the real outcome
	 * comes later through cb.
	 */
	public static int sendSms(final Context context, String destinationAddress, String smsText, final SendSmsCallBack cb) {

		int smsCode;
		if (TextUtils.isEmpty(destinationAddress)) {
			smsCode = SMS_DEST_ADDRESS_IS_EMPTY;
		} else if (TextUtils.isEmpty(smsText)) {
			smsCode = SMS_TEXT_IS_EMPTY;
		} else {

			SmsManager smsManager = SmsManager.getDefault();

			// create the sentIntent parameter 创建发送短信的intent对象
			Intent sentIntent = new Intent(SENT_SMS_ACTION);
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);

			// 获取并解析短信有没有发送成功
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context _context, Intent _intent) {
					int resultCode = getResultCode();
					// The first sent report answers this send once, even for a multipart text, and
					// unregisters the receiver. Only RESULT_OK reaches sendSuccessfully; every
					// other code, listed or not, calls sendFailed.
					context.unregisterReceiver(this);
					switch (resultCode) {
					case Activity.RESULT_OK:
						cb.sendSuccessfully();
						break;

					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						cb.sendFailed();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						cb.sendFailed();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						cb.sendFailed();
						break;
					default:
						cb.sendFailed();
						break;
					}
				}
			}, new IntentFilter(SENT_SMS_ACTION));

			// create the deilverIntent parameter 创建回执短信的intent对象
			Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
			PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
			// Delivery reports are received but ignored; the first one unregisters the receiver.
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context _context, Intent _intent) {
					context.unregisterReceiver(this);
				}
			}, new IntentFilter(DELIVERED_SMS_ACTION));

			if (smsText.length() > 70) {
				List<String> smsTextList = smsManager.divideMessage(smsText);
				for (String text : smsTextList) {
					smsManager.sendTextMessage(destinationAddress, null, text, sentPI, deliverPI);
				}
			} else {
				smsManager.sendTextMessage(destinationAddress, null, smsText, sentPI, deliverPI);
			}
			smsCode = SMS_SUCCESS;
		}
		return smsCode;
	}

	public interface SendSmsCallBack {

		public void sendSuccessfully();

		public void sendFailed();

		public void sendCancel();
	}
}
