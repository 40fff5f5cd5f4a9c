/*
 * Drives the pay events through luaCall and checks the JSON each event sends back to Lua. The
 * aliPay and mmPay events answer unpaid, and checkAliPay follows whether the
 * com.eg.android.AlipayGphone package is installed. The unionPay event hands the order to a
 * started activity and relays that activity's result.
 */
package com.lanveria.entity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanveria.GameHarness;

import java.time.Duration;

import org.junit.Test;

public class PayJobsTest extends GameHarness {

	@Test
	public void aliPayAnswersUnpaid() throws Exception {
		// This first call lacks notifyUrl, and the count below shows that it gets no aliPay answer
		// at all.
		luaCall("aliPay", "{\"chips\":\"10000\",\"chipsPrice\":6,\"orderId\":\"A1\",\"productId\":3}");
		luaCall("aliPay", "{\"chips\":\"10000\",\"chipsPrice\":6,\"orderId\":\"A1\",\"productId\":3,\"notifyUrl\":\"n\"}");
		assertEquals("{\"result\":\"4000\"}", await("aliPay").payload);
		// Exactly one recorded aliPay answer after await proves that the call without notifyUrl
		// was dropped rather than answered.
		int n = 0;
		for (LuaCall c : luaCalls) {
			n += "aliPay".equals(c.event) ? 1 : 0;
		}
		assertEquals(1, n);
	}

	@Test
	public void checkAliPayAnswersWhetherTheClientIsInstalled() throws Exception {
		luaCall("checkAliPay", "");
		assertEquals("{\"result\":false}", await("checkAliPay").payload);
		// The calls are cleared so that the next await can only match the answer given after the
		// install.
		luaCalls.clear();
		install("com.eg.android.AlipayGphone", 100);
		luaCall("checkAliPay", "");
		assertEquals("{\"result\":true}", await("checkAliPay").payload);
	}

	@Test
	public void unionPayStartsPluginAndReturnsResult() {
		luaCall("unionPay", "{\"orderId\":\"T1\"}");
		Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("T1", sent.getStringExtra("tn"));
		// The activity's answer comes back as an activity result, and settle lets the relayed call
		// be recorded before the check.
		shadowOf(game).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		settle();
		assertEquals("{\"result\":\"success\"}", last("unionPay").payload);
		// no orderId: the plugin still gets the order, with an empty transaction number
		luaCall("unionPay", "{}");
		assertEquals("", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("tn"));
	}

	@Test
	public void mmPayAnswersUnpaidAndSkipsPricesWithoutPayCode() {
		for (String bad : new String[] { "{\"orderId\":\"M1\"}", "{\"orderId\":\"M1\",\"chipsPrice\":7}" }) {
			luaCall("mmPay", bad);
			// The good order below is answered after one second, so idling for two seconds shows
			// that an order with no chipsPrice, or priced 7, is never answered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			settle();
			assertNull(bad, last("mmPay"));
		}
		luaCall("mmPay", "{\"orderId\":\"M1\",\"chipsPrice\":6}");
		// The answer is delayed: there is none right after the call, and 401 comes only once the
		// main looper has idled a second.
		assertNull(last("mmPay"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertEquals("{\"result\":\"401\"}", last("mmPay").payload);
	}
}
