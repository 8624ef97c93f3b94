/*
 * Stand-in for the Tapjoy ad SDK (no registry serves this static form): prints the connect
 * request and keeps its keys for the tests.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	public static String appId;
	public static String secretKey;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		TapjoyConnect.appId = appId;
		TapjoyConnect.secretKey = secretKey;
		System.out.println("[tapjoy] connect " + context.getPackageName() + " app=" + appId);
	}
}
