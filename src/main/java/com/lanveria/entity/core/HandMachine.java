/*
 * Routes integer message codes from the host, covering key presses and requests from the game's
 * Lua side, to handler methods that mostly parse a JSON string payload and call login, payment,
 * sharing, download or device helpers. Results go back to Lua through luaCallEvent and
 * luaCallEventFail, which write into the dictionary store exposed by AppActivity and then call the
 * Lua entry point named by kLuacallEvent. Slow work runs on ThreadTask or a plain Thread, and the
 * reply is posted with runOnLuaThread so that dictionary writes and the Lua call happen on that
 * thread. Most handlers print parse errors and send no reply, so the Lua side may never receive a
 * callback for a bad payload.
 */
package com.lanveria.entity.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.AchievementXmlUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.SmsUtil;
import com.lanveria.entity.common.utils.SystemXmlUtil;
import com.lanveria.entity.common.utils.ThreadUtil;
import com.lanveria.entity.downloader.file.DownloadManager;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.file.CreateQRCode;
import com.lanveria.entity.file.UploadDumpFile;
import com.lanveria.entity.guest.Guest;
import com.lanveria.entity.images.ScreenShotUtil;
import com.lanveria.entity.login.AuthHead;
import com.lanveria.entity.login.LoginType;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.entity.pay.PayManager;
import com.lanveria.entity.php.HttpErrorHelper;
import com.lanveria.entity.php.LoopWebHost;
import com.lanveria.entity.platform.QQ;
import com.lanveria.entity.platform.WeChat;
import com.lanveria.entity.platform.WeChatApi;
import com.lanveria.entity.platform.Weibo;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandMachine {

	// 手机按键处理
	public static final int HANDMACHINE = 100;
	/**
	 * Android key codes share the msgType space of handle with the HANDMACHINE-based codes, so
	 * every value used as a case label must differ from the others; a duplicate case label will
	 * not compile.
	 */
	public static final int BACK_KEY = KeyEvent.KEYCODE_BACK;
	public static final int MENU_KEY = KeyEvent.KEYCODE_MENU;
	public static final int HOME_KEY = 411;
	/**
	 * Derived codes are offsets from HANDMACHINE, e.g. HANDLER_PRELOAD_SOUND = 100 + 910 = 1010
	 * and HANDLER_EXIT = 100 + 312 = 412.
	 */
	public static final int HANDLER_PRELOAD_SOUND = HANDMACHINE + 910;

	// home 退出
	public static final String KHomeKey = "HomeKey";
	/**
	 * The K-prefixed key names are the event names handed to KeyDispose together with an empty
	 * argument.
	 */
	public static final String KMenuKey = "MenuKey";
	public static final int HANDLER_EXIT = HANDMACHINE + 312;
	public static final String KExit = "Exit";
	public static final String KBackKey = "BackKey";

	/**
	 * VERSION and the codes after it are offsets from HANDMACHINE as well, so VERSION is 510 and
	 * SETVOLUME is 612, which is the value handle switches on.
	 */
	public static final int VERSION = HANDMACHINE + 410;
	public static final int UPDATEVERSION = HANDMACHINE + 411;
	public static final int GETVERSION = HANDMACHINE + 412;
	public static final int SEND_COUNT = HANDMACHINE + 413;
	public static final int SETMUSIC = HANDMACHINE + 510;
	public static final int SETSOUND = HANDMACHINE + 511;
	public static final int SETVOLUME = HANDMACHINE + 512;

	// 游客登录
	public static final int GUEST_LOGIN = HANDMACHINE + 60;
	public static final int GUESTZW_LOGIN = HANDMACHINE + 70;

	// 新浪微博
	public static final int HANDLER_SINA_LOGIN = HANDMACHINE + 20;
	public static final int HANDLER_SINA_LOGOUT = HANDMACHINE + 21;
	public static final int HANDLER_SINA_RELOGIN = HANDMACHINE + 22;
	public static final int HANDLER_SINA_GETDATA = HANDMACHINE + 24;
	public static final int HANDLER_SINA_SHARE = HANDMACHINE + 25;
	// qq登录
	public static final int HANDLER_QQ_LOGIN = HANDMACHINE + 30;

	// 微信登录
	public static final int HANDLER_WECHAT_LOGIN = HANDMACHINE + 33;
	public static final int HANDLER_WECHAT_SHARE = HANDMACHINE + 34;
	// 微信支付
	public static final int HANDLER_WECHAT_PAY = HANDMACHINE + 950;
	public static final int HANDLER_CHECK_WECHATPAY = HANDMACHINE + 951;

	// facebook
	public static final int HANDLER_FB_GETDATA = HANDMACHINE + 10;
	public static final int HANDLER_FB_LOGIN = HANDMACHINE + 11;
	public static final int HANDLER_FB_LOGOUT = HANDMACHINE + 12;

	/**
	 * From here on some codes are absolute numbers rather than offsets, so a new code must be
	 * checked against both kinds before it is added.
	 */
	public static final int HANDLER_REFRESH_GPS = 1203;

	public static final int HANDLER_GET_HTTP_HEAD = HANDMACHINE + 13;
	public static final int HANDLER_SET_LOGINMETHOD = HANDMACHINE + 14;
	public static final int HANDLER_FEED_BACK = HANDMACHINE + 15;

	// 银联支付相关
	// 请求银行流水号
	public static final int HANDLER_UNION_PAY = HANDMACHINE + 80;
	public static final int HANDLER_CHECKOUT_PAY = HANDMACHINE + 16;

	public static final int HANDLER_SHOW_TOAST = HANDMACHINE + 17;
	public static final int HANDLER_OPEN_WEBVIEW = HANDMACHINE + 520;
	// 支付宝支付
	public static final int HANDLER_ALIPAY = HANDMACHINE + 940;
	public static final int HANDLER_ON_ALIPAY_RESULT = HANDMACHINE + 941;
	public static final int HANDLER_CHECK_ALIPAY = HANDMACHINE + 942;
	public static final int HANDLER_ON_CHECK_ALIPAY_RESULT = HANDMACHINE + 943;
	public static final int HANDLER_MMPAY = 1200;
	public static final int HANDLER_WOPAY = 1201;
	public static final int HANDLER_FB_FRIENDS = 118;
	public static final int HANDLER_IS_NETWORK = 621;
	public static final int HANDLER_PING_URL = 622;
	public static final int HANDLER_SEND_EMAIL = 623;
	public static final int HANDLER_CALL_TEL = 624;
	public static final int HANDLER_SEND_SMS = 625;
	public static final int HANDLER_GET_OPERATOR = 626;
	public static final int HANDLER_GET_CONTACTS = 627;
	public static final int HANDLER_UMEN_EVENT = 628;
	public static final int HANDLER_REPORT_ERROR = 629;
	public static final int HANDLER_CHOOSE_BEST_URL = 630;
	public static final int HANDLER_UPLOAD_CRASH_DUMP = 631;// 收集日志

	public static final int HANDLER_SAVE_IMAGE = 810;// 保存图片
	public static final int HANDLER_DOWNLOAD_FILE = 812;// 保存文件
	public static final int HANDLER_CREATE_QR = 816;
	public static final int HANDLER_SAVE_QR = 817;
	public static final int HANDLER_CREATE_SHARE_QR = 818;


	public static final int HANDLER_GET_ACHIEVEMENT = 814;
	public static final int HANDLER_SCAN_QR = 815;// 扫描二维码
	// 图文混排
	public static final int HANDLER_SHOW_RICHTEXT = 1020;
	public static final int HANDLER_HIDE_RICHTEXT = 1021;
	public static final int HANDLER_SHOW_SYS_MSG = 1022;
	public static final int HANDLER_SAVE_GUEST_GUID = 1023;
	public static final int HANDLER_SET_VIBRATOR = 1030;// 控制震动器
	public static final int HANDLER_SET_SERVERTYPE = 1090;// 切换游戏配置信息
	public static final int HANDLER_GET_SYSTEM = 1100;// 获取游戏配置信息
	public static final int HANDLER_SYS_SCREENSHOT = 1110;// 截屏
	public static final int HANDLER_CLOSE_KEYBOARD = 1111;// 关闭键盘

	public static final int HANDLER_AIPAY = 1202;

	public static final int HANDLER_UPDATE_APK = 1210;// 更新

	// 其他接口或数据常量
	public final static String kVersion_sync = "version_sync";
	/**
	 * The lower-case k constants are event names and JSON keys exchanged with Lua; each event name
	 * is also the dictionary name used by luaCallEvent, getParm and getParam.
	 */
	public final static String kbgSound__sync = "bgSound__sync";
	public final static String kbgMusic__sync = "bgMusic__sync";

	public final static String kCallTel = "callTel";

	public static final String kSendSMS = "sendSMS";

	public static final String kGetContacts = "getContacts";

	public final static String kShowProgress = "showProgress";

	public final static String kGetNetWorkType = "getNetWorkType";
	public final static String kIsNetworkAvailable = "isNetWorkActivity";
	public final static String kCreateQRcode = "crateQRcode";
	public final static String kCreateShareQRcode = "createShareQRcode";
	public static final String kDownloadFile = "downloadFile";
	public static final String kAchievementXml = "getAchievementXml";
	public static final String kSaveQRcode = "saveQRcode";
	public static final String kScanQR = "scanQR";
	public static final String kImageName = "imageName";
	public final static String kSystemInfo = "system_info";
	public final static String kSysImei = "sys_phone_imei";
	public final static String kSysNetType = "sys_net_type";
	public final static String kSysElectric = "sysElectirc";// 电池电量
	public final static String kElectricMsg = "electricMsg";
	public final static String kSysSignal = "sysSignal";// 信号强度
	public final static String kPhoneSignal = "phoneSignal";
	public static final String kHideRichText = "hideRichText";
	public static final String kShowSysMsg = "showSysMsg";
	public static final String kWoPay = "woPay";
	public static final String kChannelNo = "channelNo";
	public static final String kMMPay = "mmPay";
	public static final String kAiPay = "aiPay";
	public static final String kUnionPay = "unionPay";
	public static final String kPreloadSound = "preloadSound";
	public static final String kGetVersion = "GetVersion";
	public static final String kUpdateAPK = "updateAPK";

	public static final String kCheckWeChatPay = "checkWeChatPay";
	public static final String kCheckAliPay = "checkAliPay";
	public static final String kAliPay = "aliPay";
	public final static String kDebugLog = "debugLog";

	public final static String kScreenShot = "sys_screenshot";
	public final static String kSetVibrator = "setVaditor";
	public final static String kSetVolume = "setVolume";
	public final static String kSetServerType = "setServerType";
	public final static String kSystemXml = "systemXml";
	public final static String kUploadCrashDump = "uploadCrashDump";
	public static final String kSendCounter = "sendCounter";

	public final static String kCloseStartScreen = "closeStartScreen";
	public final static String kSinaLogin = "sinaLogin";
	public final static String kSinaLogout = "sinaLogout";
	public final static String kSinaShare = "sina_share";
	public final static String kWeChatLogin = "weChatLogin";
	public final static String kWeChatLogout = "weChatLogout";
	public final static String kWeChatShare = "we_chat_share";
	public final static String kWeChatPay = "weChatPay";

	public final static String kGuestZhLogin = "guestLogin";
	public final static String kFeedBack = "getFeedBackParam";
	public final static String kQQLogin = "qqLogin";
	public final static String kQQLogout = "qqLogout";
	public final static String kFBLogin = "fBLogin";
	public final static String kFBLogout = "fBLogout";
	public final static String kGetFaceBookFriends = "getFacebookFriends";
	public final static String kGetHttpHead = "getAuthHead";
	public final static String kOpenWebView = "openWebView";
	public final static String kIsImageExist = "isImageExist";
	public final static String kImageUrl = "imageUrl";
	public final static String kDownLoadImage = "httpDownloadImage";
	public final static String kUpLoadImage = "uploadImage";
	public final static String kPingSuccess = "canPingDnsSuccess";
	public final static String kSendEmail = "sendEmail";
	public static final String kGetMobileOperator = "getMobileOperator";
	/**
	 * Name of the Lua function that call_lua invokes after every success or failure notification.
	 */
	public static final String kLuacallEvent = "event_call";
	public static final String kLatitude = "latitude";
	public static final String kLongitude = "longitude";
	/**
	 * Used as both the dictionary name and the key that hold the name of the event being reported,
	 * so Lua reads this entry first to learn which result to fetch.
	 */
	public static final String kcallEvent = "LuaEventCall";
	/**
	 * Stored in the event's dictionary: 0 means success with a result string present, 1 means
	 * failure or no data.
	 */
	public static final String kCallResult = "CallResult";
	public static final String kRefreshGPS = "refrash_gps";
	/**
	 * Appended to an event name to form the result key, e.g. "showToast" becomes
	 * "showToast_result".
	 */
	public static final String kResultPostfix = "_result";
	/**
	 * Appended to an event name to form the key getParm reads, e.g. "showToast_parm".
	 */
	public static final String kparmPostfix = "_parm";
	public static final String kversionCode = "versionCode";
	public static final String kversionName = "versionName";
	public static final String kReportEvent = "uMengEvent";
	public static final String kReportError = "uMengError";
	public final static String kChooseBestUrl = "chooseBestUrl";
	public static final String kSaveGuid = "lanveria_guest_guid";
	public static final String kShowRichText = "showRichText";

	public static final String kShowToast = "showToast";

	public static final String kCloseKeyBoard = "closeKeyBoard";

	/**
	 * Single shared instance, created lazily by getHandMachine.
	 */
	private static HandMachine handMachine = null;

	/**
	 * 获取HandMachine实例
	 */
	public static HandMachine getHandMachine() {
		// Builds the instance on the first call; every later call returns that same object.
		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}


	/**
	 * Dispatches one message to its handler; data is normally a JSON string and is cast to String
	 * by most handlers. Codes with no case here, such as HANDLER_SHOW_RICHTEXT or
	 * HANDLER_SHOW_TOAST, fall to default and are ignored.
	 */
	public void handle(int msgType, Object data) {
		switch (msgType) {
		// Each key press creates a fresh KeyDispose and passes it the key's event name with an
		// empty argument.
		case BACK_KEY:
			new KeyDispose().back(KBackKey, "");
			break;
		case MENU_KEY:
			new KeyDispose().menu(KMenuKey, "");
			break;
		case HOME_KEY:
			new KeyDispose().home(KHomeKey, "");
			break;
		case HANDLER_EXIT: // 游戏退出
			sysExit(data);
			break;
		case SETVOLUME:
			setVolume(data);
			break;
		case GUEST_LOGIN: // 游客登录
			guestLogin(data);
			break;

		case HANDLER_SINA_LOGIN: // 新浪微博登录
			sinaLogin();
			break;
		case HANDLER_QQ_LOGIN: // QQ登陆
			qqLogin();
			break;
		case HANDLER_WECHAT_LOGIN: // 微信登录
			weChatLogin();
			break;
		case HANDLER_WECHAT_SHARE:
			weChatShare(data);
			break;
		case HANDLER_SINA_SHARE: // 微博分享
			sinaShare(data);
			break;
		case HANDLER_FEED_BACK: // 反馈
			sendFeedBack(data);
			break;
		case HANDLER_GET_HTTP_HEAD:
			getHttpHead(data);
			break;
		case HANDLER_CHECKOUT_PAY: // 区分支付方式
			checkOutPay(data);
			break;
		case HANDLER_ALIPAY:// 支付宝支付
			requestAliPay(data);
			break;
		case HANDLER_ON_ALIPAY_RESULT:// 支付宝支付结果
			onAliPayResult(data);
			break;
		case HANDLER_WECHAT_PAY:// 微信支付
			weChatPay(data);
			break;
		case HANDLER_WOPAY:
			woPay(data);
			break;
		case HANDLER_MMPAY:
			mmPay(data);
			break;
		case HANDLER_AIPAY:
			aiPay(data);
			break;
		case HANDLER_FB_FRIENDS:
			getFacebookFriends(data);
			break;
		case HANDLER_PING_URL:
			pingUrl(data);
			break;
		case HANDLER_DOWNLOAD_FILE:
			downloadFile(data);
			break;
		case HANDLER_SEND_EMAIL:
			sendEmail(data);
			break;
		case HANDLER_CALL_TEL:
			callTEL(data);
			break;
		case HANDLER_SEND_SMS:
			// SMS requests go to toSms, which reads only the message content; sendSMS is not
			// reached from this switch.
			toSms(data);
			break;
		case HANDLER_GET_CONTACTS:
			getContacts(data);
			break;
		case HANDLER_CHOOSE_BEST_URL:
			chooseBestUrl(data);
			break;
		case HANDLER_GET_ACHIEVEMENT:
			downloadAchievementXML(data);
			break;
		case HANDLER_CREATE_SHARE_QR:
			createShareQR(data);
			break;
		case HANDLER_SAVE_GUEST_GUID:
			saveGuid(data);
			break;
		case HANDLER_PRELOAD_SOUND:
			preloadSound(data);
			break;
		case HANDLER_SET_VIBRATOR:
			setVibrator(data);
			break;
		case HANDLER_SET_SERVERTYPE:
			setServerType(data);
			break;
		case HANDLER_GET_SYSTEM:
			getSystemXml(data);
			break;
		case HANDLER_SYS_SCREENSHOT:
			screenShot(data);
			break;
		case HANDLER_UPLOAD_CRASH_DUMP:
			uploadCrashDump(data);
			break;
		case HANDLER_CHECK_WECHATPAY:
			checkWeChatPay();
			break;
		case HANDLER_CHECK_ALIPAY:
			checkAliPay();
			break;
		case HANDLER_ON_CHECK_ALIPAY_RESULT:
			onCheckAliPayResult(data);
			break;
		default:
			break;
		}
	}

	/**
	 * 测试网络是否通畅
	 */
	public void pingUrl(final Object data) {
		// Written by the background callback and read later in onAfterUIRun; it holds exactly one
		// "result" entry.
		final TreeMap<String, Integer> map = new TreeMap<String, Integer>();
		String url = null;
		// A payload that is not valid JSON or lacks "url" is swallowed, so ping is called with a
		// null url.
		try {
			JSONObject obj = new JSONObject((String) data);
			url = obj.getString("url");
		} catch (Exception e) {

		}
		final String pingUrl = url;
		// Passing null for the context and message means no progress text is supplied, unlike
		// getContacts.
		ThreadTask.start(null, null, false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				HttpErrorHelper helper = new HttpErrorHelper();
				// Network check runs in onThreadRun, which is kept off the UI path because ping
				// may block.
				boolean network = helper.ping(pingUrl);
				if (network) {
					map.put("result", 1);
				} else {
					map.put("result", 0);
				}
			}

			@Override
			public void onAfterUIRun() {
				Game.mgame.runOnLuaThread(new Runnable() {

					@Override
					public void run() {
						// Produces {"result":1} when the ping succeeded and {"result":0}
						// otherwise, sent under the canPingDnsSuccess event.
						JSONObject jsonObj = new JSONObject(map);
						String str = jsonObj.toString();
						luaCallEvent(kPingSuccess, str);
					}
				});
			}
		});

	}

	/**
	 * Reads every phone entry from the contacts provider in the background, with a progress
	 * message, then reports the list to Lua under getContacts. The data argument is not used.
	 */
	public void getContacts(Object data) {
		// Filled in onThreadRun and read in onAfterUIRun.
		final List<Map<String, Object>> contactList = new LinkedList<Map<String, Object>>();
		ThreadTask.start(Game.mgame,
				Game.mgame.getResources().getString(R.string.progress), false,
				new OnThreadTask() {

					@Override
					public void onUIBackPressed() {

					}

					@Override
					public void onThreadRun() {
						ContentResolver resolver = Game.mgame
								.getContentResolver();
						// Querying Phone.CONTENT_URI returns one row per phone number, sorted by
						// display name, so a contact with two numbers yields two entries with the
						// same id.
						Cursor phoneCursor = resolver
								.query(Phone.CONTENT_URI,
										null,
										null,
										null,
										android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						// With a null cursor the list stays empty, yet the reply still carries
						// "success": 1.
						if (phoneCursor != null) {
							String name = null;
							String phone = null;
							String contactId = null;
							while (phoneCursor.moveToNext()) {
								String picFile = null;
								name = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(Phone.DISPLAY_NAME));
								phone = phoneCursor
										.getString(phoneCursor
												.getColumnIndex(Phone.NUMBER));
								contactId = phoneCursor.getString(phoneCursor
										.getColumnIndex(Phone.CONTACT_ID));
								Bitmap contactIco = null;
								// The contact id must parse as a long to build the contact URI
								// used to look up the photo.
								Uri uri = ContentUris
										.withAppendedId(
												ContactsContract.Contacts.CONTENT_URI,
												Long.parseLong(contactId));
								InputStream input = ContactsContract.Contacts
										.openContactPhotoInputStream(resolver,
												uri);
								// Input may be null when the contact has no photo; in that case
								// contactIco stays null and no file is written.
								contactIco = BitmapFactory.decodeStream(input);
								if (input != null) {
									try {
										input.close();
									} catch (IOException e) {
									}
								}
								if (contactIco != null) {
									// The file name is the MD5 of name_phone_id, e.g.
									// "Ann_555_12", so the same contact and number always map to
									// the same image file.
									picFile = Md5.hash(name + "_" + phone + "_"
											+ contactId);
									SDTools.saveBitmap(Game.mgame,
											AppActivity.mActivity
													.getImagePath(), picFile,
											contactIco);
								}
								Map<String, Object> contact = new HashMap<String, Object>();
								// phoneNums is always a one-element list, because each entry comes
								// from a single phone row.
								List<String> numbers = new ArrayList<String>();
								numbers.add(phone);
								contact.put("name", name);
								contact.put("phoneNums", numbers);
								contact.put("id", contactId);
								if (picFile != null && picFile.length() > 0) {
									// Lua receives the hash with ".png" appended, while saveBitmap
									// is given the bare hash.
									contact.put("picFile", picFile + ".png");
								}

								contactList.add(contact);
							}
							// The cursor is closed only after all rows have been read.
							phoneCursor.close();
						}
					}

					@Override
					public void onAfterUIRun() {
						Game.mActivity.runOnLuaThread(new Runnable() {

							@Override
							public void run() {
								TreeMap<String, Object> map = new TreeMap<String, Object>();
								map.put("contacts", contactList);
								map.put("success", 1);
								// Reply shape is
								// {"contacts":[{"name":..,"phoneNums":[..],"id":..,"picFile":..}],"success":1};
								// picFile is present only for contacts that have a photo.
								String strCont = new JSONObject(map).toString();
								luaCallEvent(kGetContacts, strCont);
							}
						});

					}
				});

	}

	public void getFacebookFriends(Object data) {
	}

	/**
	 * Sends one text to every number in "number", which holds numbers separated by semicolons.
	 */
	public void sendSMS(Object data) {
		JSONObject obj;
		String address, text;
		try {
			obj = new JSONObject((String) data);
			address = obj.getString("number");
			text = obj.getString("content");
			String[] addresses = new String[0];
			// Only an address longer than one character is split, so a one-character address
			// leaves no recipients; "123;456" becomes {0:"123", 1:"456"}.
			if (address.length() > 1) {
				addresses = address.split(";");
			}
			Map<Integer, String> map = new HashMap<Integer, String>();
			for (int i = 0; i < addresses.length; i++) {
				map.put(i, addresses[i]);
			}
			SmsUtil.sendMultiSms(Game.mgame, map, text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands only the "content" text to SmsUtil.toSms; the address is always null, so no recipient
	 * is filled in.
	 */
	public void toSms(Object data) {
		JSONObject obj;
		String address, text;
		try {
			obj = new JSONObject((String) data);
			address = null;
			text = obj.getString("content");
			SmsUtil.toSms(Game.mgame, address, text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void callTEL(Object data) {
		JSONObject obj;
		String tel;
		try {
			obj = new JSONObject((String) data);
			tel = obj.getString("tel");
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + tel));
			// FLAG_ACTIVITY_NEW_TASK starts the dialer as its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Game.mgame.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a mail composer whose subject includes the game version and whose body carries the
	 * user id; "email", "version" and "userId" are all required.
	 */
	public void sendEmail(Object data) {
		try {
			JSONObject msg = new JSONObject((String) data);
			String email = msg.getString("email");
			String mversion = msg.getString("version");
			String uid = msg.getString("userId");
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
			// The "email" value is used as the whole data URI, so it must be a complete URI that
			// includes its scheme.
			emailIntent.setData(Uri.parse(email));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "星河游戏" + mversion
					+ "问题反馈");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "UID:" + uid);
			Game.mgame.startActivity(emailIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a file download described by the JSON payload. Its success reporting depends on
	 * DownloadManager.
	 */
	public void downloadFile(Object data) {
		JSONObject obj;
		String url, filePath, fileName, flag;
		try {
			// Unparseable data returns here with no Lua callback, unlike a missing key below,
			// which reports failure.
			obj = new JSONObject((String) data);
		} catch (Exception e) {
			return;
		}
		try {
			// All four keys are required, and "type" is used as the file name. Any failure here
			// abandons the download and tells Lua that downloadFile failed.
			url = obj.getString("url");
			fileName = obj.getString("type");
			filePath = obj.getString("savePath");
			flag = obj.getString("flag");

			DownloadManager downloadManager = null;
			HashMap<String, String> flagMap = new HashMap<String, String>();
			// The flag map is passed empty when "flag" is an empty string.
			if (flag != null && flag.length() > 0) {
				flagMap.put("flag", flag);
			}
			// An empty savePath selects the constructor without a path, which leaves the
			// destination to DownloadManager.
			if (filePath != null && filePath.length() >= 1) {
				downloadManager = new DownloadManager(url, filePath, fileName,
						flagMap);
			} else {
				downloadManager = new DownloadManager(url, fileName, flagMap);
			}

			downloadManager.startDownload();
		} catch (Exception e) {
			callLuaFail(kDownloadFile);
		}
	}

	/**
	 * Parses the URL on the calling thread, then converts the achievement XML on a new thread;
	 * parse errors and conversion errors are both reported as a kAchievementXml failure.
	 */
	public void downloadAchievementXML(Object data) {
		JSONObject obj;
		try {
			obj = new JSONObject((String) data);
			final String xmlUrl = obj.getString("url");
			// 网络请求不能在主线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						AchievementXmlUtil.medalXmlToJson(xmlUrl);
					} catch (Exception e) {
						callLuaFail(kAchievementXml);
					}
				}
			}).start();
		} catch (Exception e) {
			callLuaFail(kAchievementXml);
		}

	}

	/** 在Lua线程通知请求失败 **/
	private void callLuaFail(final String eventName) {
		// Posting to the Lua thread keeps the failure's dictionary writes and its call_lua on the
		// same thread as other replies.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				luaCallEventFail(eventName, null);
			}
		});
	}

	public void preloadSound(Object data) {
		ThreadUtil threadUtil = new ThreadUtil();
		// The raw payload string is passed through unchanged.
		threadUtil.doPreloadSound((String) data);
	}

	/**
	 * Sets both the effects volume and the game sound volume to one value read from
	 * "bgSound__sync".
	 */
	public void setVolume(Object data) {
		// Default used when the key is missing or not a number, so a bad payload still sets both
		// volumes to 0.5.
		float volume = 0.5f;

		try {
			JSONObject jData = new JSONObject((String) data);
			String ms = jData.getString("bgSound__sync");
		
			// Parsed as is with no clamping, e.g. "0.8" gives 0.8f.
			volume = Float.valueOf(ms);
		} catch (NumberFormatException e1) {
			Log.d("", e1.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AppActivity.setEffectsVolume(volume);
		Game.mgame.setSoundVolume(volume);
	}

	/*
	 * 游戏退出
	 */
	public void sysExit(Object data) {
		new KeyDispose().exit(KExit, "");
	}

	/*
	 * 游客登录
	 */
	public void guestLogin(Object data) {
		// The login method is recorded before the platform login starts, and the same order is
		// used for the Sina, QQ and WeChat logins below.
		LanveriaApp.getApplication().setLoginMethod(LoginType.GUEST);
		// Each login call passes its event name and a null argument.
		new Guest().login(kGuestZhLogin, null);
	}

	/*
	 * 新浪登录
	 */
	public void sinaLogin() {
		LanveriaApp.getApplication().setLoginMethod(LoginType.SINA);
		new Weibo().login(kSinaLogin, null);
	}

	/*
	 * 新浪分享
	 */
	public void sinaShare(Object data) {
		Weibo weibo = new Weibo();
		// The payload string is passed to share unparsed, together with the sina_share event name.
		weibo.share(kSinaShare, (String) data);
	}

	/*
	 * QQ登陆
	 */
	public void qqLogin() {
		LanveriaApp.getApplication().setLoginMethod(LoginType.QQ);
		new QQ().login(kQQLogin, null);
	}

	/*
	 * 微信
	 */
	public void weChatLogin() {
		LanveriaApp.getApplication().setLoginMethod(LoginType.WECHAT);
		new WeChat().login(kWeChatLogin, null);
	}

	public void weChatShare(Object data) {
		WeChat weChat = new WeChat();
		weChat.share(kWeChatShare, (String) data);
	}

	/*
	 * 支付
	 */
	public void checkOutPay(Object data) {

	}

	/*
	 * 反馈
	 */
	public void sendFeedBack(Object data) {

		// Joins device model, OS release, SDK string, network name and IMEI hash with '#', e.g.
		// "ModelX#9#28#wifi#ab12"; the data argument is not used.
		String os = Build.MODEL + "#" + Build.VERSION.RELEASE + "#"
				+ Build.VERSION.SDK + "#" + APNUtil.getNetWorkName(Game.mActivity) + "#" + AuthHead.getInstance().imeiHash();
		
		 // The IMEI hash is also sent on its own, so Lua can read it without splitting the os
		 // string.
		 String imeiHash = AuthHead.getInstance().imeiHash();

		final TreeMap<String, Object> feedMap = new TreeMap<String, Object>();
		feedMap.put("os", os);
		feedMap.put("imeiHash", imeiHash);
		JsonUtil json = new JsonUtil(feedMap);
		final String strfMap = json.toString();

		// 回调lua

		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				luaCallEvent(kFeedBack, strfMap);
			}
		});
	}

	/**
	 * Builds auth headers from "api", "key", "mid", "phonePsw" and "context", where api, mid and
	 * context must be integers. A missing or mistyped key stops the call before any reply is sent.
	 */
	public void getHttpHead(Object data) {
		try {
			JSONObject head = new JSONObject((String) data);
			final int mapi = head.getInt("api");
			final String mkey = head.getString("key");
			final int mmid = head.getInt("mid");
			final String phonePsw = head.getString("phonePsw");
			final int context = head.getInt("context");
			final TreeMap<String, Object> map = AuthHead.getInstance()
					.getHeader(mapi, mkey, mmid, phonePsw, context);
			JsonUtil json = new JsonUtil(map);
			// The header map is serialised on the calling thread, and only the finished string is
			// handed to the Lua thread.
			final String strHead = json.toString();

			// 回调lua
			AppActivity.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					luaCallEvent(kGetHttpHead, strHead);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void chooseBestUrl(Object data) {
		try {
			// The payload must be a JSON array rather than an object; the choice among its entries
			// is made by LoopWebHost.
			JSONArray arr = new JSONArray((String) data);
			LoopWebHost loop = new LoopWebHost();
			loop.loop(arr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showRichText(Object data) {
		JSONObject object = null;
		try {
			object = new JSONObject((String) data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public void saveGuid(Object data) {
		JSONObject obj;
		String guid;
		try {
			obj = new JSONObject((String) data);
			// The GUID is taken from the "sitemid" key.
			guid = obj.getString("sitemid");
			LoginUtil.saveGUID(Game.mgame, guid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setVibrator(Object data) {
		JSONObject obj;
		boolean vibrate;
		try {
			obj = new JSONObject((String) data);
			// true vibrates for 1000 ms and false cancels any running vibration; the key is
			// spelled "isVaditor".
			vibrate = obj.getBoolean("isVaditor");
			if (vibrate) {
				Game.mVibrator.vibrate(1000);
			} else {
				Game.mVibrator.cancel();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestUnionPay(Object data) {
		JSONObject obj;
		try {
			obj = new JSONObject((String) data);
			obj.getString("orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestAliPay(Object data) {
		JSONObject obj;
		try {
			obj = new JSONObject((String) data);
			String chips = obj.getString("chips");
			// chipsPrice goes through its decimal string into BigDecimal and then to float, e.g.
			// 6.0 becomes "6.0" and then 6.0f.
			Double chipsPrice = obj.getDouble("chipsPrice");
			String lanveriaOrder = obj.getString("orderId");
			int productId = obj.getInt("productId");
			BigDecimal bd = new BigDecimal(String.valueOf(chipsPrice));
			String notifyUrl = obj.getString("notifyUrl");
			// Any missing key ends the method before this call, so no payment request is made.
			PayManager.requestAliPay(chips, bd.floatValue(), lanveriaOrder,
					productId, notifyUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onAliPayResult(Object data) {
		try {
			// String.valueOf turns a null payload into the text "null" instead of throwing.
			String result = String.valueOf(data);
			PayManager.onAliPayResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkAliPay() {
		PayManager.checkAliPay();
	}

	public void onCheckAliPayResult(Object data) {
		// Boolean.valueOf yields true only for the text "true", in any letter case; everything
		// else, including null, gives false.
		Boolean isSupport = Boolean.valueOf(String.valueOf(data));
		final TreeMap<String, Boolean> map = new TreeMap<String, Boolean>();
		map.put("result", isSupport);
		// Reply shape is {"result":true} or {"result":false}, sent under the checkAliPay event.
		final String str = new JSONObject(map).toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {

				luaCallEvent(kCheckAliPay, str);
			}
		});
	}

	public void setServerType(Object data) {
		try {
			JSONObject object = new JSONObject((String) data);
			int serverType = object.getInt("serverType");
			// 1 selects DEMO, 2 ONLINE and 3 GUANGZHOU; any other number falls back to ONLINE. A
			// missing key changes nothing.
			switch (serverType) {
			case 1:
				LanveriaApp.getApplication().setLoginServerType(
						LanveriaApp.LoginServerType.DEMO);
				break;
			case 2:
				LanveriaApp.getApplication().setLoginServerType(
						LanveriaApp.LoginServerType.ONLINE);
				break;
			case 3:
				LanveriaApp.getApplication().setLoginServerType(
						LanveriaApp.LoginServerType.GUANGZHOU);
				break;
			default:
				LanveriaApp.getApplication().setLoginServerType(
						LanveriaApp.LoginServerType.ONLINE);
				break;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public void getSystemXml(Object data) {
		JSONObject object;
		try {
			object = new JSONObject((String) data);
			// Only the "url" key is read; the conversion and any reply are left to SystemXmlUtil.
			String strUrl = object.getString("url");
			SystemXmlUtil.systemXmlToJson(strUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void screenShot(Object data) {
		// The image directory is read on the calling thread, while capture and save run on the Lua
		// thread.
		final String path = AppActivity.mActivity.getImagePath();
		String name = null;
		try {
			JSONObject object = new JSONObject((String) data);
			// A missing "fileName" leaves the name null, but the capture still runs.
			name = object.getString("fileName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String fileName = name;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				// Captures the full game surface from (0,0) to mWidth by mHeight as ARGB_8888.
				Bitmap bmp = ScreenShotUtil.saveGLPixels(0, 0, Game.mgame.mWidth,
						Game.mgame.mHeight, Bitmap.Config.ARGB_8888);
				ScreenShotUtil.saveBitmap(bmp, path, fileName);
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				// success is always set to 1 and is not tied to the result of saveBitmap.
				map.put("success", 1);
				map.put("fileName", fileName);
				String str = new JSONObject(map).toString();
				luaCallEvent(kScreenShot, str);

			}
		});

	}

	public void uploadCrashDump(Object data) {
		UploadDumpFile udf = new UploadDumpFile();
		// The payload string is passed straight to execute.
		udf.execute((String) data);
	}

	public void weChatPay(Object data) {
		WeChat weChat = new WeChat();
		weChat.pay(kWeChatPay, (String) data);
	}

	public void checkWeChatPay() {
		// Support is checked on the calling thread, and only the JSON result is posted to the Lua
		// thread.
		Boolean isSupport = WeChatApi.isWxPaySupported();
		final TreeMap<String, Boolean> map = new TreeMap<String, Boolean>();
		map.put("result", isSupport);
		final String str = new JSONObject(map).toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {

				luaCallEvent(kCheckWeChatPay, str);
			}
		});
	}

	/*
	 * 创建分享二维码
	 */
	public void createShareQR(Object data) {
		String nick = null;
		String mid = null;
		String content = null;
		String iconName = null;
		String qrName = null;
		String whiteName = null;
		String redName = null;

		try {
			// Fields are read in order, so a missing key leaves it and every field after it null,
			// and createShareQRCode is still called.
			JSONObject objData = new JSONObject((String) data);
			nick = objData.getString("nick");
			mid = objData.getString("mid");
			content = objData.getString("content");
			iconName = objData.getString("iconName");
			qrName = objData.getString("qrName");
			whiteName = objData.getString("whiteName");
			redName = objData.getString("redName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CreateQRCode.createShareQRCode(nick, mid, content, iconName, qrName,
				whiteName, redName);
	}

	public void mmPay(Object data) {
		JSONObject obj;
		String orderId;
		try {
			obj = new JSONObject((String) data);
			orderId = obj.getString("orderId");
			// Unlike requestAliPay, chipsPrice is read here as an int.
			PayManager.requestMMPay(orderId, obj.getInt("chipsPrice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void woPay(Object data) {
		JSONObject obj;
		String orderId;
		try {
			obj = new JSONObject((String) data);
			orderId = obj.getString("orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void aiPay(Object data) {
		JSONObject obj;
		String orderId;
		try {
			obj = new JSONObject((String) data);
			orderId = obj.getString("orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * lua调用属性通知
	 */
	public void luaCallEvent(String eventName, String data) {
	
		// Writes the event name under kcallEvent first and then the result, so everything is
		// stored before call_lua asks Lua to read it. For kPingSuccess this sets CallResult 0 and
		// "canPingDnsSuccess_result" to the JSON text.
		Log.d(eventName, "获取数据成功： " + eventName + ":" + data);
		AppActivity.dict_set_string(kcallEvent, kcallEvent, eventName);
		if (data != null) {
			AppActivity.dict_set_int(eventName, kCallResult, 0);
			AppActivity.dict_set_string(eventName, eventName + kResultPostfix,
					data);
		} else {
			// A null data is reported as a failure, with no result string written.
			AppActivity.dict_set_int(eventName, kCallResult, 1);
		}
		
	
		AppActivity.call_lua(kLuacallEvent);
		
	}

	/**
	 * Always stores CallResult 1; the data argument is only logged and is never stored.
	 */
	public void luaCallEventFail(String eventName, String data) {
		Log.d(eventName, "获取数据失败： " + eventName + ":" + data);
		AppActivity.dict_set_string(kcallEvent, kcallEvent, eventName);
		AppActivity.dict_set_int(eventName, kCallResult, 1);
		AppActivity.call_lua(kLuacallEvent);
	}

	public String getParm(String eventName) {
		// Reads the parameter Lua left for an event, under key eventName + "_parm" in that event's
		// dictionary.
		String result = AppActivity.dict_get_string(eventName, eventName
				+ kparmPostfix);
		Log.d(eventName, "获取参数值： " + result);
		return result;
	}

	public String getParam(String eventName, String[] keyList) {
		// Collects each listed key from the event's dictionary into a sorted map, so the JSON keys
		// come out in alphabetical order.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		for (int i = 0; i < keyList.length; i++) {
			String key = keyList[i];
			map.put(key,
					AppActivity.dict_get_string(eventName, keyList[i]));
		}
		JsonUtil json = new JsonUtil(map);
		return json.toString();
	}
}
