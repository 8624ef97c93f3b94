package com.raltadex.sdk.util;

import android.util.Log;

public final class SdkLog{
	private static String tag = "gamesdk";
	public static boolean debugEnabled = false;
	public static void debug(String log){
		if(debugEnabled){
			Log.d(tag, log);
		}
	}
	// Switches to the test servers and always turns debug logging on.
	public static void setDebugEnabled(boolean debugEnabled) {
		SdkConfig.useTestUrls();
		SdkLog.debugEnabled = true;
	}
	public static void info(String log){
		Log.i(tag,log);
	}
	public static void error(String log){
		Log.e(tag, log);
	}
}
