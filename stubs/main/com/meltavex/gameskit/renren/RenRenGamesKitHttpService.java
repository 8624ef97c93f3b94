/*
 * Stand-in for the GamesKit report library (not in this source, served by no registry): the
 * shared service that sends activation and login reports by HTTP POST to reportUrl and keeps the
 * global fields that RenRenGamesKitUtil reads back.
 */
package com.meltavex.gameskit.renren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RenRenGamesKitHttpService {
	// the report endpoint; the report type is added as its last path part
	public static String reportUrl = "https://gameskit.sdkhost.example/report";

	private static RenRenGamesKitHttpService sharedInstance;
	private final Context context;
	private RenRenGamesKitNetworkCallback networkCallback;

	private RenRenGamesKitHttpService(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RenRenGamesKitHttpService getSharedInstance(Context context) {
		if (sharedInstance == null || sharedInstance.context != context.getApplicationContext()) {
			sharedInstance = new RenRenGamesKitHttpService(context);
		}
		return sharedInstance;
	}

	static SharedPreferences fields(Context context) {
		return context.getSharedPreferences("renrengameskit", Context.MODE_PRIVATE);
	}

	public void setNetworkCallback(RenRenGamesKitNetworkCallback callback) {
		networkCallback = callback;
	}

	private void store(String key, String value) {
		fields(context).edit().putString(key, value).commit();
	}

	public void setAppID(String value) {
		store("appid", value);
	}

	public void setDomain(String value) {
		store("domain", value);
	}

	public void setF(String value) {
		store("f", value);
	}

	public void setGameID(String value) {
		store("gameid", value);
	}

	public void setPlatformID(String value) {
		store("platformid", value);
	}

	public void setRoleID(String value) {
		store("roleid", value);
	}

	public void setUserID(String value) {
		store("userid", value);
	}

	public void setVersionID(String value) {
		store("versionid", value);
	}

	public void reportActivateEvent(String gameId, String f, String domain, String appId, String version) {
		report("activate", "gameid", gameId, "f", f, "domain", domain, "appid", appId, "version", version,
				"uuid", RenRenGamesKitUtil.getUUID(context), "devicetype", RenRenGamesKitUtil.getDeviceType());
	}

	public void reportLoginEvent(String userId, String roleId, String gameId, String platformId) {
		report("login", "userid", userId, "roleid", roleId, "gameid", gameId, "platformid", platformId,
				"uuid", RenRenGamesKitUtil.getUUID(context));
	}

	private void report(final String type, final String... pairs) {
		final RenRenGamesKitHttpRequestItem item = new RenRenGamesKitHttpRequestItem(type, reportUrl + "/" + type);
		final RenRenGamesKitNetworkCallback callback = networkCallback;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success;
				try {
					StringBuilder body = new StringBuilder();
					for (int i = 0; i < pairs.length; i += 2) {
						body.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
								.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(item.getTheURL()).openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					if (code / 100 != 2) {
						throw new java.io.IOException("HTTP " + code);
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream answer = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					for (int n; (n = in.read(buffer)) > 0;) {
						answer.write(buffer, 0, n);
					}
					in.close();
					connection.disconnect();
					item.succeeded(answer.toString("UTF-8"));
					success = true;
				} catch (Exception e) {
					item.failed(e);
					success = false;
				}
				final boolean succeeded = success;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null || !callback.isValid()) {
							return;
						}
						if (succeeded) {
							callback.onSuccess(item);
						} else {
							callback.onFailure(item);
						}
					}
				});
			}
		}).start();
	}
}
