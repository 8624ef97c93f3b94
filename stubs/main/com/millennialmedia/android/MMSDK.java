/*
 * Stand-in for the Millennial Media ad SDK (no registry serves it): prints the conversion and
 * keeps its goal for the tests.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
	public static String goalId;

	public static void trackConversion(Context context, String goalId) {
		MMSDK.goalId = goalId;
		System.out.println("[mmsdk] conversion " + goalId + " for " + context.getPackageName());
	}
}
