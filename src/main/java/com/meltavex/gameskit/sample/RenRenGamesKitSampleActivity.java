/*
 * Demonstrates the RenRen games kit HTTP service from one screen. On creation it registers itself
 * as the shared service's network callback and reports an activation event. It then wires three
 * buttons: one reads device and app parameters from RenRenGamesKitUtil and shows them, one sets
 * the service's global parameters and opens RenRenGamesKitTestActivity, and one reports a login
 * event. Request outcomes come back through onSuccess and onFailure, which write to the same text
 * view as the parameter dump. Window focus changes are passed to the application's
 * setActivityState.
 */
package com.meltavex.gameskit.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnerel.intsz.R;
import com.meltavex.gameskit.renren.RenRenGamesKitHttpRequestItem;
import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.meltavex.gameskit.renren.RenRenGamesKitNetworkCallback;
import com.meltavex.gameskit.renren.RenRenGamesKitUtil;

public class RenRenGamesKitSampleActivity extends Activity implements RenRenGamesKitNetworkCallback {
	private static final String TAG = "RenRenGamesKitSample";
	/**
	 * Both fields are static, so they are shared by every instance of this screen and reassigned
	 * on each onCreate.
	 */
	private static RenRenGamesKitSampleApplication sharedApplication;
	private static RenRenGamesKitHttpService httpService = null;
	private TextView theTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_facebook_friendpickerfragment);
		Log.i(TAG, "onCreate");
		theTextView = (TextView) findViewById(R.id.com_facebook_picker_list_view);

		//获取application对象，用于设置活跃状态
		sharedApplication = (RenRenGamesKitSampleApplication) getApplication();
		//获取单例引用
		httpService = RenRenGamesKitHttpService.getSharedInstance(this);
		// Registered before reportActivateEvent so that the outcome of this first request is
		// delivered to this activity.
		httpService.setNetworkCallback(this);
		httpService.reportActivateEvent("testgameid", "0000000000", "testdomain", "com.renre.testappid", "1.0");
		
		//获取系统和应用相关参数
		Button getParamButton = (Button) findViewById(R.id.small);
		getParamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String connecttype = RenRenGamesKitUtil.getConnectInfo(RenRenGamesKitSampleActivity.this);
				String detaildevicetype = RenRenGamesKitUtil.getDetailDeviceType();
				String jailbroken = RenRenGamesKitUtil.isJailBroken();
				String appid = RenRenGamesKitUtil.getAppID(RenRenGamesKitSampleActivity.this);
				String appversion = RenRenGamesKitUtil.getAppVersion(RenRenGamesKitSampleActivity.this);
				String devicetype = RenRenGamesKitUtil.getDeviceType();
				String deviceversion = RenRenGamesKitUtil.getDeviceVersion();
				String uuid = RenRenGamesKitUtil.getUUID(RenRenGamesKitSampleActivity.this);
				String uuid2 = RenRenGamesKitUtil.getUUID2(RenRenGamesKitSampleActivity.this);
				String imei = RenRenGamesKitUtil.getIMEI(RenRenGamesKitSampleActivity.this);
				String mac = RenRenGamesKitUtil.getMac(RenRenGamesKitSampleActivity.this);
				String apptype = RenRenGamesKitUtil.getAppType();
				String sdkversion = RenRenGamesKitUtil.getSDKVersion();
				String fvalue = RenRenGamesKitUtil.getF(RenRenGamesKitSampleActivity.this);
				String domain = RenRenGamesKitUtil.getDomain(RenRenGamesKitSampleActivity.this);
				String gameid = RenRenGamesKitUtil.getGameID(RenRenGamesKitSampleActivity.this);

				// Builds one "key:value" line per parameter, joined by newlines with no trailing
				// newline. A null value from the util prints as "null", for example "imei:null".
				String finalValue = "connecttype:" + connecttype + "\n"
									+ "detaildevicetype:" + detaildevicetype + "\n"
									+ "jailbroken:" + jailbroken + "\n"
									+ "appid:" + appid + "\n"
									+ "appversion:" + appversion + "\n"
									+ "devicetype:" + devicetype + "\n"
									+ "deviceversion:" + deviceversion + "\n"
									+ "uuid:" + uuid + "\n"
									+ "uuid2:" + uuid2 + "\n"
									+ "imei:" + imei + "\n"
									+ "mac:" + mac + "\n"
									+ "apptype:" + apptype + "\n"
									+ "sdkversion:" + sdkversion + "\n"
									+ "fvalue:" + fvalue + "\n"
									+ "domain:" + domain + "\n"
									+ "gameid:" + gameid;
				
				Log.i(TAG, finalValue);
				theTextView.setText(finalValue);
			}
		});

		//设置准备跳转所需的全局参数
		Button setParamButton = (Button) findViewById(R.id.normal);
		setParamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These setters work on the shared service instance, so the values stay in place
				// after RenRenGamesKitTestActivity opens and for later reports.
				httpService.setAppID("com.meltavex.testappid");
				httpService.setDomain("testdomain");
				httpService.setF("0000000000");
				httpService.setGameID("testgameid");
				httpService.setPlatformID("testplatformid");
				httpService.setRoleID("testroleid");
				httpService.setUserID("testuserid");
				httpService.setVersionID("1.0");
				
				
				Intent intent = new Intent(RenRenGamesKitSampleActivity.this, RenRenGamesKitTestActivity.class);
				startActivity(intent);

			}
		});
		
		Button loginButton = (Button) findViewById(R.id.large);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outcome arrives asynchronously through onSuccess or onFailure, not as a
				// return value.
				httpService.reportLoginEvent("testuserid", "testroleid", "testgameid", "testplatformid");
			}
		});
		
	}

	

	/**httpService有关的
	 * 
	 */
	@Override
	public void onSuccess(RenRenGamesKitHttpRequestItem request) {
		
		// Produces text such as "onSuccess with type:<type> msg:<msg>" followed by the request URL
		// on a second line, and replaces whatever the text view showed before.
		String resultString = "onSuccess with type:" + request.getTheType() + " msg:" + request.getSuccessMsg() + "\n"
				+ request.getTheURL();
		Log.i(TAG, resultString);
		theTextView.setText(resultString);
	}

	@Override
	public void onFailure(RenRenGamesKitHttpRequestItem request) {
		
		// Assumes the failed request carries a non-null error; its stack trace goes to standard
		// error before the summary is logged.
		request.getFailError().printStackTrace();
		String resultString = "onFailure with type:" + request.getTheType() + "\n" + request.getTheURL();
		Log.w(TAG, resultString);
		theTextView.setText(resultString);
	}

	// Results of requests still under way are dropped once this screen is destroyed.
	@Override
	public boolean isValid() {
		return !isDestroyed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Clears the callback on the shared service so it no longer holds or calls this destroyed
		// screen. This works together with isValid for requests that are still in flight.
		httpService.setNetworkCallback(null);
	}



	/**application有关的
	 * 
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged:" + hasFocus);
		// Passes true when this window gains focus and false when it loses it.
		sharedApplication.setActivityState(hasFocus);
	}
	
	
}
