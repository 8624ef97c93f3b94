/*
 * Holds SDK-wide configuration: service URLs that useTestUrls swaps for test-server ones, plus
 * access to the app version, SDK level, shared preferences and the SDK files directory. getPrefs
 * and getFilesPath store the given Context but compute their value only once, so the first Context
 * passed decides the cached preferences and path.
 */
package com.raltadex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;

public final class SdkConfig{
	private static String filesDirPath;
	private static Context appContext;
	private static SharedPreferences prefs;
	public static String payChannelUrl = "https://pay.api.sdkhost.example/pay/showPayChannel?platform=mobile";
	public static String gpayUrl = "https://pay.api.sdkhost.example/googlePay/gpay";
	public static String fbLoginUrl = "https://api.sdkhost.example/mp/gameFbLogin";
	
	public static String getVersionName(Context context) {
		String verName = "0";
        try{
	        verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	        // A null or empty versionName gives "0", and so does any exception from the package
	        // lookup.
	        if(verName == null || verName.length() <= 0){
	        	return "0";
	        }
        }catch(Exception e){
        	SdkLog.info("VersionInfo Exception:" + e);
        }
		SdkLog.info("VersionName:" + verName);
		return verName;
	}
	/**
	 * Called by SdkLog.setDebugEnabled(true); the URLs stay switched for the rest of the process,
	 * as no method here restores the production ones.
	 */
	public static void useTestUrls() {
		SdkConfig.payChannelUrl = "https://pay.api.sdkhost-test.example/pay/showPayChannel?platform=mobile";
		SdkConfig.gpayUrl = "https://pay.api.sdkhost-test.example/googlePay/gpay";
		SdkConfig.fbLoginUrl = "https://api.sdkhost-test.example/mp/gameFbLogin";
		SdkLog.info("debug urls set up finished.");
	}
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	public static SharedPreferences getPrefs(Context context) {
		appContext = context;
		if(prefs == null){
			prefs = appContext.getSharedPreferences("renrengamesdk", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	public static String getPlatform(){
		return "android";
	}
	public static String getFilesPath(Context context) {
		appContext = context;
		if(filesDirPath == null){
			// The path ends with a separator, so LocaleManager appends directly, for example
			// ".../raltadex/en_US/lang.properties".
			filesDirPath = appContext.getFilesDir().getAbsolutePath() + File.separator + "raltadex" +File.separator;
		}
		return filesDirPath;
	}
}
