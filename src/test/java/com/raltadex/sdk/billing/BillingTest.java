/*
 * Robolectric tests of the SDK's payment flow for a signed-in user. The @Before method signs in
 * through UserViewActivity's loginSuccess callback. payScreen then picks a game server, waits for
 * the Play billing helper's setup and opens BillingActivity. Each test finishes a Google Play,
 * PayPal or MyCard payment and checks the income event, the requests to /googlePay/gpay, toasts
 * and alert dialogs, using the game, play and server fixtures of GameTestBase.
 */
package com.raltadex.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.raltadex.sdk.GameTestBase;
import com.raltadex.sdk.RaltaDexSDK;
import com.raltadex.sdk.UserViewActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class BillingTest extends GameTestBase {

	@Before
	public void loggedIn() {
		game.login();
		// The fourth value, "sess-42", comes back later as the ticket in the pay URL and as the
		// gpay cookie, and "42" comes back as uid.
		started(UserViewActivity.class).call("loginSuccess", new String[] { "42", "hero", "tok-42", "sess-42", "false" });
		// Runs the main looper so that work posted during login is done before a test starts.
		Host.idle();
	}

	private BillingActivity payScreen() throws Exception {
		game.serverLogin("1", "s1.example", "7", "Hero");
		// waitFor polls 200 times at 50 ms, about 10 s, so the billing setup must finish inside
		// that time or the test fails here.
		assertTrue(Host.waitFor(() -> GooglePlayBilling.iabHelper.setupDone));
		game.beginpay();
		BillingActivity screen = started(BillingActivity.class);
		assertTrue(lastUrl(screen).contains("/pay/showPayChannel?platform=mobile&gameCode=intsz&"));
		// Each value passed to serverLogin shows up in the query: serverId=1, domain=s1.example,
		// roleId=7, roleName=Hero.
		assertTrue(lastUrl(screen).contains("&ticket=sess-42&uid=42&roleId=7&roleName=Hero&domain=s1.example&serverId=1&"));
		return screen;
	}

	@Test
	public void paidPurchaseEndsInIncomeAndIsConsumed() throws Exception {
		BillingActivity screen = payScreen();
		screen.startGooglePlayPurchase("intsz.gold100");
		// This must come before finishPurchaseScreen, because that method reads paid to decide
		// whether the purchase comes back owned or cancelled.
		play.setPaid(true);
		play.finishPurchaseScreen(screen);
		JSONObject income = event("income");
		assertEquals("USD", income.getString("fc"));
		assertEquals("100", income.getString("fa"));
		// owned becomes empty only after the SDK consumes the purchase, so this wait covers the
		// consume step after verification.
		assertTrue(Host.waitFor(() -> play.owned.isEmpty()));
		assertTrue(screen.isFinishing());
		assertTrue(server.at("/googlePay/gpay").get(0).contains("cookie=sess-42"));
	}

	@Test
	public void unpaidPurchaseGrantsNothing() throws Exception {
		BillingActivity screen = payScreen();
		screen.startGooglePlayPurchase("intsz.gold100");
		play.finishPurchaseScreen(screen);
		// settle idles for about 1.5 s so that late background posts have run before the
		// assertions that nothing was sent.
		Host.settle();
		assertEquals("IabResult: User canceled. (response: -1005)", ShadowToast.getTextOfLatestToast());
		assertTrue(server.at("/googlePay/gpay").isEmpty());
		assertFalse(server.at("/rglog/event").toString().contains("\"income\""));
		assertFalse(screen.isFinishing());
	}

	/**
	 * Posts a purchase straight to the gpay endpoint as the form field jsonData and expects status
	 * 1, so the server already holds that purchase before setup finds it.
	 */
	private void grantedBefore(String purchaseJson) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(com.raltadex.sdk.util.SdkConfig.gpayUrl).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("jsonData=" + URLEncoder.encode(purchaseJson, "UTF-8")).getBytes("UTF-8"));
		out.close();
		assertEquals(1, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("status"));
	}

	@Test
	public void ownedItemsFoundAtSetupAreVerifiedAndConsumed() throws Exception {
		play.own("intsz.gold100", "");
		grantedBefore(play.own("intsz.gold500", ""));
		game.serverLogin("1", "s1.example", "7", "Hero");
		assertTrue(Host.waitFor(() -> play.owned.isEmpty()));
		// 3 is the one post made by grantedBefore plus one verification for each of the two owned
		// items.
		assertEquals(3, server.at("/googlePay/gpay").size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Host.settle();
		assertFalse(server.at("/rglog/event").toString().contains("\"income\""));
	}

	@Test
	public void webPaymentsEndInIncomeOrTheAlert() throws Exception {
		BillingActivity screen = payScreen();
		screen.paypalFinished("0", "", "billing_servererror");
		assertEquals("The payment server could not confirm your purchase. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		screen.mycardInGameFinished("1", "{\"currency\":\"TWD\",\"points\":\"300\"}", "");
		assertTrue(screen.isFinishing());
		assertEquals("300", event("income").getString("fa"));

		// The earlier screen finished, so a new beginpay is needed to open a fresh BillingActivity
		// for the PayPal success.
		game.beginpay();
		started(BillingActivity.class).paypalFinished("1", "{\"currency\":\"EUR\",\"points\":\"50\"}", "");
		assertEquals("EUR", event("income").getString("fc"));
	}

	@Test
	public void enterGameReportsCancel() throws Exception {
		BillingActivity screen = payScreen();
		final String[] reported = new String[1];
		RaltaDexSDK.billingHandler = (status, data) -> reported[0] = status + " " + data;
		pressEnterGame(screen);
		assertEquals("-9 cancel", reported[0]);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void payingNeedsAUser() {
		game.logingout();
		game.beginpay();
		assertEquals("error! Billing infomation has been disposed. You need to initiate sdk again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
