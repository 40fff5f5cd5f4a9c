/*
 * Exercises the login, share and pay events for the outside clients through luaCall. Each client
 * is faked by installing its package and playing its reply: an activity result, a broadcast, or
 * one of the wx entry activities. Each test checks the intent the game starts and the JSON it
 * hands back to Lua. Both the client-absent answers and the refused or failed ones are covered.
 */
package com.lanveria.entity.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanveria.GameHarness;
import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.texas.pokerking.wxapi.WXEntryActivity;
import com.lanveria.texas.pokerking.wxapi.WXPayEntryActivity;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginShareTest extends GameHarness {
	/**
	 * This is the device id that guest login reports as udid, and the random guest id must start
	 * with it.
	 */
	static final String MAC = "02:00:00:00:00:00";
	/**
	 * A single-quoted JSON template for a weChatPay order with chipsPrice 6.5, where %s lets a
	 * test append fields such as sign.
	 */
	static final String PAY = "{'ORDER':'O1','appId':'a','partnerId':'p','nonceStr':'n','package':'k',"
			+ "'prepayId':'P','timeStamp':'1','chips':'100','chipsPrice':6.5%s}";

	/**
	 * Parses the payload of the latest answer to the event, and throws NullPointerException when
	 * there is none because last returns null.
	 */
	JSONObject got(String event) throws Exception {
		return new JSONObject(last(event).payload);
	}

	/** The last activity started since the previous call, or null. */
	Intent started() {
		Intent last = null;
		// Drains the queue of started activities, so each call sees only the intents started since
		// the previous call.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	@Test
	public void guestLoginSendsSavedGuidAndDeviceId() throws Exception {
		// With the random-id flag off, guest login sends an empty sitemid and the bare device id.
		GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, false);
		luaCall("guestLogin", "{}");
		assertEquals("{\"sitemid\":\"\",\"udid\":\"" + MAC + "\"}", last("guestLogin").payload);
		// Lua hands over a guest guid, and the next guestLogin sends it back as sitemid.
		luaCall("lanveria_guest_guid", "{\"sitemid\":\"g42\"}");
		// With the flag on, udid is the device id followed by more characters, checked only by
		// prefix and length.
		GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, true);
		luaCall("guestLogin", "{}");
		assertEquals("g42", got("guestLogin").getString("sitemid"));
		String random = got("guestLogin").getString("udid");
		assertTrue(random, random.startsWith(MAC) && random.length() > MAC.length());
	}

	@Test
	public void sinaLogin() throws Exception {
		luaCall("sinaLogin", "{}");
		// Without com.sina.weibo installed, the answer is result 1 with a non-empty msg.
		assertEquals(1, got("sinaLogin").getInt("result"));
		assertTrue(got("sinaLogin").getString("msg").length() > 0);
		install("com.sina.weibo", 1);
		luaCall("sinaLogin", "{}");
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("com.sina.weibo", request.getPackage());
		// A cancelled authorization is answered with result -1.
		shadowOf(game).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
		settle();
		assertEquals("{\"result\":-1}", last("sinaLogin").payload);
		luaCall("sinaLogin", "{}");
		request = shadowOf(game).getNextStartedActivityForResult().intent;
		// The calls are cleared so that assertNull shows a successful authorization is not
		// answered at once, and await then waits for the later answer.
		luaCalls.clear();
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra("access_token", "T").putExtra("expires_in", "3600").putExtra("uid", "U"));
		settle();
		assertNull(last("sinaLogin"));
		assertEquals("{\"expires_in\":\"3600\",\"ids\":\"U\",\"result\":0,\"token\":\"T\"}",
				await("sinaLogin").payload);
		// no token from the client: Lua is told it failed
		luaCall("sinaLogin", "{}");
		request = shadowOf(game).getNextStartedActivityForResult().intent;
		// A reply with a uid but no access_token is reported as result 1.
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("uid", "U"));
		settle();
		assertEquals(1, got("sinaLogin").getInt("result"));
	}

	@Test
	public void sinaShare() throws Exception {
		install("com.sina.weibo", 1);
		// With a blank url, the share sends the text and, as imagePath, fileName under
		// getImagePath.
		luaCall("sina_share", "{'fileName':'a.png','url':' ','content':'hi'}");
		Intent sent = started();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals("hi", sent.getStringExtra("text"));
		assertEquals(game.getImagePath() + "a.png", sent.getStringExtra("imagePath"));
		luaCall("sina_share", "{'fileName':'a.png','content':'no url'}");
		assertEquals("no url", started().getStringExtra("text"));
		// With no file name but a url, the share carries the url and image bytes instead of a
		// path.
		luaCall("sina_share", "{'fileName':'','url':'http://w','content':'hi'}");
		sent = started();
		assertEquals("http://w", sent.getStringExtra("webpageUrl"));
		assertNotNull(sent.getByteArrayExtra("imageData"));
	}

	@Test
	public void qqLogin() throws Exception {
		luaCall("qqLogin", "{}");
		// Without com.tencent.mobileqq installed, nothing is started.
		assertNull(started());
		install("com.tencent.mobileqq", 1);
		luaCall("qqLogin", "{}");
		assertEquals("com.tencent.mobileqq", started().getPackage());
		// The client's answer comes back as a broadcast to this package, and its response JSON is
		// reshaped for Lua into token, ids and expires_in.
		app.sendBroadcast(new Intent("com.tencent.tauth.action.AUTH_RESULT").setPackage(app.getPackageName())
				.putExtra("response", "{'access_token':'QT','openid':'O','expires_in':'90'}"));
		settle();
		assertEquals("{\"expires_in\":\"90\",\"ids\":\"O\",\"token\":\"QT\"}", last("qqLogin").payload);
	}

	@Test
	public void weChatLogin() throws Exception {
		luaCall("weChatLogin", "{}");
		// Without com.tencent.mm the answer is result 2, installed with 0x22000000 it is 3, and
		// only with 0x22000001 is the auth request sent.
		assertEquals("{\"result\":2}", last("weChatLogin").payload);
		install("com.tencent.mm", 0x22000000);
		luaCall("weChatLogin", "{}");
		assertEquals("{\"result\":3}", last("weChatLogin").payload);
		install("com.tencent.mm", 0x22000001);
		luaCall("weChatLogin", "{}");
		Intent sent = started();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("snsapi_userinfo", sent.getStringExtra("wx_auth_scope"));
		// The client's reply starts WXEntryActivity with the auth code, which is passed on to Lua
		// as token before the activity finishes itself.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
				.putExtra("wx_command", "sendAuth").putExtra("wx_auth_code", "C1").putExtra("wx_err_code", 0))
				.setup().get();
		settle();
		assertTrue(entry.isFinishing());
		assertEquals("{\"result\":0,\"token\":\"C1\"}", last("weChatLogin").payload);
	}

	@Test
	public void weChatShare() throws Exception {
		// Writes a real 200 by 200 PNG so the image share has a file to send.
		FileOutputStream out = new FileOutputStream(game.getImagePath() + "s.png");
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String image = "{'fileName':'s.png','url':'','title':'t','isCircle':1}";
		luaCall("we_chat_share", image);
		assertEquals("{\"result\":2}", last("we_chat_share").payload);
		install("com.tencent.mm", 0x22000001);
		// The calls are cleared so that the assertNull below proves that successful shares send
		// Lua no answer.
		luaCalls.clear();
		luaCall("we_chat_share", image);
		Intent sent = started();
		assertEquals(game.getImagePath() + "s.png", sent.getStringExtra("wx_image_path"));
		// An isCircle of 1 gives wx_scene 1, and an isCircle of 0 gives wx_scene 0.
		assertEquals(1, sent.getIntExtra("wx_scene", -1));
		luaCall("we_chat_share", "{'fileName':'s.png','url':'http://w','title':'t','isCircle':0}");
		sent = started();
		assertEquals("http://w", sent.getStringExtra("wx_webpage_url"));
		assertEquals(0, sent.getIntExtra("wx_scene", -1));
		assertNull(last("we_chat_share"));
		// A missing image file is answered with result -1.
		luaCall("we_chat_share", "{'fileName':'none.png','url':'','title':'t','isCircle':0}");
		assertEquals("{\"result\":-1}", last("we_chat_share").payload);
	}

	@Test
	public void weChatPay() throws Exception {
		install("com.tencent.mm", 0x22000001);
		luaCall("weChatPay", String.format(PAY, ""));
		// Without a sign field, no pay request is started.
		assertNull(started());
		luaCall("weChatPay", String.format(PAY, ",'sign':'s'"));
		Intent sent = started();
		assertEquals("P", sent.getStringExtra("wx_pay_prepay_id"));
		// The ORDER value travels to the client as wx_pay_ext_data.
		assertEquals("O1", sent.getStringExtra("wx_pay_ext_data"));
		Intent answer = new Intent().putExtra("wx_command", "pay").putExtra("wx_err_code", -2);
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		settle();
		assertEquals("{\"result\":-2}", last("weChatPay").payload);
		// the game not running: kept for its next start
		luaCalls.clear();
		// With Game.mgame null, the reply's error code is kept by the application and delivered to
		// Lua when a new Game activity is set up.
		Game.mgame = null;
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertEquals(-2, LanveriaApp.getApplication().getWeChatPayData());
		Robolectric.buildActivity(Game.class).setup();
		settle();
		assertEquals("{\"result\":-2}", last("weChatPay").payload);
	}

	@Test
	public void checkWeChatPay() throws Exception {
		luaCall("checkWeChatPay", "{}");
		// The answer is false until com.tencent.mm is installed.
		assertEquals("{\"result\":false}", last("checkWeChatPay").payload);
		install("com.tencent.mm", 0x22000001);
		luaCall("checkWeChatPay", "{}");
		assertEquals("{\"result\":true}", last("checkWeChatPay").payload);
	}
}
