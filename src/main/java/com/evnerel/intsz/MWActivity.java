/*
 * Hosts the Unity player and exposes public methods that Unity scripts call to reach the login
 * SDK, billing, Facebook sharing, event logging and install-tracking libraries. Login and logout
 * results go back to Unity through UnitySendMessage to the "preStart" object's OnJavaMessage, as
 * delimited strings. The activity's String fields are shared state: the login handler fills
 * m_platformId and m_uname, getServer fills m_server, and successful billing fills currency and
 * points. The event methods later read these fields, so they report empty strings if called before
 * those steps. onCreate must run first, because it sets ctx and creates uiHelper, which the
 * lifecycle overrides and tracker methods use.
 */
package com.evnerel.intsz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.zalderel.pl.RGMarketing.RGMarketing;
import com.zalderel.pl.rglog.RGEventLogger;
import com.zalderel.pl.rglog.RGLog;
import com.meltavex.platform.RGPlatform;
import com.millennialmedia.android.MMSDK;
import com.meltavex.platform.utils.RGPlatformEngine;
import com.raltadex.sdk.RaltaDexSDK;
import com.raltadex.sdk.UserHandler;
import com.raltadex.sdk.billing.Billing;
import com.raltadex.sdk.billing.BillingHandler;
import com.tapjoy.TapjoyConnect;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MWActivity extends UnityPlayerActivity {
	
	/**
	 * When non-empty, this replaces the path that getPackageCodePath returns; the empty default
	 * keeps the platform's own path.
	 */
	public static String GAME_DATA_LOCAL_PATH = "";
	public String amount = "";
	public String gamePoint = "";
	public String transactionId = "";


	/**
	 * Set from the SDK login callback; hithere_login and exit send these values.
	 */
	public String m_platformId = "";
	public String m_tvalue = "";
	/**
	 * Set only by serverLogin, together with m_uid, m_username and m_http.
	 */
	public String m_serverID = "";
	public String m_uid = "";
	public String m_username = "";
	public String m_http = "";
	public String m_uname = "";
	// facebook
	private UiLifecycleHelper uiHelper;
	
	/**
	 * Filled from the billing result JSON and read by income(); if parsing fails, they keep their
	 * previous values.
	 */
	public String currency = "";
	public String points = "";
	/**
	 * Set by getServer and sent as "sid" by exit.
	 */
	public String m_server = "";

	/**
	 * Application context taken in onCreate; faceBook, appsFlyer and mmSDK pass it to their
	 * libraries.
	 */
	Context ctx = null;
	/**
	 * Records a publish request that is waiting for a Facebook permission grant;
	 * handlePendingAction acts only on POST_STATUS_UPDATE.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	

	private static final String PERMISSION = "publish_actions";

	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Passed to UiLifecycleHelper so every Facebook session change reaches onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Reads a string from the application's manifest meta-data and returns def when the package
	 * lookup fails or the key has no string value. For example, with no gfan_cpid entry, _getCPID
	 * returns "nocpid".
	 */
	static String getMetaData(Context ctx, String key, String def) {
		String value;
		try {
			ApplicationInfo appi = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			value = bundle.getString(key);
			if (value != null)
				return value;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return def;
	}

	public String getPackageCodePath() {
		return (GAME_DATA_LOCAL_PATH.length() > 0 ? GAME_DATA_LOCAL_PATH : super
				.getPackageCodePath());
	}

	public String getCPID() {
		return _getCPID(this);
	}

	public static String _getCPID(Context ctx) {
		return getMetaData(ctx, "gfan_cpid", "nocpid");
	}

	public class MSG {
		public static final int Login = 1;
		public static final int Pay = 2;
	}

	/**
	 * initFaceBook must run here, because onPause, onResume, onDestroy and onActivityResult all
	 * call uiHelper without a null check.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = UnityPlayer.currentActivity.getApplicationContext();

		RaltaDexSDK.getInstance(this);
		RaltaDexSDK.gameConfig("intsz", "legends of chaos", "official");
		this.initFaceBook(savedInstanceState);

		RGMarketing.boost(this);
		RGLog.initWithAppKey(getApplicationContext(), "intsz",
				0);
	}

	private void initFaceBook(Bundle savedInstanceState) {
		this.uiHelper = new UiLifecycleHelper(this, callback);
		this.uiHelper.onCreate(savedInstanceState);
	}

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	/**
	 * A cancelled or refused authorization while an action is pending shows an alert and drops the
	 * action. A token update, the state reached after extra permissions are granted, replays the
	 * pending action instead.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {

			alert("\u5a0c\u2103\u6e41\u93c9\u51ae\u6aba");
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
	}

	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// Cleared before dispatch, so that postStatusUpdate can set it again without the switch
		// overwriting it.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_STATUS_UPDATE:
			postStatusUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * Tries three routes in order: the native share dialog, then a direct status request when the
	 * session already has publish_actions, and otherwise it only marks the post as pending.
	 */
	private void postStatusUpdate() {
		boolean canPresentShareDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		if (canPresentShareDialog) {
			FacebookDialog shareDialog = createShareDialogBuilderForLink().build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else if (hasPublishPermission()) {
			// Fallback: publish a status update directly
			Request request = Request.newStatusUpdateRequest(Session.getActiveSession(), "\u7455\u4f78\u5f42\u752f\u51aa\u6b91\u9350\u546d\ue190\u951b\u581f\u7974\u7487\u66ea\ufffd???",
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {

							showPublishResult("\u7455\u4f78\u5f42\u752f\u51aa\u6b91\u9350\u546d\ue190\u951b\u581f\u7974\u7487\u66ea\ufffd???", response.getGraphObject(), response.getError());
						}
					});
			request.executeAsync();
		} else {
			// The stored action runs only when a later token update reaches onSessionStateChange.
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	/**
	 * Posts at once if the permission is held. With an open session but no permission, it requests
	 * publish_actions and leaves the post pending until the token update arrives. With no session
	 * or a closed one, it shows an alert.
	 */
	private void performPublish() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (hasPublishPermission()) {
				postStatusUpdate();
				return;
			}
			if (session.isOpened()) {
				pendingAction = PendingAction.POST_STATUS_UPDATE;
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PERMISSION));
				return;
			}
		}
		alert("\u7487\u8702\u5a07\u9422\u2562acebook\u752f\u612c\u5f7f\u9427\u8bf2\u7d8dapp");
	}

	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {

		return new FacebookDialog.ShareDialogBuilder(this).setName("\u6fb6\u0443\u76ac\u9410\u7678\u7d19\u5a34\u5b2d\u762f\u951b\ufffd").setDescription("\u93c9\u30e7\u5e3a\u6fb6\u0443\u76ac\u9410\u7470\u60c2\u951b\u5c7e\u579c\u6d60\u5a42\u3049\u9359\u581d\u3047\u74a7\u6c2b\u7af4\u7ed7\u65be\u7c21\u9286\u50a6\u7d19\u5a34\u5b2d\u762f\u951b\ufffd???").setLink("http://developers.facebook.com/android");
	}

	/**
	 * True only when an active session exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains(PERMISSION);
	}

	/**
	 * On success, the alert shows a fixed prefix followed by the posted message; on failure, it
	 * shows the SDK's error text.
	 */
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
		String alertMessage = null;
		if (error == null) {
			alertMessage = "\u5a11\u581f\u4f05\u9359\u621d\u7af7\u93b4\u612c\ufffd??? :" + message;
		} else {
			alertMessage = error.getErrorMessage();
		}

		alert(alertMessage);
	}

	public void Gplay_Instance(String token) {
		Log.e("ChargeDone", token);
	}

	/**
	 * The result arrives asynchronously through customUserListener, not as a return value.
	 */
	public void login() {
		Log.d("tsz", "login~~~~~~~~~~~~~~!");
		RaltaDexSDK.getInstance(this).login(customUserListener);

	}

	public void logingout() {
		RaltaDexSDK.getInstance(MWActivity.this).logout(customUserListener);
	}

	/**
	 * Unity passes the bare server id; for "3", m_server becomes "3" and
	 * RGPlatformEngine.userServer becomes "s3".
	 */
	public void getServer(String server) {

		m_server=server;
		RGPlatformEngine.userServer = "s" + server;

	}

	public void modify() {
		Log.d("tsz", "modify~~~~~~~~~~~~~~~~~~~!");
	}

	public void submitLogin() {
		Log.d("tsz", "submitLogin ok~~~~~~~~~~~~~~!");
	}

	public void submitNewRole() {
		Log.d("tsz", "submitNewRole ok~~~~~~~~~~~~~~!");
	}

	public void chooseAccount() {

		// Goes through RGPlatform rather than the RaltaDexSDK logout that logingout uses.
		RGPlatform.getInstance().rgLogOut(this);
	}

	public boolean isGuest() {
		return false;
	}

	UserHandler customUserListener = new UserHandler() {

		@Override
		public void onLogin(String uid, String uname, String tvalue) {
			Log.d("kaishi denglu","kaishidenglu");
			m_platformId = uid;
			m_uname = uname;
			m_tvalue = tvalue;
			Log.d("m_platformId", m_platformId);
			Log.d("m_uname", m_uname);
			// pass the login result to Unity
			String msg = String.format("login_result#####error=====0***uid=====%s***session=====%s", uid, tvalue);
			UnityPlayer.UnitySendMessage("preStart", "OnJavaMessage", msg);

		}

		@Override
		public void onLogout() {
			Log.d("logout", "outtttt");
			// pass the logout result to Unity
			String msg = String.format("logout_result#####error=====0");
			UnityPlayer.UnitySendMessage("preStart", "OnJavaMessage", msg);
		};
	};

	void sendMessage(String msg) {
		UnityPlayer.UnitySendMessage("preStart", "OnJavaMessage", msg);
	}

	/**
	 * Returns the manifest versionName, or an empty string if the lookup throws.
	 */
	public String getVersionString() {
		String value = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packageinfo = pm.getPackageInfo(this.getPackageName(), 0);
			value = packageinfo.versionName;
			return value;
		} catch (Exception e) {
		}
		return value;
	}

	private void toLoginView() {

		RaltaDexSDK.getInstance(this).login(customUserListener);

	}

	// BillingHandler
	BillingHandler billingHandler = new BillingHandler() {

		// Acts only on STATUS_VERIFY_SUCCESS; any other result code is ignored without telling
		// Unity. On success, desc must be JSON with string fields "currency" and "points".
		// income() runs even when parsing fails, so it can report stale values.
		@Override
		public void onPurchaseComplete(int resultCode, String desc) {
			Log.d("nimei","kaishizhigfunimei!");

			if (resultCode == Billing.STATUS_VERIFY_SUCCESS) {
				// billing done
				try {
					JSONObject json = new JSONObject(desc);
				
					currency = json.getString("currency");
					points = json.getString("points");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				income();
				
				
			}

		}
	};

	// UnityInput
	public void serverLogin(String serverid, String server, String uid, String nickName) {
		// Stores the game-server identity and registers it with the SDK's billing user; beginpay
		// starts the purchase flow separately.
		m_serverID = serverid;
		m_uid = uid;
		m_http = server;
		m_username = nickName;
		RaltaDexSDK.getInstance(this).initBillingUser(serverid, server, uid, nickName);
	}

	public void beginpay() {
		RaltaDexSDK.getInstance(this).startBilling(billingHandler);
	}

	public void initSDK() {
		// do nothing
		Log.e("MWActivity", "END");
	}
	
	// for hithere login
	public void hithere_login(){
		
		Map<String,String> event=new HashMap<String,String>();
		
		event.put("pli", m_platformId);
		if (m_uname.indexOf("@")==-1) {
			event.put("ple", m_uname);
		}
		else{
			event.put("pln", m_uname); 
		}
		Log.d("aaaa",event.toString());
		RGEventLogger.hithereSignin(event);
		
	}
	
	/**
	 * Forwards the character id, name and level strings unchanged as a character-signup event.
	 */
	public void char_login(String ci, String cn, String cl){
		Map<String,String> event=new HashMap<String,String>();
		event.put("ci", ci);
		event.put("cn", cn);
		event.put("cl", cl);
		RGEventLogger.characterSignup(event);
		
		
	}
	
	/**
	 * Sends whatever currency and points the last successful purchase left, or empty strings if
	 * none has completed.
	 */
	public void income(){
		Map<String,String> event=new HashMap<String,String>();

		event.put("fc", currency);
		event.put("fa", points);
		
		RGEventLogger.income(event);
		
	}
	
	/**
	 * Combines the server and platform id stored earlier with the character details passed in, and
	 * logs them as a resign-active event.
	 */
	public void exit(String ci, String cn, String cl){
		
		Map<String,String> event=new HashMap<String,String>();

		event.put("sid", m_server);
		event.put("pli", m_platformId);
		event.put("ci", ci);
		event.put("cn", cn);
		event.put("cl", cl);
		
		RGEventLogger.willResignActive(event);
		
	}
	
	// appsFlyer
	public void initAppsFlyer(){
				
	}
	
	public void faceBook(){
		
		Log.e("MWActivity", "faceBook");
		
		String app_id = "YOUR_FACEBOOK_APP_ID";
		// Uses the application context captured in onCreate, so calling this before onCreate
		// throws.
		AppEventsLogger.activateApp(ctx,app_id);
		
	}
	
	public void zhuxiao(){
		RaltaDexSDK.getInstance(this).openUserView();
	}

	/**
	 * Each lifecycle override forwards to uiHelper, as the Facebook session tracking requires.
	 */
	public void onPause() {
		super.onPause();
		Log.d("test", "main onPause");
		this.uiHelper.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d("test", "main onDestroy");
		RaltaDexSDK.dispose();
		this.uiHelper.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		this.uiHelper.onResume();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Delivers login and permission results to the active Facebook session, then to uiHelper
		// for share dialog callbacks.
		Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);
		this.uiHelper.onActivityResult(requestCode, responseCode, data);
		Log.e("MWActivity", "faceBook onActivityResult");
	}
	
	//  appsflyer
	public void appsFlyer(){
		
		Log.e("MainActivity", "AppsFlyerLib");
		
		// Key, user id and currency are set before sendTracking, so that the tracking call carries
		// them.
		AppsFlyerLib.setAppsFlyerKey(EnKeyContanst.secretKey);
		AppsFlyerLib.setAppUserId(EnKeyContanst.userid);
		AppsFlyerLib.setCurrencyCode(EnKeyContanst.code);
		AppsFlyerLib.sendTracking(ctx);
		
	}
	
	public void mmSDK(){
		Log.e("MainActivity", "MMSDK");
		// Reports a conversion for the goal id held in EnKeyContanst.
		MMSDK.trackConversion(ctx,EnKeyContanst.MMGoal_ID);
		
	}
	
	public void tapJoy(){
		Log.e("MainActivity", "TapjoyConnect");
		// Connects with the app id and secret key from EnKeyContanst, using the activity itself
		// rather than ctx.
		TapjoyConnect.requestTapjoyConnect(this, EnKeyContanst.tapjoyAppID, EnKeyContanst.tapjoySecretKey);
		
	}

}
