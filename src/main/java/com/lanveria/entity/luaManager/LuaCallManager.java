/*
 * Routes calls from Lua to the Game handler. startLuaCall reads the call name from AppActivity's
 * dictionary under kcallEvent and fetches its parameter from HandMachine. For the counter call it
 * posts Game.mgame.sendCount. For any other name it sends a Message whose what comes from a fixed
 * name-to-id table, with the parameter in the bundle under "data". Names missing from the table
 * are logged and dropped, so a new call needs an entry here. The single instance is created on
 * first use, and its constructor fills the table once.
 */
package com.lanveria.entity.luaManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanveria.application.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.HashMap;

/**
 * 把Lua的调用（名字和JSON参数）转成消息，交给Game的handler
 */
public class LuaCallManager {
	private static final String TAG = "LuaCallManager";
	private static LuaCallManager mInstance;
	/**调用名 -> 消息号**/
	private final HashMap<String, Integer> mCallIds = new HashMap<String, Integer>();

	public static LuaCallManager getInstance() {
		if (mInstance == null) {
			mInstance = new LuaCallManager();
		}
		return mInstance;
	}

	/**
	 * Private, so the instance from getInstance holds the only table.
	 */
	private LuaCallManager() {
		mCallIds.put(HandMachine.kShowToast, HandMachine.HANDLER_SHOW_TOAST);
		mCallIds.put(HandMachine.kUnionPay, HandMachine.HANDLER_UNION_PAY);
		mCallIds.put(HandMachine.kOpenWebView, HandMachine.HANDLER_OPEN_WEBVIEW);
		mCallIds.put(HandMachine.kReportEvent, HandMachine.HANDLER_UMEN_EVENT);
		mCallIds.put(HandMachine.kReportError, HandMachine.HANDLER_REPORT_ERROR);
		mCallIds.put(HandMachine.kUpLoadImage, HandMachine.HANDLER_SAVE_IMAGE);
		mCallIds.put(HandMachine.kScanQR, HandMachine.HANDLER_SCAN_QR);
		mCallIds.put(HandMachine.kCreateQRcode, HandMachine.HANDLER_CREATE_QR);
		mCallIds.put(HandMachine.kSaveQRcode, HandMachine.HANDLER_SAVE_QR);
		mCallIds.put(HandMachine.kShowRichText, HandMachine.HANDLER_SHOW_RICHTEXT);
		mCallIds.put(HandMachine.kHideRichText, HandMachine.HANDLER_HIDE_RICHTEXT);
		mCallIds.put(HandMachine.kShowSysMsg, HandMachine.HANDLER_SHOW_SYS_MSG);
		mCallIds.put(HandMachine.kCloseKeyBoard, HandMachine.HANDLER_CLOSE_KEYBOARD);
		mCallIds.put(HandMachine.kUpdateAPK, HandMachine.HANDLER_UPDATE_APK);
		mCallIds.put(HandMachine.KExit, HandMachine.HANDLER_EXIT);
		mCallIds.put(HandMachine.kSetVolume, HandMachine.SETVOLUME);
		mCallIds.put(HandMachine.kGuestZhLogin, HandMachine.GUEST_LOGIN);
		mCallIds.put(HandMachine.kSinaLogin, HandMachine.HANDLER_SINA_LOGIN);
		mCallIds.put(HandMachine.kSinaShare, HandMachine.HANDLER_SINA_SHARE);
		mCallIds.put(HandMachine.kQQLogin, HandMachine.HANDLER_QQ_LOGIN);
		mCallIds.put(HandMachine.kWeChatLogin, HandMachine.HANDLER_WECHAT_LOGIN);
		mCallIds.put(HandMachine.kWeChatShare, HandMachine.HANDLER_WECHAT_SHARE);
		mCallIds.put(HandMachine.kFeedBack, HandMachine.HANDLER_FEED_BACK);
		mCallIds.put(HandMachine.kGetHttpHead, HandMachine.HANDLER_GET_HTTP_HEAD);
		mCallIds.put(HandMachine.kAliPay, HandMachine.HANDLER_ALIPAY);
		mCallIds.put(HandMachine.kCheckAliPay, HandMachine.HANDLER_CHECK_ALIPAY);
		mCallIds.put(HandMachine.kWeChatPay, HandMachine.HANDLER_WECHAT_PAY);
		mCallIds.put(HandMachine.kCheckWeChatPay, HandMachine.HANDLER_CHECK_WECHATPAY);
		mCallIds.put(HandMachine.kMMPay, HandMachine.HANDLER_MMPAY);
		mCallIds.put(HandMachine.kWoPay, HandMachine.HANDLER_WOPAY);
		mCallIds.put(HandMachine.kAiPay, HandMachine.HANDLER_AIPAY);
		mCallIds.put(HandMachine.kGetFaceBookFriends, HandMachine.HANDLER_FB_FRIENDS);
		mCallIds.put(HandMachine.kPingSuccess, HandMachine.HANDLER_PING_URL);
		mCallIds.put(HandMachine.kDownloadFile, HandMachine.HANDLER_DOWNLOAD_FILE);
		mCallIds.put(HandMachine.kSendEmail, HandMachine.HANDLER_SEND_EMAIL);
		mCallIds.put(HandMachine.kCallTel, HandMachine.HANDLER_CALL_TEL);
		mCallIds.put(HandMachine.kSendSMS, HandMachine.HANDLER_SEND_SMS);
		mCallIds.put(HandMachine.kGetContacts, HandMachine.HANDLER_GET_CONTACTS);
		mCallIds.put(HandMachine.kChooseBestUrl, HandMachine.HANDLER_CHOOSE_BEST_URL);
		mCallIds.put(HandMachine.kUploadCrashDump, HandMachine.HANDLER_UPLOAD_CRASH_DUMP);
		mCallIds.put(HandMachine.kAchievementXml, HandMachine.HANDLER_GET_ACHIEVEMENT);
		mCallIds.put(HandMachine.kCreateShareQRcode, HandMachine.HANDLER_CREATE_SHARE_QR);
		mCallIds.put(HandMachine.kSaveGuid, HandMachine.HANDLER_SAVE_GUEST_GUID);
		mCallIds.put(HandMachine.kPreloadSound, HandMachine.HANDLER_PRELOAD_SOUND);
		mCallIds.put(HandMachine.kSetVibrator, HandMachine.HANDLER_SET_VIBRATOR);
		mCallIds.put(HandMachine.kSetServerType, HandMachine.HANDLER_SET_SERVERTYPE);
		mCallIds.put(HandMachine.kSystemXml, HandMachine.HANDLER_GET_SYSTEM);
		mCallIds.put(HandMachine.kScreenShot, HandMachine.HANDLER_SYS_SCREENSHOT);
	}

	/**读取Lua调用的名字和参数，发给Game的handler**/
	public void startLuaCall() {
		String name = AppActivity.dict_get_string(HandMachine.kcallEvent, HandMachine.kcallEvent);
		// The parameter is fetched before the name is checked, so it is read even for names that
		// are then dropped.
		String parm = HandMachine.getHandMachine().getParm(name);
		Handler handler = Game.getGameHandler();
		// The counter call is matched first and never reaches the table; it posts a Runnable
		// rather than a Message, so sendCount receives no parameter.
		if (HandMachine.kSendCounter.equals(name)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Game.mgame.sendCount();
				}
			});
			return;
		}
		Integer id = mCallIds.get(name);
		// An unknown name is only logged at debug level; Lua receives no failure event.
		if (id == null) {
			Log.d(TAG, "no message for " + name);
			return;
		}
		// obtainMessage takes a pooled Message already targeted at this handler.
		Message msg = handler.obtainMessage(id.intValue());
		Bundle bundle = new Bundle();
		bundle.putString("data", parm);
		msg.setData(bundle);
		// sendMessage only queues the message, so handling happens later on the handler's thread
		// and not inside this call.
		handler.sendMessage(msg);
	}
}
