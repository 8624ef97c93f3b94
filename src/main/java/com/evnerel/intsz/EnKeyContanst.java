package com.evnerel.intsz;

/**
 * The app's keys for the attribution and ad SDKs. Placeholders until the real keys are filled in.
 */
public class EnKeyContanst {
	public static final String secretKey = "YOUR_APPSFLYER_KEY";
	public static final String userid = "YOUR_APPSFLYER_USER_ID";
	// currency code of the reported revenue
	public static final String code = "USD";
	public static final String MMGoal_ID = "YOUR_MM_GOAL_ID";
	public static final String tapjoyAppID = "YOUR_TAPJOY_APP_ID";
	public static final String tapjoySecretKey = "YOUR_TAPJOY_SECRET_KEY";
}
