/*
 * Feeds a signal level to the game's Lua side from whichever source the current network proxy type
 * selects. The constructor and onResume each read the proxy type into isWifi and call init to
 * build either a Wi-Fi broadcast receiver or a telephony listener. onResume then starts that
 * source, and onPause stops the one that isWifi names. Both inner callbacks write the shared
 * signalLevel field and pass it to callSignalToLua, which hands the value to the Lua thread. The
 * public methods follow the activity lifecycle, and onDestroy drops the platform objects so that a
 * later onResume builds them again.
 */
package com.lanveria.entity.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * Reports a signal level from 1 (weakest) to 4 to Lua. It reads Wi-Fi RSSI broadcasts when the
 * proxy type is wifi, and cellular signal callbacks otherwise. Only one source is active at a time.
 */
public class LanveriaPhoneStateHelper<T extends Activity>
{
	private LanveriaPhoneStateHelper<T>.MyPhoneStateListener phoneStateListener;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	private LanveriaPhoneStateHelper<T>.MyWifiBR wifiReceiver;
	private IntentFilter intentfilter;
	/**
	 * Decides which source is active; onPause relies on the value set by the last constructor or
	 * onResume call, so it stops the same source that was started.
	 */
	private boolean isWifi = false;
	/**
	 * Shared by both callbacks; it keeps its last value when a cellular reading falls in no range.
	 */
	private int signalLevel = 1;
	private T activity;
	
	public LanveriaPhoneStateHelper(T context){
		this.activity = context;
		if(APNUtil.PROXY_WIFI == APNUtil.getMProxyType(LanveriaApp.getApplication())){
			isWifi = true;
		}else {
			isWifi = false;
		}
		init();
	}
	
	public void onPause()
	{
		if(isWifi)
		{			
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered, for example when onPause runs twice in a row; that exception is
				// swallowed here.
				activity.unregisterReceiver(wifiReceiver);
			} catch(IllegalArgumentException e) {}
		}else
		{
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
		}
	}
	
	public void onResume()
	{
		// The proxy type is read again because the network may have changed while paused, so a
		// switch between Wi-Fi and cellular takes effect here.
		if(APNUtil.PROXY_WIFI == APNUtil.getMProxyType(LanveriaApp.getApplication())){
			isWifi = true;
		}else {
			isWifi = false;
		}
		if (isWifi)
		{
			// Objects are built lazily, so after onDestroy or a change of source, init creates the
			// ones the new mode needs.
			if (wifiReceiver == null) 
			{
				init();
			}
			activity.registerReceiver(wifiReceiver, intentfilter);
		}else
		{
			if(telephonyManager==null)
			{
				init();
			}
			telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
	
	public void onDestroy()
	{
		// Nothing is unregistered here; stopping the listener or receiver is left to onPause.
		telephonyManager = null;
		phoneStateListener = null;
		wifiManager = null;
		wifiReceiver = null;
	}
	
	private void init()
	{
			// Only the objects for the current mode are built. The cellular branch also starts
			// listening at once, while the Wi-Fi receiver waits for onResume to register it.
			if (isWifi) 
			{
				wifiManager = (WifiManager) LanveriaApp.getApplication().getSystemService(Context.WIFI_SERVICE);
				intentfilter = new IntentFilter();
				intentfilter.addAction(WifiManager.RSSI_CHANGED_ACTION); // 信号强度变化
				intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 网络状态变化广播
				intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // WiFi状态变化广播
				wifiReceiver = new MyWifiBR();
			}else
			{
				phoneStateListener = new MyPhoneStateListener();
				telephonyManager = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
	}
	
	public void callSignalToLua(int level){
		// The map holds one key, signal, which JsonUtil turns into the event payload on the
		// calling thread before the Runnable captures it.
		TreeMap<String, Object> tmap = new TreeMap<String, Object>();
		tmap.put("signal", level);
		final String jsonStr = new JsonUtil(tmap).toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			
			@Override
			public void run()
			{
				// The level is stored under sysSignal before the phoneSignal event is raised on
				// the Lua thread.
				AppActivity.dict_set_int("sysSignal", "sysSignal", level);
				HandMachine.getHandMachine().luaCallEvent("phoneSignal", jsonStr);
			}
		});
	}
	
	//信号强度改变时调用
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Worked example: an ASU of 10 gives -113 + 20 = -93 dBm, so absDbm is 93 and the
			// level is 1.
			int dbm = (-113 + 2 * signalStrength.getGsmSignalStrength());
			
			int absDbm = (-dbm);// 信号强度取反，此值越大，实际意义是信号越弱
			// An absDbm of 110 or more, or exactly 65, matches no branch, so signalLevel keeps its
			// previous value and that value is reported again.
			if (absDbm < 110 && absDbm > 90) {
				signalLevel = 1;
			} else if (absDbm <= 90 && absDbm > 80) {
				signalLevel = 2;
			} else if (absDbm <= 80 && absDbm > 65) {
				signalLevel = 3;
			} else if (absDbm < 65) {
				signalLevel = 4;
			}
			callSignalToLua(signalLevel);
		}
	}
	
	//wifi状态改变时调用
	class MyWifiBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The RSSI comes from the manager's current connection info, not from the intent, so
			// each of the three filtered broadcasts reports a fresh reading.
			int level = wifiManager.getConnectionInfo().getRssi();
			signalLevel = 1;
			// RSSI of -30 or more gives 4, -50 to -31 gives 3, and -70 to -51 gives 2.
			if (level >= -30) {
				signalLevel = 4;
			} else if (level >= -50) {
				signalLevel = 3;
			} else if (level >= -70) {
				signalLevel = 2;
			} else {
				signalLevel = 1;
			}
			callSignalToLua(signalLevel);
		}
	}
}
