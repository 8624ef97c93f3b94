/*
 * Stand-in for the GamesKit report library (not in this source, served by no registry): the
 * device and app facts that Android gives, and the global fields stored on the shared service.
 */
package com.meltavex.gameskit.renren;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

public class RenRenGamesKitUtil {
	public static String getConnectInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getDetailDeviceType() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String isJailBroken() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
	}

	public static String getAppID(Context context) {
		return RenRenGamesKitHttpService.fields(context).getString("appid", context.getPackageName());
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	// made once and kept, so it stays the same for this installation
	public static String getUUID(Context context) {
		SharedPreferences fields = RenRenGamesKitHttpService.fields(context);
		String uuid = fields.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			fields.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static String getUUID2(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getAppType() {
		return "android";
	}

	public static String getSDKVersion() {
		return "1.0";
	}

	public static String getF(Context context) {
		return RenRenGamesKitHttpService.fields(context).getString("f", "");
	}

	public static String getDomain(Context context) {
		return RenRenGamesKitHttpService.fields(context).getString("domain", "");
	}

	public static String getGameID(Context context) {
		return RenRenGamesKitHttpService.fields(context).getString("gameid", "");
	}
}
