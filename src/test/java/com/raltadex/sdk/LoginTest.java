/*
 * Exercises the login flow under Robolectric: game.login opens a UserViewActivity on the bundled
 * login page, and the tests call its JavaScript bridge methods by name to play the page's part.
 * Results are read from the messages sent to Unity, the URLs the web view loaded, the user table
 * in the SDK's SQLite file, the preferences and the requests the server recorded. The tests cover
 * saved and automatic login, Facebook token login and its failure alert, logout, screen
 * recreation, popup windows, the user centre and the SDK's configuration calls.
 */
package com.raltadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.WebView;

import com.raltadex.sdk.util.SdkConfig;
import com.raltadex.sdk.util.SdkLog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Host;

public class LoginTest extends GameTestBase {

	private UserViewActivity loginScreen() {
		game.login();
		UserViewActivity screen = started(UserViewActivity.class);
		// Every login screen opens the English login page from the app's assets.
		assertTrue(lastUrl(screen).endsWith("/android_asset/raltadex/en_US/user/login.html"));
		return screen;
	}

	private String storedToken() {
		// Reads the stored password column for user hero straight from the SDK's database, giving
		// null when no row exists.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getFilesDir() + "/raltaDexUserCache.db", null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select password from user where name = ?", new String[] { "hero" });
		String token = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return token;
	}

	@Test
	public void loginSavesTheEncryptedRecordAndLogsInAgainAutomatically() {
		UserViewActivity screen = loginScreen();
		// The arguments are uid, name, token, session and a flag, and the trailing true turns
		// automatic login on.
		screen.call("loginSuccess", new String[] { "42", "hero", "tok-42", "sess-42", "true" });
		Host.idle();
		// Unity messages separate name and body with #####, fields with *** and key from value
		// with =====.
		assertEquals("preStart.OnJavaMessage: login_result#####error=====0***uid=====42***session=====sess-42", unity().get(0));
		assertTrue(screen.isFinishing());
		String stored = storedToken();
		assertNotEquals("tok-42", stored);
		// encrypted with a 2048-bit key
		assertEquals(256, Base64.decode(stored, Base64.DEFAULT).length);

		UserViewActivity again = loginScreen();
		again.call("getHistoryUsers", new String[0]);
		Host.idle();
		// With automatic login on, a history request makes the page log straight in with the
		// decrypted token.
		assertEquals("javascript:autoLogin('hero','tok-42')", lastUrl(again));
	}

	@Test
	public void withoutAutoLoginThePageGetsTheHistoryAndDeletesFromIt() {
		// Without the fifth argument, automatic login is stored as off.
		loginScreen().call("loginSuccess", new String[] { "42", "hero", "tok-42", "sess-42" });
		Host.idle();
		assertFalse(SdkConfig.getPrefs(game).getBoolean("autoLogin", true));

		UserViewActivity again = loginScreen();
		again.call("getHistoryUsers", new String[0]);
		Host.idle();
		// The history reaches the page as a JSON array of names and decrypted passwords.
		assertEquals("javascript:onGetHistoryUserFinish('[{\"name\":\"hero\",\"password\":\"tok-42\"}]')", lastUrl(again));
		again.call("deleteUser", new String[] { "hero" });
		Host.idle();
		// Deleting a user removes its row from the database.
		assertNull(storedToken());
	}

