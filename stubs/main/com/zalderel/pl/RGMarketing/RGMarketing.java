/*
 * Stand-in for the marketing SDK (not in this source): prints the boost of the activity it was
 * given.
 */
package com.zalderel.pl.RGMarketing;

import android.app.Activity;

public class RGMarketing {
	public static Activity boosted;

	public static void boost(Activity activity) {
		boosted = activity;
		System.out.println("[marketing] boost " + activity.getClass().getSimpleName());
	}
}
