/*
 * Stand-in for the sign-in platform SDK (a sign-in service, not rebuilt): keeps the platform
 * session and ends it on rgLogOut.
 */
package com.meltavex.platform;

import android.app.Activity;

import com.meltavex.platform.utils.RGPlatformEngine;

public class RGPlatform {
	private static RGPlatform instance;

	public static RGPlatform getInstance() {
		if (instance == null) {
			instance = new RGPlatform();
		}
		return instance;
	}

	public void rgLogOut(Activity activity) {
		System.out.println("[platform] log out from " + RGPlatformEngine.userServer);
		RGPlatformEngine.userServer = null;
	}
}
