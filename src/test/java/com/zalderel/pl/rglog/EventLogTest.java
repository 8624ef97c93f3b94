/*
 * Tests that game calls reach the event collector as JSON events with short field names and with
 * local and UTC times. They also check that events are kept in MIStorage while the collector is
 * down and resent on a new initWithAppKey, that a failed save leaves stored objects on disk, and
 * that traceroute error events list their hops.
 */
package com.zalderel.pl.rglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltadex.sdk.GameTestBase;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubs.Host;

public class EventLogTest extends GameTestBase {

	/**
	 * Parses t in the given zone and formats it in UTC, which must equal ut; for example 12:00:00
	 * in Asia/Tokyo must give 03:00:00 in ut. uti must be a whole number, possibly negative.
	 */
	private static void assertTimes(JSONObject data, TimeZone zone) throws Exception {
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		local.setTimeZone(zone);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(utc.format(local.parse(data.getString("t"))), data.getString("ut"));
		assertTrue(data.getString("uti").matches("-?\\d+"));
	}

	@Test
	public void gameEventsReachTheCollector() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
		// The default zone is Tokyo only for this one call, so this event is stamped in Tokyo time
		// and uti is 9, Tokyo's offset in hours. Restoring the zone right after makes later events
		// use the machine's zone.
		TimeZone.setDefault(tokyo);
		game.m_platformId = "42";
		game.m_uname = "hero";
		game.hithere_login();
		TimeZone.setDefault(zone);
		JSONObject signin = event("hithere_login");
		assertEquals("hero", signin.getString("ple"));
		assertEquals("42", signin.getString("pli"));
		assertEquals("9", signin.getString("uti"));
		assertTimes(signin, tokyo);
		// A name containing @ is sent as pln, and ple is left out.
		game.m_uname = "hero@mail.example";
		game.hithere_login();
		JSONObject mail = event("hithere_login");
		assertEquals("hero@mail.example", mail.getString("pln"));
		assertFalse(mail.has("ple"));

		game.char_login("7", "Hero", "3");
		JSONObject character = event("char_register");
		assertEquals("Hero", character.getString("cn"));
		assertEquals("3", character.getString("cl"));
		game.income();
		// income() called with no payment data gives an empty currency.
		assertEquals("", event("income").getString("fc"));
		game.exit("7", "Hero", "3");
		JSONObject exit = event("exit");
		assertEquals("7", exit.getString("ci"));
		assertTimes(exit, zone);
	}

	@Test
	public void eventsWaitWhileTheCollectorIsDown() throws Exception {
		// With the collector down, the one attempt is still recorded at /rglog/event, and the
		// event then waits in MIStorage's objects map.
		server.collectorUp = false;
		game.char_login("7", "Hero", "3");
		assertTrue(Host.waitFor(() -> server.at("/rglog/event").size() == 1));
		Map stored = (Map) MIStorage.sharedManager().storage.get("objects");
		assertTrue(Host.waitFor(() -> stored.size() == 1));

		server.collectorUp = true;
		// Starting RGLog again with the collector up resends the stored event, after which storage
		// empties.
		RGLog.initWithAppKey(game, "intsz", 0);
		assertEquals("Hero", event("char_register").getString("cn"));
		Map left = (Map) MIStorage.sharedManager().storage.get("objects");
		assertTrue(Host.waitFor(() -> left.isEmpty()));
	}

	@Test
	public void aFailedSaveKeepsTheStoredObjects() {
		MIStorage storage = MIStorage.sharedManager();
		storage.cache("kept", "event");
		// A plain Object is cached after "kept"; reading a new MIStorage from disk must still find
		// "kept", so the failed save did not overwrite it.
		storage.cache("unsaved", new Object());
		MIStorage reread = new MIStorage();
		reread.read();
		assertEquals("event", ((Map) reread.storage.get("objects")).get("kept"));
		storage.flushCachedObjectsAndData();
	}

	@Test
	public void tracerouteSendsAnErrorWithItsHops() throws Exception {
		Map evt = new HashMap();
		evt.put("a", "lost");
		RGEventLogger.errorWithTraceroute(evt, "127.0.0.1");
		JSONObject error = event("error");
		assertEquals(500, error.getInt("code"));
		assertEquals("Android", error.getString("os"));
		JSONArray hops = error.getJSONArray("traceroute");
		assertEquals(1, hops.length());
		assertEquals("127.0.0.1", hops.getJSONObject(0).getString("host"));
		assertTrue(hops.getJSONObject(0).getBoolean("suc"));

		// A blank host gives an error event with no hops.
		RGEventLogger.errorWithTraceroute(new HashMap(), " ");
		assertEquals(0, event("error").getJSONArray("traceroute").length());
	}
}
