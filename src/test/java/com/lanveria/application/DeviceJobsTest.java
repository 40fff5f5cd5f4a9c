/*
 * Drives the running Game activity with Android system events and Lua calls, then checks what
 * reaches Lua, the analytics agent, the screen and the process. Each test's method name picks a
 * phone setup in beforeStart, so the prefixes noSd, debug and wifi change the device the whole
 * test sees. Tests inject events through Robolectric shadows and call settle to let posted work
 * run. They then read the recorded Lua calls through last and the local count helper, or read the
 * values the game stored in LuaEngine tables.
 */
package com.lanveria.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanveria.GameHarness;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.made.engine.LuaEngine;
import com.lanveria.texas.pokerking.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Game's own device jobs: start, Android events, analytics, screen requests. */
public class DeviceJobsTest extends GameHarness {
	/**
	 * The TestName rule sets the current method name, and beforeStart depends on it being set when
	 * it runs.
	 */
	@Rule
	public TestName name = new TestName();

	/** The test's name picks the phone: noSd..., debug..., wifi.... */
	@Override
	protected void beforeStart() {
		// The recorded analytics calls sit in a static list that lives on across tests in the same
		// JVM, so they are cleared here; otherwise checks on the last call could see an earlier
		// test's calls.
		MobclickAgent.calls.clear();
		// The network location provider is turned on for every test so that a simulated location,
		// as in startSavesHeadsLocationAndOneShortcut, has a provider to arrive through.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		String test = name.getMethodName();
		// Only the first matching prefix applies, and any other name leaves the phone as it is.
		if (test.startsWith("noSd")) {
			// Removed external storage is what noSdCardShowsDialogAndOneNotification needs in
			// order to get its dialog and notification.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		} else if (test.startsWith("debug")) {
			// The debuggable flag on the app's info is what
			// debugMenuChangesUrlAndRestartsForRandomGuest relies on for its six-item options
			// menu.
			app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		} else if (test.startsWith("wifi")) {
			// An active, connected Wi-Fi network is what wifiSignalReachesLua needs to read wifi
			// as sys_net_type.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
							true, NetworkInfo.State.CONNECTED));
		}
	}

	/**
	 * Counts the recorded Lua calls whose event equals the given name. For example, two battery
	 * broadcasts of which only one may pass give 1 for electricMsg.
	 */
	private int count(String event) {
		int n = 0;
		for (LuaCall call : luaCalls) {
			n += event.equals(call.event) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Checks that start wrote the man and woman head images and that a location fix reaches
	 * system_info. It also checks that a second start fills the location again while the
	 * install-shortcut broadcast is still sent only once in total.
	 */
	@Test
	public void startSavesHeadsLocationAndOneShortcut() throws Exception {
		File man = new File(game.getImagePath() + "man.png");
		// A size over 100 bytes shows that a real image was written, not an empty file.
		assertTrue(man.length() > 100 && new File(game.getImagePath() + "woman.png").exists());
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLongitude(113.25);
		loc.setLatitude(23.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		settle();
		assertEquals("113.25", LuaEngine.getString("system_info", "longitude"));

		// Clearing the Lua tables before a second Game is built shows that this start fills
		// latitude again, rather than leaving it over from the first start.
		LuaEngine.reset();
		Robolectric.buildActivity(Game.class).setup();
		settle();
		assertEquals("23.5", LuaEngine.getString("system_info", "latitude"));
		int shortcuts = 0;
		// Broadcasts from both starts are counted, so a total of 1 means the second start sent no
		// shortcut of its own.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(1, shortcuts);
	}

	@Test
	public void batteryVolumeKeysHomeAndExitReachLua() {
		// Both battery broadcasts report level 45, one with scale 100 and one with scale 0. Only
		// one electricMsg may reach Lua, so the zero-scale broadcast must produce no event.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 0));
		settle();
		assertEquals(1, count("electricMsg"));
		// Level 45 of 100 arrives as 3 in the event and is stored as the same value under
		// sysElectirc.
		assertEquals("{\"electric\":3}", last("electricMsg").payload);
		assertEquals("3", LuaEngine.getString("sysElectirc", "sysElectirc"));

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// With the music stream at 5, the reported volume is the one after the key press, so 5
		// becomes 6.
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		settle();
		assertEquals("{\"volume\":6}", last("SystemVolume").payload);

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Leaving the activity through the instrumentation is how a Home press is played; it must
		// give a HomeKey event.
		InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(game);
		settle();
		assertNotNull(last("BackKey"));
		assertNotNull(last("MenuKey"));
		assertNotNull(last("HomeKey"));
		// Without the debug flag, clicking menu item 1 must not send urlChanged.
		shadowOf(game).clickMenuItem(1);
		settle();
		assertNull(last("urlChanged"));

		// Exit must kill the process, and the last analytics call before that must be
		// onKillProcess.
		luaCall("Exit", "");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("onKillProcess", MobclickAgent.calls.get(MobclickAgent.calls.size() - 1));
	}

	@Test
	public void wifiSignalReachesLua() {
		assertEquals("wifi", LuaEngine.getString("system_info", "sys_net_type"));
		WifiInfo info = ShadowWifiInfo.newInstance();
		// An RSSI of -60 must come out as signal level 2, both in the phoneSignal event and in the
		// sysSignal table.
		shadowOf(info).setRssi(-60);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		settle();
		assertEquals("{\"signal\":2}", last("phoneSignal").payload);
		assertEquals("2", LuaEngine.getString("sysSignal", "sysSignal"));
	}

	@Test
	public void cellSignalReachesLua() {
		TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Each pair is a GSM RSSI and the level Lua must get for it: -93 gives 1 and -61 gives 4.
		int[][] rssiLevels = {{-93, 1}, {-61, 4}};
		for (int[] rssiLevel : rssiLevels) {
			shadowOf(tel).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
					Arrays.<CellSignalStrength>asList(CellSignalStrengthGsmBuilder.newBuilder()
							.setRssi(rssiLevel[0]).build())).build());
			settle();
			assertEquals("{\"signal\":" + rssiLevel[1] + "}", last("phoneSignal").payload);
		}
	}

	@Test
	public void analyticsWaitsForWindowFocus() {
		// An analytics event sent before the window has focus is held back. Once focus arrives,
		// both that event and a later error report reach the agent.
		luaCall("uMengEvent", "{\"id\":\"win\"}");
		assertFalse(MobclickAgent.calls.contains("onEvent win"));
		game.onWindowFocusChanged(true);
		luaCall("uMengError", "{\"error\":\"bad\"}");
		assertTrue(MobclickAgent.calls.containsAll(Arrays.asList("onEvent win", "reportError bad")));
	}

	@Test
	public void screenRequests() {
		// An empty request still shows a toast, with empty text.
		luaCall("showToast", "{}");
		assertEquals("", ShadowToast.getTextOfLatestToast());
		// The rich-text view is the second child of the first child under the content root.
		TextView rich = (TextView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(1);
		luaCall("showRichText", "<b>hi</b>");
		assertEquals("hi", rich.getText().toString());
		luaCall("hideRichText", "");
		assertEquals(View.GONE, rich.getVisibility());
		// Two messages must both show, each as its time followed by its content, in the order they
		// were given.
		luaCall("showSysMsg", "[{\"content\":\"c1\",\"time\":\"t1\",\"mtype\":1},{\"content\":\"c2\",\"time\":\"t2\",\"mtype\":2}]");
		assertEquals(View.VISIBLE, rich.getVisibility());
		assertTrue(rich.getText().toString().matches("(?s).*t1.*c1.*t2.*c2.*"));
		// A message without a time field must not be added to the text.
		luaCall("showSysMsg", "[{\"content\":\"c3\",\"mtype\":1}]");
		assertFalse(rich.getText().toString().contains("c3"));

		// The window's soft-input state is masked so that only the always-hidden state is
		// compared.
		luaCall("closeKeyBoard", "");
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
				game.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
		// openWebView with a url starts an activity for it. Without a url it starts none, so the
		// next started activity is the APK download, and after that nothing is left.
		luaCall("openWebView", "{\"url\":\"http://127.0.0.1/a\"}");
		assertEquals("http://127.0.0.1/a", shadowOf(game).getNextStartedActivity().getDataString());
		luaCall("openWebView", "{}");
		luaCall("updateAPK", "{\"url\":\"http://127.0.0.1/g.apk\"}");
		assertEquals("http://127.0.0.1/g.apk", shadowOf(game).getNextStartedActivity().getDataString());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Runs with external storage removed. Start must show the no-SD dialog and post exactly one
	 * notification, and the dialog's positive button must kill the process.
	 */
	@Test
	public void noSdCardShowsDialogAndOneNotification() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_sd_card), shadowOf(dialog).getMessage());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void debugMenuChangesUrlAndRestartsForRandomGuest() {
		// The menu key goes through the decor view as a down and up pair, the path a real key
		// takes. With the debug flag there are six items: item 2 sends urlType 2, and item 5 sets
		// the random-guest flag, starts an activity and kills the process.
		View window = game.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		settle();
		assertNotNull(last("MenuKey"));
		assertEquals(6, shadowOf(game).getOptionsMenu().size());
		shadowOf(game).clickMenuItem(2);
		settle();
		assertEquals("{\"urlType\":2}", last("urlChanged").payload);
		shadowOf(game).clickMenuItem(5);
		assertTrue(GameSetting.getBoolean(GameSetting.RANDOMGUESTIDFLAG, false));
		assertNotNull(shadowOf(game).getNextStartedActivity());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