	@Test
	public void facebookTokenLogsInThroughThePlatform() throws Exception {
		UserViewActivity screen = loginScreen();
		// The screen is given a Facebook token before the login call.
		Host.handFacebookToken(screen, "fb-token-1");
		screen.callFacebookLogin();
		assertTrue(Host.waitFor(() -> !unity().isEmpty()));
		String sent = server.at("/mp/gameFbLogin").get(0);
		// The platform receives the token and the game code as form parameters.
		assertEquals("accessToken=fb-token-1&gameCode=intsz", sent);
		assertTrue(unity().get(0).startsWith("preStart.OnJavaMessage: login_result#####error=====0***uid====="));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void facebookLoginFailuresShowTheAlert() throws Exception {
		UserViewActivity screen = loginScreen();
		Host.handFacebookToken(screen, "fb-token-2");
		// With the server stopped, the platform call fails: an alert shows, Unity gets nothing and
		// the screen stays open.
		server.stop();
		screen.callFacebookLogin();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Login failed. ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(unity().isEmpty());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void logoutTellsTheGameAndClearsTheSdk() {
		loginScreen().call("loginSuccess", new String[] { "42", "hero", "tok-42", "sess-42", "true" });
		Host.idle();
		game.logingout();
		// Index 1, because the login result is message 0.
		assertEquals("preStart.OnJavaMessage: logout_result#####error=====0", unity().get(1));
		assertNull(RaltaDexSDK.gameUser);
		// Logout clears both the user and the SDK's context, and turns automatic login off.
		assertNull(RaltaDexSDK.appContext);
		assertFalse(SdkConfig.getPrefs(game).getBoolean("autoLogin", true));
	}

	@Test
	public void aRecreatedScreenIsStillClosedByLogout() {
		game.login();
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		ActivityController<UserViewActivity> controller = Robolectric.buildActivity(UserViewActivity.class, intent).setup();
		controller.recreate();
		// After recreation, getInstance must point to the new screen object, so logout closes the
		// screen actually shown.
		assertTrue(UserViewActivity.getInstance() == controller.get());
		game.logingout();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void aPageOpeningAWindowGetsThePopup() {
		UserViewActivity screen = loginScreen();
		WebView[] opened = new WebView[1];
		WebView.WebViewTransport transport = screen.webviewLayout.webView.new WebViewTransport();
		// The handler captures the WebView that the screen places in the transport, which must be
		// its popup view.
		Message message = Message.obtain(new Handler(Looper.getMainLooper(), m -> {
			opened[0] = ((WebView.WebViewTransport) m.obj).getWebView();
			return true;
		}), 0, transport);
		shadowOf(screen.webviewLayout.webView).getWebChromeClient().onCreateWindow(screen.webviewLayout.webView, false, true, message);
		Host.idle();
		assertTrue(opened[0] == screen.popLayout.webView);
	}

	@Test
	public void userCentreNeedsAUser() {
		// Before any login, the user centre shows the disposed-login alert instead of opening.
		game.zhuxiao();
		assertEquals("error! Login infomation has been disposed. You need to initiate sdk again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		loginScreen().call("loginSuccess", new String[] { "42", "hero", "tok-42", "sess-42", "true" });
		Host.idle();
		game.zhuxiao();
		UserViewActivity centre = started(UserViewActivity.class);
		assertTrue(lastUrl(centre).endsWith("/user/user.html"));
		centre.call("getLoginUser", new String[0]);
		Host.idle();
		// The centre page learns the uid and session cookie of the logged-in user.
		assertEquals("javascript:onUserCheckFinish('42','sess-42')", lastUrl(centre));
		// Clearing the Facebook session logs out: Unity gets the logout result and the centre
		// closes.
		centre.call("clearFacebookSession", new String[0]);
		Host.idle();
		assertEquals("preStart.OnJavaMessage: logout_result#####error=====0", unity().get(1));
		assertTrue(centre.isFinishing());
	}

	@Test
	public void sdkCallsConfigureTheGameAndRestoreTheUser() throws Exception {
		// A null channel is stored as google, and the five-argument form also stores the language
		// and the channel version.
		RaltaDexSDK.gameConfig("intsz", "legends of chaos", null, "zh_TW", "beta");
		assertEquals("google", SdkConfig.getPrefs(game).getString("referenceChannel", null));
		assertEquals("zh_TW", SdkConfig.getPrefs(game).getString("referenceLang", null));
		assertEquals("beta", SdkConfig.getPrefs(game).getString("referenceChannelVersion", null));
		// The four-argument form removes a previously stored language.
		RaltaDexSDK.gameConfig("intsz", "legends of chaos", "official", null);
		assertNull(SdkConfig.getPrefs(game).getString("referenceLang", null));

		loginScreen().call("loginSuccess", new String[] { "42", "hero", "tok-42", "sess-42", "true" });
		Host.idle();
		game.serverLogin("1", "s1.example", "7", "Hero");
		// Restoring after the in-memory user is cleared brings back the session and the server
		// domain saved by serverLogin.
		RaltaDexSDK.gameUser = null;
		RaltaDexSDK.getInstance(game).restoreUserData();
		assertEquals("sess-42", RaltaDexSDK.gameUser.getCookie());
		assertEquals("s1.example", RaltaDexSDK.gameUser.getServerDomain());

		String live = SdkConfig.fbLoginUrl;
		// Turning debug logging off leaves the URLs as they were, while debugMode switches the
		// Facebook login URL to the test host.
		SdkLog.setDebugEnabled(false);
		assertEquals(live, SdkConfig.fbLoginUrl);
		assertFalse(SdkLog.debugEnabled);
		RaltaDexSDK.debugMode();
		assertEquals("https://api.sdkhost-test.example/mp/gameFbLogin", SdkConfig.fbLoginUrl);
		assertNotEquals(live, SdkConfig.fbLoginUrl);
	}
}
