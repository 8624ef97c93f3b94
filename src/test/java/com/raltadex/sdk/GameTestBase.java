package com.raltadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evnerel.intsz.MWActivity;
import com.raltadex.sdk.util.SdkConfig;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;
import stubs.StandInBillingService;
import stubs.StandInServer;

/** The game activity started as Unity's player starts it, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected StandInServer server;
	protected StandInBillingService play;
	protected MWActivity game;
	// collector lines that event() has read
	private int read;

	@Before
	public void startGame() throws Exception {
		// one process holds one application; each test has its own, so the SDK's caches start anew
		for (String name : new String[] { "prefs", "filesDirPath" }) {
			clear(SdkConfig.class, name);
		}
		clear(UserRecordCache.class, "database");
		UnityPlayer.messages.clear();
		Host.keepFacebookLocal();
		server = StandInServer.start();
		play = StandInBillingService.register(RuntimeEnvironment.getApplication());
		game = Robolectric.buildActivity(MWActivity.class).setup().get();
	}

	@After
	public void stopGame() {
		RaltaDexSDK.dispose();
		server.stop();
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** The screen the last step started, created as Android would. */
	protected static <T extends Activity> T started(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static String lastUrl(WebGameActivity screen) {
		return shadowOf(screen.webviewLayout.webView).getLastLoadedUrl();
	}

	public static void pressEnterGame(WebGameActivity screen) {
		screen.webviewLayout.enterGameButton.performClick();
	}

	/** The data of the next event with that id that reached the collector. */
	protected JSONObject event(String id) throws Exception {
		JSONObject[] found = new JSONObject[1];
		assertTrue("no " + id + " event", Host.waitFor(() -> found[0] != null || (found[0] = next(id)) != null));
		return found[0].getJSONObject("data");
	}

	private JSONObject next(String id) {
		List<String> lines = server.at("/rglog/event");
		try {
			while (read < lines.size()) {
				JSONObject event = new JSONObject(lines.get(read++));
				if (event.getString("id").equals(id)) {
					return event;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return null;
	}

	protected List<String> unity() {
		return UnityPlayer.messages;
	}
}
