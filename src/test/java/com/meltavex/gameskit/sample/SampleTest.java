/*
 * Drives the RenRen games kit sample screens under Robolectric against a local HTTP server,
 * started before each test and stopped after it. start() builds the sample screen, waits for its
 * activate report to succeed and checks the report's leading parameters. The tests then press the
 * screen's buttons and read the result text. One test stops the server to see the failure text,
 * and another checks that both screens feed window focus into the shared application state.
 */
package com.meltavex.gameskit.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evnerel.intsz.R;
import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.meltavex.gameskit.renren.RenRenGamesKitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SampleTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String text(RenRenGamesKitSampleActivity sample) {
		// The sample writes each result into the TextView with this id.
		return ((TextView) sample.findViewById(R.id.com_facebook_picker_list_view)).getText().toString();
	}

	private RenRenGamesKitSampleActivity start() throws Exception {
		RenRenGamesKitSampleActivity sample = Robolectric.buildActivity(RenRenGamesKitSampleActivity.class).setup().get();
		// The activate report goes out when the screen starts, without any click, so waitFor polls
		// until its result text appears.
		assertTrue(Host.waitFor(() -> text(sample).startsWith("onSuccess with type:activate")));
		// The first request body at /report/activate must begin with the configured game id, f and
		// domain.
		assertTrue(server.at("/report/activate").get(0).startsWith("gameid=testgameid&f=0000000000&domain=testdomain&"));
		return sample;
	}

	@Test
	public void reportsShowTheirResult() throws Exception {
		RenRenGamesKitSampleActivity sample = start();
		sample.findViewById(R.id.large).performClick();
		assertTrue(Host.waitFor(() -> text(sample).startsWith("onSuccess with type:login msg:reported login of testgameid")));

		// With the server stopped, a newly started screen reports the activate failure, and its
		// text begins with the loopback URL it tried.
		server.stop();
		RenRenGamesKitSampleActivity offline = Robolectric.buildActivity(RenRenGamesKitSampleActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> text(offline).startsWith("onFailure with type:activate\nhttp://127.0.0.1:")));
	}

	@Test
	public void smallShowsTheSixteenFields() throws Exception {
		RenRenGamesKitSampleActivity sample = start();
		sample.findViewById(R.id.small).performClick();
		String[] lines = text(sample).split("\n");
		// The small button fills the text with sixteen name:value lines, a few of which are
		// checked by position.
		assertEquals(16, lines.length);
		assertEquals("connecttype:mobile", lines[0]);
		assertEquals("appversion:1.0.1", lines[4]);
		assertEquals("uuid:" + RenRenGamesKitUtil.getUUID(sample), lines[7]);
	}

	@Test
	public void normalStoresTheFieldsAndOpensTheTestScreen() throws Exception {
		RenRenGamesKitSampleActivity sample = start();
		sample.findViewById(R.id.normal).performClick();
		// Pressing normal stores f, domain and app id, which read back through RenRenGamesKitUtil,
		// and starts the test screen, built next from that same intent.
		assertEquals("0000000000", RenRenGamesKitUtil.getF(sample));
		assertEquals("testdomain", RenRenGamesKitUtil.getDomain(sample));
		assertEquals("com.meltavex.testappid", RenRenGamesKitUtil.getAppID(sample));
		Intent intent = shadowOf(sample).getNextStartedActivity();
		RenRenGamesKitTestActivity test = Robolectric.buildActivity(RenRenGamesKitTestActivity.class, intent).setup().get();
		test.findViewById(R.id.com_facebook_login_activity_progress_bar).performClick();
		// Clicking the view with this id finishes the test screen.
		assertTrue(test.isFinishing());
	}

	@Test
	public void focusOfEitherScreenIsTheApplicationsState() throws Exception {
		RenRenGamesKitSampleActivity sample = start();
		RenRenGamesKitSampleApplication application = (RenRenGamesKitSampleApplication) sample.getApplication();
		// Each focus change goes straight to the application, so the last call wins whichever
		// screen made it.
		sample.onWindowFocusChanged(true);
		assertTrue(application.getActivityState());
		RenRenGamesKitTestActivity test = Robolectric.buildActivity(RenRenGamesKitTestActivity.class).setup().get();
		sample.onWindowFocusChanged(false);
		assertFalse(application.getActivityState());
		test.onWindowFocusChanged(true);
		assertTrue(application.getActivityState());
		// Both screens get the same shared HTTP service object.
		assertTrue(RenRenGamesKitHttpService.getSharedInstance(test) == RenRenGamesKitHttpService.getSharedInstance(sample));
	}
}
