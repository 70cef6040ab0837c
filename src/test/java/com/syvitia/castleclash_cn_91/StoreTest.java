/*
 * Tests buying through buyItem and nd's pay call, and the order id kept under orderId in the
 * default preferences until a payment succeeds. It also covers the check of a kept order at start,
 * NetTool, and the product list from the pay server. Each buy is read back from nd.order, the
 * NdBuyInfo the game passed in.
 */
package com.syvitia.castleclash_cn_91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.InvokeHelper;
import com.nd.commplatform.entry.NdBuyInfo;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StoreTest extends GameTest {
	// The pay server's https address is served from the loopback server while this port is set.
	private static volatile int payServerPort;

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void buyItemPaysThroughTheSdk() {
		CastleClash game = startGame().get();
		game.buyItem("3256", "12345");
		idle();
		NdBuyInfo order = nd.order;
		assertEquals(100, (int) order.productPrice);
		assertEquals("2300 宝石", order.productName);
		assertEquals(1, order.count);
		// The serial is 32 lowercase hex characters. The description joins the player id, device
		// id, SDK level and game version with #.
		assertTrue(order.serial.matches("[0-9a-f]{32}"));
		assertEquals("iggid=12345#did=" + InvokeHelper.getDeviceID() + "#sv=" + Build.VERSION.SDK_INT + "#gv=1.0",
				order.payDescription);
		// The default payResult, PAY_UNPAID, gives a failure toast and leaves the serial stored as
		// orderId; result 0 below clears it.
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertEquals(order.serial, preferences().getString("orderId", null));

		nd.payResult = 0;
		game.buyItem("3256", "12345");
		idle();
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertNull(preferences().getString("orderId", null));
	}

	@Test
	public void otherPayResultsKeepTheOrderAndUnknownProductsCostTen() {
		CastleClash game = startGame().get();
		int[] codes = { -18004, -6004, -4004, -1 };
		String[] toasts = { "取消购买", "订单已提交，充值短信已发送", "订单已提交", "购买失败" };
		for (int i = 0; i < codes.length; i++) {
			nd.payResult = codes[i];
			game.buyItem("1", "12345");
			idle();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(nd.order.serial, preferences().getString("orderId", null));
		}
		// Product 1 is in no list, so it costs 10 and has no name.
		assertEquals(10, (int) nd.order.productPrice);
		assertNull(nd.order.productName);
	}

	private void assertLostOrder(String message) {
		startGame();
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Starting the game checks the stored order with nd, shows the outcome in an alert and
		// removes orderId.
		assertNull(preferences().getString("orderId", null));
	}

	@Test
	public void lostOrderIsCheckedAtStart() {
		startGame();
		assertNull(nd.checkedOrderId);
		preferences().edit().putString("orderId", "lost1").commit();
		assertLostOrder("订单编号:lost1 购买失败");
		nd.orderPaid = true;
		preferences().edit().putString("orderId", "lost2").commit();
		assertLostOrder("订单编号:lost2 购买成功");
	}

	@Test
	public void netToolReturnsTheBodyAndThrowsOnAnErrorStatus() throws Exception {
		body = "2300 宝石";
		// The server encodes the body as UTF-8, so the non-ASCII text round-trips.
		assertEquals(body, NetTool.executeHttpGet(serverUrl() + "/a"));
		status = 404;
		try {
			NetTool.executeHttpGet(serverUrl() + "/a");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void payServerListReplacesTheBuiltInOne() throws Exception {
		if (payServerPort == 0) {
			// The JVM takes this factory only once, so it is installed on the first run, and
			// payServerPort then decides whether https is served or fails. Returning null for
			// other protocols keeps their default handlers.
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					if (payServerPort < 0) {
						throw new IOException("no pay server");
					}
					return new URL("http://127.0.0.1:" + payServerPort + url.getFile()).openConnection();
				}
			});
		}
		payServerPort = server.getAddress().getPort();
		try {
			body = "[{\"pc_id\":\"9\",\"pc_name\":\"60 宝石\",\"pcc_price_rmb\":\"6.000\"}]";
			CastleClash game = startGame().get();
			// The list arrives in the background, so the buy is retried every 50 ms, up to 100
			// times, until product 9 has a name, which only the server list gives it.
			for (int i = 0; i < 100 && (nd.order == null || nd.order.productName == null); i++) {
				Thread.sleep(50);
				game.buyItem("9", "1");
				idle();
			}
			assertEquals("/api/get_game_card.php?g_id=YOUR_GAME_ID&p_name=91", requests.get(0));
			// "6.000" becomes 6, and product 3256 from the built-in list has no name once the
			// server list replaces it.
			assertEquals(6, (int) nd.order.productPrice);
			assertEquals("60 宝石", nd.order.productName);
			game.buyItem("3256", "1");
			idle();
			assertNull(nd.order.productName);
		} finally {
			// -1 makes later https opens throw, so later tests reach no pay server.
			payServerPort = -1;
		}
	}
}
