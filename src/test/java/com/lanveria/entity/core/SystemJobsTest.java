/*
 * Plays Lua calls for volume, vibration, server choice, feedback and auth headers, contacts,
 * dialer, mail, SMS, sound preloading and the install counter. Each test checks the device state
 * that results or the answer sent back to Lua. Contacts is registered under the contacts
 * authority, so getContacts reads two fixed rows and one photo. Native graphics mode makes bitmaps
 * really decode and encode, so the photo can be saved as a PNG.
 */
package com.lanveria.entity.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.lanveria.GameHarness;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.encry.Md5;
import com.lanveria.made.engine.LuaEngine;
import com.lanveria.texas.pokerking.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

/** HandMachine's device jobs, each from its Lua call. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemJobsTest extends GameHarness {
	/** md5 of the Wi-Fi MAC, the id Robolectric's phone has. */
	private static final String MAC_HASH = "0f607264fc6318a92b9e13c65db7cd3c";

	/** The phone's contacts: Ann (id 7, with a photo) and Bob (id 8). */
	public static class Contacts extends ContentProvider {
		/**
		 * Photo bytes returned for contact 7; the test sets them before the provider is
		 * registered.
		 */
		static byte[] photo;

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Photo queries end in /photo and carry the contact id as the second path segment.
			// Only id 7 gets a row, so Bob's photo query comes back empty.
			if (uri.getPath().endsWith("/photo")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.Photo.PHOTO});
				if ("7".equals(uri.getPathSegments().get(1))) {
					c.addRow(new Object[] {photo});
				}
				return c;
			}
			// Any other query returns both contacts, whatever projection, selection or order was
			// asked for.
			MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID});
			c.addRow(new Object[] {"Ann", "123", "7"});
			c.addRow(new Object[] {"Bob", "456", "8"});
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void volumeVibratorAndServerType() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A value of 0.8 sets the effects volume to 0.8 and the music stream to 12, and an empty
		// request sets the stream to 7.
		luaCall("setVolume", "{\"bgSound__sync\":\"0.8\"}");
		assertEquals(0.8f, LuaEngine.effectsVolume, 0.001f);
		assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		luaCall("setVolume", "{}");
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// true starts a 1000 ms vibration and false stops it.
		luaCall("setVaditor", "{\"isVaditor\":true}");
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(vibrator).isVibrating());
		luaCall("setVaditor", "{\"isVaditor\":false}");
		assertFalse(shadowOf(vibrator).isVibrating());

		// A missing serverType leaves the earlier choice of 3, which reads back as GUANGZHOU, and
		// an unknown 9 reads back as ONLINE.
		luaCall("setServerType", "{\"serverType\":3}");
		luaCall("setServerType", "{}");
		assertEquals(LanveriaApp.LoginServerType.GUANGZHOU, LanveriaApp.getApplication().getLoginServerType());
		luaCall("setServerType", "{\"serverType\":9}");
		assertEquals(LanveriaApp.LoginServerType.ONLINE, LanveriaApp.getApplication().getLoginServerType());
	}

	@Test
	public void feedBackAndAuthHead() throws Exception {
		luaCall("getFeedBackParam", "{}");
		JSONObject feed = new JSONObject(last("getFeedBackParam").payload);
		assertEquals(MAC_HASH, feed.getString("imeiHash"));
		// The os field is split on #, and its fifth part must be the same hash.
		assertEquals(MAC_HASH, feed.getString("os").split("#")[4]);

		luaCall("getAuthHead", "{\"api\":1,\"key\":\"k\",\"phonePsw\":\"p\",\"context\":7}");
		// The first request lacks mid and comes before a mobile network is set, and it must send
		// no answer. With both present, the answer echoes context 7 and a non-empty head.
		assertNull(last("getAuthHead"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
						TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		luaCall("getAuthHead", "{\"api\":1,\"key\":\"k\",\"mid\":5,\"phonePsw\":\"p\",\"context\":7}");
		JSONObject answer = new JSONObject(last("getAuthHead").payload);
		assertEquals(7, answer.getInt("context"));
		assertTrue(answer.getString("head").length() > 0);
	}

	@Test
	public void contactsWithPhotoSavedAsPng() throws Exception {
		// The app's man drawable is copied in as Ann's photo bytes.
		InputStream in = app.getResources().openRawResource(R.drawable.man);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		Contacts.photo = out.toByteArray();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		luaCall("getContacts", "{}");
		JSONObject answer = new JSONObject(await("getContacts").payload);
		JSONArray contacts = answer.getJSONArray("contacts");
		// The saved photo's name is the MD5 of name_number_id plus .png; Bob has no photo, so he
		// gets no picFile.
		String pic = Md5.hash("Ann_123_7") + ".png";
		assertEquals(pic, contacts.getJSONObject(0).getString("picFile"));
		assertTrue(new File(game.getImagePath() + pic).length() > 0);
		assertEquals("456", contacts.getJSONObject(1).getJSONArray("phoneNums").getString(0));
		assertFalse(contacts.getJSONObject(1).has("picFile"));
	}

	@Test
	public void telMailAndSmsOpenTheirApps() {
		ShadowActivity activity = shadowOf(game);
		luaCall("callTel", "{\"tel\":\"10086\"}");
		// callTel opens the dialer with a tel: URI. Without tel it starts nothing, so the next
		// activity checked is the mail one.
		Intent intent = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		luaCall("callTel", "{}");
		luaCall("sendEmail", "{\"email\":\"mailto:a@b.c\",\"version\":\"1.0\",\"userId\":\"9\"}");
		intent = activity.getNextStartedActivity();
		assertEquals("mailto:a@b.c", intent.getDataString());
		// Mail opens with the given data and the body text UID: followed by the userId.
		assertEquals("UID:9", intent.getStringExtra(Intent.EXTRA_TEXT));
		luaCall("sendSMS", "{\"content\":\"hi\"}");
		assertEquals("hi", activity.getNextStartedActivity().getStringExtra("sms_body"));
		// Only three activities were started, so none is left.
		assertNull(activity.getNextStartedActivity());
	}

	@Test
	public void preloadSoundAndCounter() throws Exception {
		luaCall("preloadSound", "{\"effect\":[\"x.wav\"]}");
		// Preloading answers with status 1, and a second request fills the music and effect lists
		// from its own arrays.
		assertEquals("{\"status\":1}", await("preloadSound").payload);
		luaCalls.clear();
		luaCall("preloadSound", "{\"music\":[\"m.mp3\"],\"effect\":[\"e.wav\"]}");
		await("preloadSound");
		assertEquals("[m.mp3]", LuaEngine.backgroundMusic.toString());
		assertEquals("[e.wav]", LuaEngine.effects.toString());

		luaCall("sendCounter", "");
		JSONObject count = new JSONObject(last("sendCounter").payload);
		// The first counter reports isInstall -1 with mobid set to the hash, and the second
		// reports 1.
		assertEquals(-1, count.getInt("isInstall"));
		assertEquals(MAC_HASH, count.getString("mobid"));
		luaCall("sendCounter", "");
		assertEquals(1, new JSONObject(last("sendCounter").payload).getInt("isInstall"));
	}
}
