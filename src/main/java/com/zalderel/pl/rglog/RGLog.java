package com.zalderel.pl.rglog;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The event log: every event is stored through MIStorage first, then sent to the collector and
 * removed once the collector took it. What the collector did not take is sent again at the next
 * initWithAppKey.
 */
public class RGLog {
	// the collector that takes the events as JSON by HTTP POST
	public static String collectorUrl = "https://log.sdkhost.example/rglog/event";

	private static String appKey;
	private static int flag;
	// one sender thread, so events leave in the order they were logged
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static void initWithAppKey(Context context, String key, int number) {
		appKey = key;
		flag = number;
		MIStorage storage = MIStorage.sharedManager();
		storage.setContext(context);
		storage.read();
		Map pending = (Map) storage.storage.get("objects");
		if (pending != null) {
			for (Object k : pending.keySet()) {
				send((String) k);
			}
		}
	}

	public static void customEvent(String eventId, Map evt) {
		HashMap event = new HashMap();
		event.put("id", eventId);
		event.put("appKey", appKey);
		event.put("flag", flag);
		event.put("data", new HashMap(evt));
		String key = UUID.randomUUID().toString();
		MIStorage.sharedManager().cache(key, event);
		send(key);
	}

	public static Map deviceInfo() {
		Map info = new HashMap();
		info.put("os", "Android");
		info.put("osv", Build.VERSION.RELEASE);
		info.put("model", Build.MODEL);
		info.put("maker", Build.MANUFACTURER);
		info.put("lang", Locale.getDefault().toString());
		return info;
	}

	private static void send(final String key) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				MIStorage storage = MIStorage.sharedManager();
				Object event = storage.cachedObject(key);
				if (event == null) {
					return;
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(collectorUrl).openConnection();
					connection.setConnectTimeout(30000);
					connection.setReadTimeout(30000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(new JSONObject((Map) event).toString().getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					connection.disconnect();
					if (code / 100 == 2) {
						storage.decache(key);
					}
				} catch (Exception e) {
					Log.d("RGLog debug info: ", "event kept for the next try: " + e);
				}
			}
		});
	}
}
