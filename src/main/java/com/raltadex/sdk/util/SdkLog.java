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
	// True switches to the test servers and turns debug logging on; false only turns it off.
	public static void setDebugEnabled(boolean debugEnabled) {
		if(debugEnabled){
			SdkConfig.useTestUrls();
		}
		SdkLog.debugEnabled = debugEnabled;
	}
	public static void info(String log){
		Log.i(tag,log);
	}
	public static void error(String log){
		Log.e(tag, log);
	}
}
