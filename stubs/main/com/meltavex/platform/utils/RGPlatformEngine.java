/*
 * Stand-in for the sign-in platform SDK (a sign-in service, not rebuilt): its engine state.
 */
package com.meltavex.platform.utils;

public class RGPlatformEngine {
	// the server the platform session is on, as "s" and the game's server id
	public static String userServer;
}
