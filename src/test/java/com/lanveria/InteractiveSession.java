package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanveria.made.engine.LuaEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host of the start: Game runs as Android starts it, stdin plays the Lua side, one line a
 * call: "<name> <json>" (e.g. showToast {"message":"hi"}). Lines that start with @ are the phone's
 * events: "@key <keyCode>", "@home", "@battery <level> <scale>",
 * "@result <requestCode> <resultCode> [<json extras>]"; and the outside apps: "@install <package>
 * <versionCode>" puts one on the phone, "@broadcast <action> [<json extras>]" and "@start
 * <activity class> [<json extras>]" are its answers to the app. It prints each call_lua (event
 * name and its _result payload), toasts, dialogs and started activities, and system_info.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveSession extends GameHarness {
	private int printed;
	private int toasts;
	private AlertDialog dialog;

	@Test
	public void run() throws Exception {
		for (String key : new String[] {"versionName", "versionCode", "sys_net_type", "sys_phone_imei",
				"channelNo", "getui_cid", "longitude", "latitude"}) {
			System.out.println("system_info " + key + " = " + LuaEngine.getString("system_info", key));
		}
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			System.out.println("> " + line);
			String[] parts = line.split("\\s+", 4);
			String[] three = line.split("\\s+", 3);
			String json = three.length > 2 ? three[2] : null;
			if ("@key".equals(parts[0])) {
				int code = Integer.parseInt(parts[1]);
				game.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
			} else if ("@home".equals(parts[0])) {
				InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(game);
			} else if ("@battery".equals(parts[0])) {
				app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
						.putExtra("level", Integer.parseInt(parts[1]))
						.putExtra("scale", Integer.parseInt(parts[2])));
			} else if ("@result".equals(parts[0])) {
				Intent data = extras(new Intent(), parts.length > 3 ? parts[3] : null);
				shadowOf(game).callOnActivityResult(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), data);
			} else if ("@install".equals(parts[0])) {
				install(parts[1], Integer.decode(parts[2]));
			} else if ("@broadcast".equals(parts[0])) {
				app.sendBroadcast(extras(new Intent(parts[1]).setPackage(app.getPackageName()), json));
			} else if ("@start".equals(parts[0])) {
				Intent intent = extras(new Intent().setClassName(app, parts[1]), json);
				Robolectric.buildActivity(Class.forName(parts[1]).asSubclass(Activity.class), intent).setup();
			} else {
				String[] call = line.split("\\s+", 2);
				LuaEngine.playLuaCall(call[0], call.length > 1 ? call[1] : "");
			}
			// Worker threads (network, files) and delayed messages answer later: the phone's clock
			// goes on with real time until Lua has been quiet a while.
			int quiet = 0;
			for (int i = 0; i < 400 && quiet < 48; i++) {
				settle();
				quiet = report() ? 0 : quiet + 1;
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			}
		}
	}

	/** The JSON's values as the intent's extras: whole numbers as int, the rest as text. */
	private static Intent extras(Intent intent, String json) throws Exception {
		if (json != null) {
			JSONObject values = new JSONObject(json);
			Iterator<String> keys = values.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = values.get(key);
				if (value instanceof Integer) {
					intent.putExtra(key, (Integer) value);
				} else {
					intent.putExtra(key, String.valueOf(value));
				}
			}
		}
		return intent;
	}

	/** Prints what is new since the last report; true when there was something. */
	private boolean report() {
		boolean any = false;
		synchronized (luaCalls) {
			for (; printed < luaCalls.size(); printed++) {
				System.out.println("lua: " + luaCalls.get(printed));
				any = true;
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			any = true;
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != dialog) {
			dialog = latest;
			System.out.println("dialog: " + shadowOf(latest).getTitle() + ": " + shadowOf(latest).getMessage());
			any = true;
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity: " + started.toUri(0));
			any = true;
		}
		return any;
	}
}
