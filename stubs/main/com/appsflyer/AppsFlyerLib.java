/*
 * Stand-in for the AppsFlyer attribution SDK (no registry serves this static form): prints what
 * it was asked to send and keeps it for the tests.
 */
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
	public static final Map<String, String> sent = new HashMap<String, String>();

	public static void setAppsFlyerKey(String key) {
		sent.put("key", key);
	}

	public static void setAppUserId(String id) {
		sent.put("userId", id);
	}

	public static void setCurrencyCode(String code) {
		sent.put("currency", code);
	}

	public static void sendTracking(Context context) {
		sent.put("package", context.getPackageName());
		System.out.println("[appsflyer] tracking " + sent);
	}
}
