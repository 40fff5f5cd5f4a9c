/*
 * Runs the game's main Android activity and passes events both ways between platform services and
 * the Lua game layer. Platform events become small JSON strings that go to Lua through
 * runOnLuaThread and HandMachine.luaCallEvent; these include battery level, volume keys, timeouts,
 * QR scans, activity results and WeChat login or pay results. Requests from the Lua side arrive as
 * handler messages, and the message code picks a case in onHandleMessage. onCreate sets up the
 * base activity, then init() creates the audio manager, handler, location and phone-state helpers
 * that the lifecycle, key and message methods rely on. Before Lua loads, OnBeforeLuaLoad writes
 * device facts into the system_info dictionary and replays any pending WeChat results, while
 * timeout ids live in a static map guarded by mSyncMsgIds.
 */
package com.lanveria.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.LanveriaPhoneStateHelper;
import com.lanveria.entity.common.ChannelUtil;
import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.counter.Counter;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.entity.pay.PayManager;
import com.lanveria.entity.platform.Weibo;
import com.lanveria.entity.sysInfo.LocationUtil;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.Umeng;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.R;
import com.lanveria.zxing.activity.CaptureActivity;
import com.lanveria.zxing.encoding.EncodingHandler;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game extends AppActivity{
	public final static String TAG = "application.Game";
	/**
	 * Set to the current activity in init(); createQRcode and init itself reach the activity
	 * through it.
	 */
	public static Game mgame;
	/**游戏与SDK联系的主线程handle**/
	private static Handler gameHandler;
	/**
	 * Obtained in init(); onKeyDown and setSoundVolume both dereference it, so they rely on
	 * onCreate having finished.
	 */
	private AudioManager maudioManager;
	/**发送给lua的音量事件名**/
	private final String systemVolume = "SystemVolume";
	/**版本名**/
	public static String versionName = "";
	/**版本号**/
	public static int versionCode = 0;
	
	/**
	 * Replaced by a new instance on each HANDLER_SAVE_IMAGE message and read later by
	 * onActivityResult to continue the pick and crop steps.
	 */
	private SaveImage mSaveImage = null;
	/**电量信息广播接收器**/
	BatteryReceiver mBatteryRecvr = new BatteryReceiver();
	/**地理位置信息**/
	public LocationUtil locationUtil;
	/**震动对象 */
	public static Vibrator mVibrator;
	/**扫描二维码**/
	public final static int QR_CODE_DATA = 1010;
	/**二维码的前缀**/
	public static final String QRCODE_PREFIX= "WHITE_";
	/**获取个推ClientID**/
	public static final String kGeTuiClientID = "getui_cid";
	
	//添加超时功能
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;
	/**
	 * Only codes in the half-open range 1000 to 1999 can be timeouts. While a timeout with some id
	 * is pending, a handler message with the same code is taken by the timeout branch of
	 * onHandleMessage instead of the switch.
	 */
	public static final int TIMEOUT_MSG_ID_END = 2000;
	/**
	 * Keys and values are both the message id; only key membership matters. The lock keeps the
	 * check-and-remove in onHandleMessage and ClearTimeout from interleaving with SetTimeout.
	 */
	public static HashMap<Integer,Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();
	/**
	 * The id is recorded before the delayed empty message is posted, so it is already in the map
	 * when the message fires. Ids outside the range are ignored without notice. Setting the same
	 * id twice keeps one entry but posts two messages; the first to fire removes the entry, and
	 * the second then falls through to the switch.
	 */
	public static void SetTimeout( int _msg,long _ms)
	{
		if(_msg>= TIMEOUT_MSG_ID_BEGIN && _msg < TIMEOUT_MSG_ID_END){
			synchronized (mSyncMsgIds){
				mTimeoutMsgIds.put(Integer.valueOf(_msg), _msg);
			}
			AppActivity.getHandler().sendEmptyMessageDelayed(_msg, _ms);
		}
	}
	
	/**
	 * Removes both the map entry and any queued message with that id in one locked step. An id
	 * that is not in the map (never set, out of range or already fired) leaves the message queue
	 * untouched.
	 */
	public static void ClearTimeout( int _msg)
	{
		synchronized (mSyncMsgIds){
			if(mTimeoutMsgIds.containsKey(_msg)){
				mTimeoutMsgIds.remove(_msg);
				AppActivity.getHandler().removeMessages(_msg);
			}
		}
	}
	
	/**是否是开发人员**/
	private boolean isDebug = false;
	
	/**初始化版本信息**/
	public void initVersion() {
		// On success the static fields receive the package values and then SystemInfo.setVersion
		// runs. If the lookup fails, both fields keep their defaults of an empty string and 0, and
		// setVersion is skipped.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo =packageManager.getPackageInfo(AppActivity.mActivity.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			SystemInfo systemInfo = new SystemInfo();
			systemInfo.setVersion();
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("", e.toString());
		}
	}
	
	/**弹出对话框并发送通知栏消息**/
	@SuppressWarnings("deprecation")
	@Override
	protected void showDialog(String title, String message) {
		// Shows an alert whose only button calls Game.terminateProcess, and also posts
		// notification id 0 with the same text. Any earlier id-0 notification is cancelled first,
		// so at most one is shown. The PendingIntent wraps an empty Intent, and FLAG_AUTO_CANCEL
		// removes the notification when it is tapped.
		final Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton("Ok", 
				   new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int whichButton) {
			    	   Game.terminateProcess();
			       }
			       })
		.create();
		dialog.show();
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		Notification notifyData = new Notification(android.R.drawable.stat_notify_chat,message, System.currentTimeMillis());
		notifyData.flags |= Notification.FLAG_AUTO_CANCEL;
		notifyData.setLatestEventInfo(this, title, message, pendingIntent);
		notifyManager.cancel(0);
		notifyManager.notify(0, notifyData);
	}
	/**统计用户当前可以登陆的网络，wifi或移动**/
	public void initNetType() {
		// This and the following init methods each write one device fact into the system_info
		// dictionary; OnBeforeLuaLoad calls them all ahead of the superclass step.
		String netType = APNUtil.getApnName(this);
		dict_set_string("system_info", "sys_net_type", netType);
	}
	
	/**统计IEMI**/
	public void initSysImei(){
		String ime = PhoneHelper.getInstance().getImei();
		dict_set_string("system_info", "sys_phone_imei", ime);
	}
	
	/**统计渠道号**/
	public void initChannel(){
		String channel = ChannelUtil.getChannel(this);
		dict_set_string("system_info", "channelNo", channel);
	}
	
	/**
	 * 获取个推的ClientID
	 */
	private void initClientID() {
		
		// PushManager.initialize runs earlier in onCreate; the id is logged and stored exactly as
		// returned.
		String clientID = PushManager.getInstance().getClientid(getApplicationContext());
		Log.d("info", "clientID = " + clientID);
		AppActivity.dict_set_string("system_info", kGeTuiClientID, clientID);
	}
	
	public void initLocation(){
		// Both values come from stored GameSetting entries, and "" is the default for a missing
		// entry. An empty value is skipped, so system_info keeps whatever it held for that field.
		String lon = GameSetting.getString(GameSetting.LONGITUDE, "");
		String lat = GameSetting.getString(GameSetting.LATITUDE, "");
		Log.d("info", "log = " + lon + ", lat = " + lat);
		if(!"".equals(lon)){
			AppActivity.dict_set_string("system_info", "longitude", lon);
		}
		if(!"".equals(lat)){
			AppActivity.dict_set_string("system_info", "latitude", lat);
		}
	}
	
	@Override
	protected void OnBeforeLuaLoad(){
		initVersion();
		initNetType();
		initSysImei();
		initChannel();
		initClientID();
		initLocation();
		if(!SDTools.isExternalStorageWriteable()){
			showdialog();
		}
		SDTools.batchSaveBmp(this, getImagePath());
		
		super.OnBeforeLuaLoad();
		
		//处理微信支付回调
		int payResult = LanveriaApp.getApplication().getWeChatPayData();
		// -99 is what this code writes back after delivery, so it marks "nothing pending";
		// resetting it stops the same result from being sent again on a later load.
		if(payResult != -99){
			onWeChatPayResultCallBack(payResult);
			//clear manager
			LanveriaApp.getApplication().setWeChatPayData(-99);
		}
		
		//处理微信登陆回调
		int resultCode = LanveriaApp.getApplication().getWeChatLoginResult();
		String code = LanveriaApp.getApplication().getWeChatLoginCode();
		// The code is read before the check and cleared together with the result, so a result and
		// its code are delivered and discarded as one pair.
		if(resultCode != -99){
			onWeChatLoginResultCallBack(code, resultCode);
			//clear manager
			LanveriaApp.getApplication().setWeChatLoginData("", -99);
		}
	}
	
	
	@Override
	protected void onBeforeKillProcess(){
		Umeng.runDelayTasks();
		Umeng.onKillProcess(this);
		super.onBeforeKillProcess();
	}
	/***********************监听电量的接收器**********************************/
	/**电量信息广播接收器**/
	class BatteryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // level and scale default to -1 when missing; the check drops such broadcasts and also
            // prevents division by zero. The ratio maps to five buckets: below 0.1 sends 1, below
            // 0.3 sends 2, below 0.6 sends 3, below 0.9 sends 4, otherwise 5. For example, level
            // 45 of scale 100 is 0.45 and sends 3.
            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            if (rawlevel >= 0 && scale > 0) {
            	float rate = rawlevel*1.0f / scale ;
            	if(rate < 0.1f){
            		callRateToLua(1);
            	}else if(rate < 0.3f){
            		callRateToLua(2);
            	}else if(rate < 0.6f){
            		callRateToLua(3);
            	}else if(rate < 0.9f){
            		callRateToLua(4);
            	}else {
            		callRateToLua(5);
            	}
            }
        }

        /**
         * The JSON is built on the receiver's thread, while the dictionary write and the
         * electricMsg event both run through runOnLuaThread. The sysElectirc spelling is used for
         * both the table and the field and must match what Lua reads.
         */
        private void callRateToLua(final int rate){
        	TreeMap<String, Object> tmap = new TreeMap<String, Object>();
        	tmap.put("electric", rate);
        	final String strmap = new JsonUtil(tmap).toString();
        	Game.this.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
			    	dict_set_int("sysElectirc", "sysElectirc", rate);
					HandMachine.getHandMachine().luaCallEvent("electricMsg", strmap);
				}
        	});
        }
    }
    /***********************监听电量的接收器**********************************/
	
    /**提示没有SD卡**/
	protected void showdialog(){
		// Goes through showDialog, so confirming this notice also calls terminateProcess and posts
		// the notification.
		showDialog(getResources().getString(R.string.app_name),
				getResources().getString(R.string.no_sd_card));
	}
	/**计数**/
	public void sendCount() {
		Counter counter = new Counter(this);
		counter.countInstallInfo();
	}
	/**Debug**/
	public void setIsDebug(boolean boo) {
		// init() sets this from the FLAG_DEBUGGABLE bit; it gates both the debug menu and its item
		// handling.
		isDebug = boo;
	}
	/**是否是开发人员**/
	public boolean isDebug() {
		return isDebug;
	}
	/**提示**/
	public void showToast(String msg) {
		// A long toast centred on screen; the HANDLER_SHOW_TOAST case may pass an empty string,
		// which still shows an empty toast.
		Toast toast = Toast.makeText(this, msg,Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**音量键处理，把音量通知lua**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This reports the expected volume, current ±1, before super applies the key. The value
		// stays between 0 and the stream's maximum.
		int mvolume = maudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mvolume = Math.max(mvolume - 1, 0);
			sendVolumeToLua(mvolume);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mvolume = Math.min(mvolume + 1, maudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			sendVolumeToLua(mvolume);
		} 
		// Returning super's result lets the key still change the stream; setVolumeControlStream in
		// onCreate points the keys at STREAM_MUSIC, the stream read above.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The event name comes from the systemVolume field, and the payload is built from a map with
	 * the single key volume.
	 */
	private void sendVolumeToLua(int mvolume) {
		TreeMap<String, Integer> voMap = new TreeMap<String, Integer>();
		voMap.put("volume", mvolume);
		final String strVo = new JsonUtil(voMap).toString();
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(systemVolume, strVo);
			}
		});
	}
	
	
	public void setSoundVolume(float volume) {
		// The fraction is scaled to the stream's maximum and truncated. For example, with 15 steps
		// 0.5 gives 7 and 1.0 gives 15.
		int sv = (int) (maudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*volume);
		// Flag 0 sets the volume without showing the system volume UI.
		maudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,sv,0);
	}
	
	
	/**系统消息监听**/
	public class GameHandler extends Handler {
		/**
		 * The only instance is gameHandler, created in init() during onCreate, so it is bound to
		 * the main thread's looper and every message it receives goes to onHandleMessage.
		 */
		public void handleMessage(Message msg) {
			Game.this.onHandleMessage(msg);
		}
	}
	@Override
	protected void onHandleMessage(Message msg) {
		// The entry is removed before Lua is called, so each timeout reaches Lua once and a later
		// ClearTimeout is a no-op. Lua reads the id from OSTimeout.id, which is set just before
		// OSTimeoutCallback runs. A timeout does not go through the switch below.
		synchronized (mSyncMsgIds){
			if(mTimeoutMsgIds.containsKey(msg.what)){
				final int id = msg.what;
				mTimeoutMsgIds.remove(Integer.valueOf(id));
				AppActivity.mActivity.runOnLuaThread(new Runnable(){
	
					public void run() {
						AppActivity.dict_set_int("OSTimeout", "id", id);
						AppActivity.call_lua("OSTimeoutCallback");
					}
				});
				return;
			}
		}
		
		Bundle data = null;
		
		// Every case except scan QR, hide rich text and close keyboard reads its payload as a JSON
		// string under the bundle key "data". Codes not listed here go to HandMachine.handle
		// unchanged.
		switch (msg.what) {
	    	case HandMachine.HANDLER_SHOW_TOAST:				//showToast
	    	{
		    	// Any parse failure leaves message empty rather than skipping the toast.
		    	data = msg.getData();
		    	JSONObject obj = null;
		    	String message="";
		    	try{
		    		obj = new JSONObject((String) data.get("data"));
		    	}catch (Exception e)
		    	{
		    	}
		    	
		    	if (obj != null) {
		    		try {
		    			message = obj.getString("message");
		    		} catch (Exception e) {
		    		}
		    	}
		    	
		    	showToast(message);
	    	}
	    		break;
	    	case HandMachine.HANDLER_UNION_PAY:				//unionPay
	    	{
	    		data = msg.getData();
		    	JSONObject obj  = null;
		    	// Parse failures leave orderId as "", which requestUnionPay still forwards because
		    	// it rejects only null.
		    	String orderId  = "";
		    	try {
					obj = new JSONObject((String) data.get("data"));
				} catch (Exception e) {
					Log.e(TAG, " onHandleMessage  nothing to get");
				}
				
				if (obj != null) {
					try{
						orderId = obj.getString("orderId");
					}catch(Exception e){
						Log.e(TAG, " onHandleMessage  nothing to get");
					}
				}
				requestUnionPay(orderId);
	    	}
	    		break;
	    	case HandMachine.HANDLER_OPEN_WEBVIEW:			//WebView
	    	{
		    	data = msg.getData();
		    	JSONObject obj = null;
		    	
		    	// Each break inside a catch simply leaves the switch early; an
		    	// ActivityNotFoundException from openWebView is also caught here.
		    	try {
					obj = new JSONObject((String) data.get("data"));
				} catch (Exception e) {
					break;
				}
		    	try {
					String weburl = obj.getString("url");
					openWebView(weburl);
				} catch (Exception e) {
					break;
				}
			}
	    		break;
	    	case HandMachine.HANDLER_UMEN_EVENT:				//userEvent
	    	{
	    		data = msg.getData();
		    	String id = "";
		    	JSONObject obj;
			            // id is assigned before msg is read, so a payload lacking msg still
			            // reports its id. The msg value itself is never used, and a payload
			            // lacking id reports "".
			            try {
			                obj = new JSONObject(data.getString("data"));
			                id = obj.getString("id");
			                obj.getString("msg");
			            } catch (Exception e){
			                e.printStackTrace();
			            }
			    	Umeng.eventId(this, id);
	    	}
	    		break;
	    	case HandMachine.HANDLER_REPORT_ERROR:			//logEvent
	    	{
	    		data = msg.getData();
		    	String error = null;
		    	String key = null;
		    	JSONObject obj;
		    	// If error is missing, the exception skips the key read, so key stays null and the
		    	// single-argument Umeng.error receives a null error.
		    	try {
		                obj = new JSONObject(data.getString("data"));
		                error = obj.getString("error");
		                key = obj.getString("key");
		            } catch (Exception e){
		                e.printStackTrace();
		            }
		            if(key == null || "".equals(key.trim())){
		            	Umeng.error(this, error);
		            }else {
		            	Umeng.error(this, error, key);
		            }
		    	}
		    		break;	
	    	case HandMachine.HANDLER_SAVE_IMAGE:
	    	{
	    		// The payload is used as a raw string, not JSON. The new SaveImage replaces any
	    		// earlier one, and onActivityResult continues with it.
	    		mSaveImage=new SaveImage(this,"uploadImage");
	    		Bundle bundle = msg.getData();
	    		String url=(String) bundle.get("data");
	    		mSaveImage.doPickPhotoFromGallery(url);
	    	}
	    		break;
			case HandMachine.HANDLER_SCAN_QR:
				scanQRcode();
				break;
			case HandMachine.HANDLER_CREATE_QR:
			{
				Bundle bundle = msg.getData();
		    	JSONObject obj = null;
		    	String fileName = "";
		    	try { 
					obj = new JSONObject((String) bundle.get("data"));
				} catch (Exception e) {
					Log.e(TAG, "on Handle create qr nothing to fileName");
					break;
				}
		    	// All three fields must be present or no QR code is made. The encoded text is url
		    	// + "?" + content; for example, url a/b with content x=1 gives a/b?x=1.
		    	try {
					fileName = obj.getString("file_name");
					String content = obj.getString("content");
					String url = obj.getString("url");
					content = url + "?" + content;
					createQRcode(content, fileName);
				} catch (Exception e) {
					Log.e(TAG, "on Handle create qr nothing to fileName");
				}
			}
				break;
			case HandMachine.HANDLER_SAVE_QR:
			{
				Bundle bundle = msg.getData();
		    	JSONObject obj = null;
		    	String fName = "";
		    	try { 
					obj = new JSONObject((String) bundle.get("data"));
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
		    	try {
					// file_name is relative to getImagePath, the folder createQRcode saves into.
					fName = obj.getString("file_name");
					saveImageToGallery(fName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			   case HandMachine.HANDLER_SHOW_RICHTEXT:				//richText
			  {
			        Bundle richText = msg.getData();
			        // The payload is raw HTML handed straight to showRichText, unlike the
			        // structured system-message case below.
			        String richMsg = richText.getString("data");
			        showRichText(richMsg);
			  }
			        break;
			   case HandMachine.HANDLER_HIDE_RICHTEXT:
			        hideRichText();
			        break;
		   case HandMachine.HANDLER_SHOW_SYS_MSG:				//richTextStruct
		   {
		        // The payload is a JSON array of items with content, time and mtype. Type 1 gets
		        // info_icon and content in its own colour; any other type gets msg_icon and
		        // uncoloured content.
		        Bundle msgData = msg.getData();
		        StringBuffer msgBuffer = new StringBuffer();
		        msgBuffer.append("<div>");
		        try {
		           
		        	JSONArray msgDataJson = new JSONArray(msgData.getString("data"));
		        	
		            for (int i = 0; i < msgDataJson.length(); i++) {
		            	JSONObject itemData = new JSONObject(msgDataJson.getString(i));
		            	
		            	String content = itemData.getString("content");
		            	String time = itemData.getString("time");
		            	int type = itemData.getInt("mtype");
		            	
		            	int icon = 0;
		            	if(type == 1){
		            		icon = R.drawable.info_icon;
		            	}else {
		            		icon = R.drawable.msg_icon;
		            	}
		            	
		            	// The icon is written as the numeric resource id, which is exactly what
		            	// showRichText's ImageGetter parses back into a drawable.
		            	msgBuffer.append("<img src=\"");
		            	msgBuffer.append(icon).append("\" />");
		            	
		            	msgBuffer.append("  ").append("<font color=\"#662121\">");
		            	msgBuffer.append(time).append("</font><br />");
		            	
		            	//公告
		            	if(type == 1){
		            		msgBuffer.append("<font color=\"#fffcd9\">");
		            		msgBuffer.append(content).append("</font><br /><br />");
		            	}else {
		            		msgBuffer.append(content).append("<br /><br />");
		            	}
		            }
		            msgBuffer.append("</div>");
		            
		            showRichText(msgBuffer.toString());
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        
		   }
		        break;
			case HandMachine.HANDLER_CLOSE_KEYBOARD:
			    closeKeyBoard();
			     break;
			case HandMachine.HANDLER_UPDATE_APK:
				{
					Bundle bundle = msg.getData();
					JSONObject object;
					try {
						object = new JSONObject(bundle.getString("data"));
						String urlString = object.getString("url");
						// The url is opened with ACTION_VIEW, leaving download and install to
						// whichever app handles it. A missing url or no handling activity is only
						// logged.
						Uri uri = Uri.parse(urlString);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
	        default:
	        	// The value under "data" is passed as is, whatever its type, and is null if
	        	// absent.
	        	data = msg.getData();
				HandMachine.getHandMachine().handle(msg.what, data.get("data"));
	            break;
    	}
		
    }
	/***************微信登陆的处理，存储上一次的code*********************/
	public String code_old = null;
	/**
	 * 微信登陆回调
     *@param code 微信登陆的code
     *@param result 微信登陆结果代码
	 */
    public void onWeChatLoginResultCallBack(String code,int result) {
    	// The payload is built on the calling thread and posted to Lua as weChatLogin. result is
    	// always included, token only for a fresh code. code_old is per instance and starts from
    	// null.
    	final String weChatStr;
    	TreeMap<String, Object> map = new TreeMap<String, Object>();
    	// A code equal to the last one sent counts as already sent, and then only the result goes
    	// out.
    	if(code == null || "".equals(code) || code.equals(code_old)){
    		map.put("result", result);
        	JsonUtil json = new JsonUtil(map);
	    	weChatStr = json.toString();
    	}else{
    		code_old = code;
        	map.put("token", code);
        	map.put("result", result);
        	JsonUtil json = new JsonUtil(map);
	    	weChatStr = json.toString();
    	}
    	runOnLuaThread(new Runnable() {
 			public void run() {
 				HandMachine.getHandMachine().luaCallEvent("weChatLogin", weChatStr);
 			}
 		});
    }
    
    /**
	 * 微信支付回调
	 * 
	 * @param result
	 *            是否支付成功：0，成功
	 */
	public void onWeChatPayResultCallBack(int result) {
		// Called from OnBeforeLuaLoad with a stored result, and the number is sent unchanged under
		// result.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("result", result);
		JsonUtil json = new JsonUtil(map);
		final String weChatPayStr = json.toString();
		runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("weChatPay", weChatPayStr);
			}
		});
	}
    
	/*************************活动的回调函数，效果的展示****************************************/	
	/**
	 * actvity相关处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 crops the picked image's URI, 1002 crops with a null URI, and 1003 receives the
		// cropped result. All three do nothing unless mSaveImage was created by HANDLER_SAVE_IMAGE.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			if(mSaveImage!=null)
				mSaveImage.cropPhoto(data.getData());
		}
		else if (resultCode == RESULT_OK && requestCode == 1002) {
			if(mSaveImage!=null)
				mSaveImage.cropPhoto(null);
		}
		else if (resultCode == RESULT_OK && requestCode == 1003) {
			if(mSaveImage!=null)
				mSaveImage.onCropped(data);
		}else if (resultCode == RESULT_OK && requestCode == QR_CODE_DATA) {
			// A successful scan must return extras holding a result string, which is forwarded
			// even if null.
			String result = data.getExtras().getString("result");
			sendQRcodeToLua(result);
		}
		// This part runs for every request code. Any returned intent carrying pay_result goes to
		// PayManager, and the Weibo SSO handler sees every result while it is set.
		// super.onActivityResult is reached only when data is non-null.
		if(data!=null){
			Bundle bundle = data.getExtras();
			if(bundle!=null){
				String str = bundle.getString("pay_result");
				if(str!=null)
					PayManager.onUnionPayResult(str);
			}
			if(Weibo.mSsoHandler != null) {
				Weibo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	@Override
	protected boolean onHandleKeyDown(final int keyCode, final KeyEvent event) {
		// MENU and BACK are forwarded to Lua as handler codes with an empty payload.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandMachine.getHandMachine().handle(keyCode, "");
				}
			});
			// Returns false whether or not the key was forwarded to Lua.
			return false;
		}
		return false;
	}
	
	
	/**创建调试菜单**/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are matched in onMenuItemSelected; id 4 has no case there, so choosing
		// it does nothing.
		if (isDebug) {
			menu.add(0, 1, 1, "146");
			menu.add(0, 2, 2, "NO.3");
			menu.add(0, 3, 3, "正式服务器");
			//版本切换
			menu.add(0,4,4,"版本切换");
			//开启随机
			menu.add(0,5,5,"开启随机游客");
			//关闭随机
			menu.add(0,6,6,"关闭随机游客");
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**调试菜单项目的选择回调事件**/
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Ids 1 to 3 send urlChanged through changeUrl. Ids 5 and 6 store the random-guest flag
		// and then restart the app. The method returns true whether or not debug is on.
		if (isDebug) {
			switch (item.getItemId()) {
				case 1:
					changeUrl(1);
					break;
				case 2:
					changeUrl(2);
					break;
				case 3:
					changeUrl(3);
					break;
					//开启随机
				case 5:
					GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, true);
					restartLauncherActivity(this);
					break;
					//关闭随机
				case 6:
					GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, false);
					restartLauncherActivity(this);
					break;
				default:
					break;
			}
		}
		return true;
	}
	
	/**修改url**/
	private void changeUrl(int type){
		// The number goes out unchanged as urlType in an urlChanged event; its meaning is decided
		// on the Lua side.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("urlType", type);
		final String jsonData = new JsonUtil(map).toString();
		runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                HandMachine.getHandMachine().luaCallEvent("urlChanged", jsonData);
            }
		});
	}
	
	private void randomGuest(){
		GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, true);
	}
	
	/**
     * Android 启动程序自己
     * @param context Activity
     */
    public void restartLauncherActivity(Context context){
        // The launch intent is started first and the process is killed right after, so the started
        // activity comes up in a new process.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());  
        context.startActivity(i); 
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
	/**显示富文本**/
	@SuppressWarnings("deprecation")
	public void showRichText(String data){
        // Null input leaves the view unchanged. Html.fromHtml calls the ImageGetter once for each
        // img tag, and a null source yields a null drawable.
        if(data!=null){
	    	final CharSequence richText = Html.fromHtml(data, new Html.ImageGetter() {  
	    	    @Override  
	    	    public Drawable getDrawable(String source) {  
	    	              Drawable drawable = null;  
	    	             if (source != null) {
	    	            	 // This only accepts sources built by the system message case. A non-numeric src
	    	            	 // throws NumberFormatException here.
	    	            	 int rId = Integer.parseInt(source);
	    	            	 drawable = Game.this.getResources().getDrawable(rId);
	    		             // Bounds must be set, or the image span draws at zero size.
	    		             drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    	             }  
	    	             return drawable;  
	    	    }  
	    	}, null);
	        mRichText.setText(richText);
	        mRichText.setVisibility(View.VISIBLE);
        }
    }
	/**隐藏富文本**/
    public void hideRichText(){
        mRichText.setVisibility(View.GONE);
    }

    /**统一支付**/
    public void requestUnionPay(String orderId){
        if(orderId!=null){
            PayManager.requestUnionPay(orderId);
        }
    }
   
    /**关闭软键盘**/
    public void closeKeyBoard(){
        Window window=getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    Umeng.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onResume(this);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
		// Lua gets a fresh bucket on every resume. onPause unregisters it, and the try there
		// covers a pause with no matching register.
		registerReceiver(mBatteryRecvr, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Location and phone-state tracking start here and are paired with locationUtil.destroy
		// and phoneStateHelper.onPause in onPause.
		locationUtil.getLocation();
		phoneStateHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPause(this);
		try{
			if(null != mBatteryRecvr)
				unregisterReceiver(mBatteryRecvr);
		}catch(IllegalArgumentException e){
			Log.d(TAG, " Broadcast Receiver error! ");
		}
		// locationUtil and phoneStateHelper are created in init() during onCreate, which always
		// runs before onResume and onPause.
		locationUtil.destroy();
		phoneStateHelper.onPause();
	}

	
	private LanveriaPhoneStateHelper<Game> phoneStateHelper;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// phoneStateHelper is set only in init(), so it is checked for null before use.
		if (null != phoneStateHelper) {
			phoneStateHelper.onDestroy();
		}
	}
	
	private void init(){
		// Runs at the end of onCreate, after CreateApp, so every field created here stays null
		// until then. mgame is set first because the vibrator lookup goes through it.
		mgame = this;
		gameHandler = new GameHandler();
		maudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		Umeng.init(this);
		phoneStateHelper = new LanveriaPhoneStateHelper<Game>(this);
		locationUtil = new LocationUtil(this);
		mVibrator =(Vibrator)mgame.getSystemService(Context.VIBRATOR_SERVICE);
		setIsDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		createDesktopShortcut();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.CreateApp(savedInstanceState);
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Hardware volume keys then adjust STREAM_MUSIC, the stream that onKeyDown reports and
		// setSoundVolume sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		onBeforeInitGL(savedInstanceState);
		init();
	}
	
	@Override
	protected void OnLuaCall(){
		LuaCallManager.getInstance().startLuaCall();
	}
	
	/**打开浏览器**/
	public void openWebView(String url) {
		// A null or empty url is ignored; otherwise any app that handles ACTION_VIEW receives it.
		if (null != url && url.length() > 0) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	public static Handler getGameHandler() {
		// Returns null until init() has run.
		return gameHandler;
	}
	
	private void onBeforeInitGL(Bundle savedInstanceState) {
		if(!SDTools.isExternalStorageWriteable()){
			showdialog();
		}
	}
	
	/**
	 * 创建桌面快捷方式
	 */
	@SuppressWarnings("deprecation")
	private void createDesktopShortcut(){
		// The flag is stored before the broadcast, so the request is sent at most once per stored
		// setting, whether or not a launcher acts on it. duplicate=false asks the launcher not to
		// add a second icon, and the shortcut targets this activity class.
		boolean shortcuted = GameSetting.getBoolean(GameSetting.CREATE_SHORTCUT, false);
		if(!shortcuted){
			GameSetting.putBoolean(GameSetting.CREATE_SHORTCUT, true);
			Intent shortcutInt = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
			shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name)); 
            shortcutInt.putExtra("duplicate", false); 
            Parcelable icon = Intent.ShortcutIconResource.fromContext( 
              this, R.drawable.push); 
            shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); 
            Intent intent = new Intent(getApplicationContext(), this.getClass()); 
            shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 
            this.sendBroadcast(shortcutInt); 
		}
	}
	
	/**扫描二维码**/
	public void scanQRcode(){
		Intent openCaptureIntent = new Intent(this,CaptureActivity.class);
		// The result comes back in onActivityResult under request code QR_CODE_DATA.
		startActivityForResult(openCaptureIntent,QR_CODE_DATA);
	}
	
	/**创建二维码**/
	public void createQRcode(String content,String fileName){
		try {
			// Encodes at size 280 and saves a PNG named fileName under getImagePath. Lua receives
			// crateQRcode, spelled as is, only when saving returns a non-null result, so a failed
			// save sends nothing.
			Bitmap qrcodeBmp = EncodingHandler.createQRCode(content, 280);
			String result = BitmapUtil.saveBitmapAsFile(qrcodeBmp, mgame.getImagePath(), fileName, Bitmap.CompressFormat.PNG);
			if(result!=null){
				TreeMap<String, Object> tmap = new TreeMap<String, Object>();
				tmap.put("result", result);
				final String strmap = new JsonUtil(tmap).toString();
				runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						HandMachine.getHandMachine().luaCallEvent("crateQRcode", strmap);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**扫描二维码后返回给lua**/
	public void sendQRcodeToLua(String result){
		TreeMap<String, Object> tmap = new TreeMap<String, Object>();
		tmap.put("result", result);
		final String strmap = new JsonUtil(tmap).toString();
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("scanQR", strmap);
			}
		});
	}
	
	/**将二维码保存到本地图片库中(显示在图片库中)**/
	public void saveImageToGallery(String fileName){
		// No separator is added between the two parts, so getImagePath must end with one for
		// fullPath to point into that folder.
		String fullPath = new StringBuilder().append(getImagePath())
				.append(fileName).toString();
		try {
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), fullPath, fileName, "my code");
			// insertImage gives a content URI, or null when it fails; the scan is of the file itself.
			if (url == null) return;
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(fullPath));
			intent.setData(uri);
			sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**Facebook回调，空实现**/
	public class FaceBookCallBack implements ICallBackListener{

		/**
		 * Every callback is empty, so an instance satisfies ICallBackListener without reacting to
		 * anything.
		 */
		@Override
		public void onSucceed()
		{
			
		}

		@Override
		public void onFailed()
		{
			
		}

		@Override
		public void onJsonError(String msg)
		{
			
		}

		@Override
		public void onNetWorkError(String msg)
		{
			
		}

		@Override
		public void onUserDefineError(int errorCode, String msg)
		{
			
		}

		@Override
		public void onAbort(String msg){
			
		}
		 
	}
	
}
