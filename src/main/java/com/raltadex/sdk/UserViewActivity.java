/*
 * Hosts the SDK's HTML login and user-center pages in a WebView. The "isLogin" flag in the
 * "userBundle" extra picks the page, and the screen orientation picks its horizontal or normal
 * variant. Page script reaches the activity through its JavascriptInterface methods. call posts
 * each request to the main thread, where static handlers take the activity and push data back into
 * the page as javascript: URLs, with strings escaped by escapeJs. The handlers share state with
 * RaltaDexSDK: gameUser, userListener and the "autoLogin" preference. A Facebook session, once
 * opened, is exchanged for an SDK login through an HTTP request.
 */
package com.raltadex.sdk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.raltadex.sdk.util.HttpTask;
import com.raltadex.sdk.util.LocaleManager;
import com.raltadex.sdk.util.SdkConfig;
import com.raltadex.sdk.util.SdkLog;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户视图活动类
 *
 */
public class UserViewActivity extends WebGameActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no screen is shown.
	 */
	public static UserViewActivity getInstance() {
		return _INSTANCE;
	}

	// 实例参考
	static UserViewActivity _INSTANCE;

	@JavascriptInterface
	public void call(String method, String[] params) {
		// JavascriptInterface methods are not invoked on the UI thread, so the request is posted
		// to the main looper before it touches the WebView or the activity.
		new Handler(Looper.getMainLooper()).post(new JsCallRunnable(this, method, params));
	}

	boolean _isLogin;
	private String _url;

	/**
	 * Opens the active Facebook session, allowing the login UI (true), and logs access tokens. The
	 * result arrives in statusCallback once onActivityResult has forwarded the login activity's
	 * result.
	 */
	@JavascriptInterface
	public void callFacebookLogin() {
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		Session.openActiveSession(this, true, statusCallback);
	}

	/**
	 * A field initializer, so it exists before any JavaScript call can reach callFacebookLogin.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	// Facebook会话打开后，用访问令牌向服务器登录
	class SessionStatusCallback implements Session.StatusCallback {
		final UserViewActivity activity = UserViewActivity.this;

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// States other than opened are ignored. Each time the session is reported as opened, a
			// wait dialog is shown and the token is sent with the configured game code, or the
			// text "null" when no game code was configured.
			if (session.isOpened()) {
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("accessToken", session.getAccessToken());
				params.put("gameCode", SdkConfig.getPrefs(UserViewActivity.this).getString("referenceGameCode", "null"));
				LocaleManager.showWaitDialog(UserViewActivity.this);
				new HttpTask(new SessionStatusAdapter(this), SdkConfig.fbLoginUrl, true, params).execute();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			// Forwards the result to the Facebook session so that its login flow can finish and
			// call statusCallback.
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("userBundle");
		if (bundle != null) {
			// A missing bundle leaves _isLogin false, so the user-center page is shown.
			this._isLogin = bundle.getBoolean("isLogin");
		}
		setupWebView();
		// 启动数据库
		webviewLayout.webView.getSettings().setDatabaseEnabled(true);
		// On recreation, the saved flag and URL replace the intent's values. The user is also
		// restored from preferences, because the static gameUser may have been cleared. Calling
		// getInstance here also makes this activity the SDK's stored context.
		if (savedInstanceState != null) {
			this._isLogin = savedInstanceState.getBoolean("isLogin");
			if (_isLogin) {
				webviewLayout.enterGameButton.setVisibility(View.GONE);
			}
			_url = savedInstanceState.getString("url");
			webviewLayout.webView.loadUrl(_url);
			RaltaDexSDK.getInstance(this).restoreUserData();
		} else {
			if (!_isLogin) {
				webviewLayout.enterGameButton.setVisibility(View.VISIBLE);
				// Four pages are possible. For example, a landscape screen with _isLogin false
				// loads user/user_horizontal.html, and a portrait screen with _isLogin true loads
				// user/login.html.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					_url = "file:///" + LocaleManager.getFilePath(this, "user/user_horizontal.html");
				} else {
					_url = "file:///" + LocaleManager.getFilePath(this, "user/user.html");
				}
				webviewLayout.webView.loadUrl(_url);
			} else {
				webviewLayout.enterGameButton.setVisibility(View.GONE);
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					_url = "file:///" + LocaleManager.getFilePath(this, "user/login_horizontal.html");
				} else {
					_url = "file:///" + LocaleManager.getFilePath(this, "user/login.html");
				}
				webviewLayout.webView.loadUrl(_url);
			}
		}
		// Set on a fresh start and on a restore, so a recreated screen can still be closed.
		_INSTANCE = this;
	}

	/**
	 * Replaces window.open in the page so that a URL containing "fb/login?channel=fb" starts the
	 * native Facebook login. Any other URL passed to window.open is not opened. It then sends the
	 * page the debug flag (1 or 0), the game code, the app version name and the platform.
	 */
	final void adjustLayoutSize() {
		// javascript调用注入在HTML的js代码的window.open函数下
		webviewLayout.webView.loadUrl("javascript:var funcOpenWin = window.open; window.open = function(url, name, features){ if(url.indexOf('fb/login?channel=fb')> -1){AndroidInterface.callFacebookLogin();}};");
		webviewLayout.webView.loadUrl(String.format("javascript:onReceiveDebugMode(%d,'%s','%s','%s')", SdkLog.debugEnabled ? 1 : 0, SdkConfig.getPrefs(this).getString("referenceGameCode", "null"), SdkConfig.getVersionName(this), SdkConfig.getPlatform()));
	}

	// 登录页加载完成：自动登录，或者把历史登录用户传给页面
	static void onLoginPageLoaded(UserViewActivity activity) {
		activity.adjustLayoutSize();
		if (SdkConfig.getPrefs(activity).getBoolean("autoLogin", false)) {
			// Auto-login uses only the most recent record, whose user name and token are passed to
			// the page's autoLogin function.
			ArrayList list = UserRecordCache.getRecords(1, activity);
			LoginRecord record;
			if (list == null) {
				record = null;
			} else {
				record = (LoginRecord) list.get(0);
			}
			if (record != null) {
				activity.webviewLayout.webView.loadUrl(String.format("javascript:autoLogin('%s','%s')",
						escapeJs(record.getUserName()), escapeJs(record.getToken())));
			}
		} else {
			// Up to 10 past logins are sent as a JSON array of {name, password} objects, where
			// password holds the record's token.
			ArrayList list = UserRecordCache.getRecords(10, activity);
			if (list != null) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					LoginRecord record = (LoginRecord) list.get(i);
					JSONObject obj = new JSONObject();
					try {
						obj.put("name", record.getUserName());
						obj.put("password", record.getToken());
						array.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
				}
				activity.webviewLayout.webView.loadUrl(String.format("javascript:onGetHistoryUserFinish('%s')",
						escapeJs(array.toString())));
			}
		}
	}

	/**
	 * The activity argument is not used; the record is removed by user name only.
	 */
	static void removeLoginRecord(UserViewActivity activity, String userName) {
		UserRecordCache.removeRecord(userName);
	}

	// 登录成功：保存用户信息和登录记录，回调游戏并关闭界面
	static void onLoginFinished(UserViewActivity activity, String userId, String userName, String token,
			String cookie, String autoLogin) {
		// Replaces any earlier user, so the server and role fields are empty until initBillingUser
		// runs again. autoLogin must be non-null, and only the exact text "true" enables
		// auto-login.
		RaltaDexSDK.gameUser = new GameUser();
		RaltaDexSDK.gameUser.setCookie(cookie);
		RaltaDexSDK.gameUser.setPlatformUserId(userId);
		RaltaDexSDK.gameUser.setUserName(userName);
		SharedPreferences preferences = SdkConfig.getPrefs(activity);
		if (autoLogin.equals("true")) {
			preferences.edit().putBoolean("autoLogin", true).commit();
		} else {
			preferences.edit().putBoolean("autoLogin", false).commit();
		}
		LoginRecord record = new LoginRecord(userId, userName, token);
		// The login is stored in the history only when a token is present, so logins without a
		// token are never offered for auto-login.
		if (token != null) {
			UserRecordCache.saveRecord(record, activity);
		}
		activity._isLogin = false;
		if (RaltaDexSDK.userListener != null) {
			RaltaDexSDK.userListener.onLogin(RaltaDexSDK.gameUser.getPlatformUserId(),
					RaltaDexSDK.gameUser.getUserName(), RaltaDexSDK.gameUser.getCookie());
		}
		// The listener is notified before finish, while gameUser is fully set.
		activity.finish();
	}

	// 用户中心页加载完成：告知页面Facebook会话状态和当前用户
	static void onUserPageLoaded(UserViewActivity activity) {
		activity.adjustLayoutSize();
		Session session = Session.getActiveSession();
		// The page is told whether a Facebook session is open, then given the current user id and
		// cookie if a user exists.
		if (session != null && session.isOpened()) {
			activity.webviewLayout.webView.loadUrl("javascript:checkFbSession(true);");
		} else {
			activity.webviewLayout.webView.loadUrl("javascript:checkFbSession(false);");
		}
		if (RaltaDexSDK.gameUser != null) {
			activity.webviewLayout.webView.loadUrl(String.format("javascript:onUserCheckFinish('%s','%s')",
					escapeJs(RaltaDexSDK.gameUser.getPlatformUserId()), escapeJs(RaltaDexSDK.gameUser.getCookie())));
		}
	}

	// 关闭Facebook会话，成功后通知游戏注销
	static void logoutFacebook(UserViewActivity activity) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
		}
		// Checks again after closing. Only a closed session, with a listener set, reports the
		// logout to the game and closes the open screen.
		Session currentSession = Session.getActiveSession();
		if (currentSession != null && currentSession.isOpened()) {
			activity.webviewLayout.webView.loadUrl("javascript:checkFbSession(true);");
		} else {
			activity.webviewLayout.webView.loadUrl("javascript:checkFbSession(false);");
			if (RaltaDexSDK.userListener != null) {
				RaltaDexSDK.userListener.onLogout();
				if (_INSTANCE != null) {
					_INSTANCE.finish();
				}
			}
		}
	}

	// 转义放入单引号JavaScript字符串中的内容
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Escapes the backslash first, so the backslashes added for quotes are not doubled. For
		// example, it's becomes it\'s, and a newline becomes \n. A null value returns null, which
		// String.format then writes as "null".
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_INSTANCE = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the flag and the current page, which onCreate reads back when the activity is
		// recreated.
		outState.putBoolean("isLogin", _isLogin);
		outState.putString("url", _url);
	}
}
