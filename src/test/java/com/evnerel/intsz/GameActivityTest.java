/*
 * Checks what MWActivity does at start and when the game calls it. This covers the stored game
 * config, the Unity and marketing hooks, the event log's store, the server choice reaching the
 * platform and the exit event, the ad SDKs' keys, and the fixed answers to the game's questions.
 * Each test gets a freshly started game from GameTestBase.
 */
package com.evnerel.intsz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.millennialmedia.android.MMSDK;
import com.raltadex.sdk.GameTestBase;
import com.raltadex.sdk.util.SdkConfig;
import com.tapjoy.TapjoyConnect;
import com.unity3d.player.UnityPlayer;
import com.zalderel.pl.RGMarketing.RGMarketing;

import java.io.File;

import org.junit.Test;

public class GameActivityTest extends GameTestBase {

	@Test
	public void startStoresTheGameConfigAndInitsTheLogAndFacebook() {
		SharedPreferences prefs = SdkConfig.getPrefs(game);
		assertEquals("intsz", prefs.getString("referenceGameCode", null));
		assertEquals("legends of chaos", prefs.getString("referenceGameNAME", null));
		assertEquals("official", prefs.getString("referenceChannel", null));
		assertEquals("", prefs.getString("referenceChannelVersion", null));
		assertSame(game, UnityPlayer.currentActivity);
		assertSame(game, RGMarketing.boosted);
		// After start, the event log's store file exists in the files directory.
		assertTrue(new File(game.getFilesDir(), ".com.zalderel.rglog/.mistorage.ser").exists());
		assertNotNull(Session.getActiveSession());
	}

	@Test
	public void serverGoesToThePlatformAndTheExitEvent() throws Exception {
		game.getServer("12");
		assertEquals("12", game.m_server);
		// The platform gets the server id with an s prefix, while the activity keeps it bare.
		assertEquals("s12", RGPlatformEngine.userServer);
		game.exit("7", "Hero", "3");
		// event() waits until the exit event reaches the collector, so the chosen server id
		// travels with it.
		assertEquals("12", event("exit").getString("sid"));
		game.chooseAccount();
		// Choosing the account again clears the platform's server.
		assertNull(RGPlatformEngine.userServer);
	}

	@Test
	public void adSdksGetTheAppKeys() {
		game.appsFlyer();
		// The expected values come from EnKeyContanst, so these checks follow whatever it holds.
		assertEquals(EnKeyContanst.secretKey, AppsFlyerLib.sent.get("key"));
		assertEquals(EnKeyContanst.userid, AppsFlyerLib.sent.get("userId"));
		assertEquals(EnKeyContanst.code, AppsFlyerLib.sent.get("currency"));
		game.mmSDK();
		assertEquals(EnKeyContanst.MMGoal_ID, MMSDK.goalId);
		game.tapJoy();
		assertEquals(EnKeyContanst.tapjoyAppID, TapjoyConnect.appId);
		assertEquals(EnKeyContanst.tapjoySecretKey, TapjoyConnect.secretKey);
	}

	@Test
	public void answersTheGamesQuestions() {
		assertEquals("nocpid", game.getCPID());
		assertEquals("1.0.1", game.getVersionString());
		assertFalse(game.isGuest());
	}
}
