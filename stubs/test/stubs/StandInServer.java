/*
 * Stand-in for the project's servers (not reachable here): one small HTTP server on 127.0.0.1
 * that plays the platform's Facebook sign-in, pay-channel page and purchase verification, the
 * event collector and the GamesKit report endpoints. start() points the code's URL settings at
 * it. Every answer is computed from what was sent; everything received is printed and kept.
 */
package stubs;

import com.meltavex.gameskit.renren.RenRenGamesKitHttpService;
import com.raltadex.sdk.util.SdkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalderel.pl.rglog.RGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StandInServer {
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	// while false the collector refuses events (503), as when it is down
	public volatile boolean collectorUp = true;
	private final Set<String> grantedOrders = Collections.synchronizedSet(new HashSet<String>());
	private final HttpServer server;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		String base = "http://127.0.0.1:" + s.server.getAddress().getPort();
		SdkConfig.fbLoginUrl = base + "/mp/gameFbLogin";
		SdkConfig.payChannelUrl = base + "/pay/showPayChannel?platform=mobile";
		SdkConfig.gpayUrl = base + "/googlePay/gpay";
		RGLog.collectorUrl = base + "/rglog/event";
		RenRenGamesKitHttpService.reportUrl = base + "/report";
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	/** What the server received at a path, in order. */
	public List<String> at(String path) {
		List<String> found = new ArrayList<String>();
		synchronized (received) {
			for (String line : received) {
				if (line.startsWith(path + " ")) {
					found.add(line.substring(path.length() + 1));
				}
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		String body = bytes.toString("UTF-8");
		String line = path + " " + (body.isEmpty() && query != null ? query : body);
		System.out.println("[server] " + line);
		received.add(line);
		Map<String, String> form = parse(body.isEmpty() ? query : body);
		int status = 200;
		String type = "application/json";
		String answer;
		try {
			if (path.equals("/mp/gameFbLogin")) {
				answer = facebookLogin(form);
			} else if (path.equals("/pay/showPayChannel")) {
				type = "text/html";
				answer = payPage(form);
			} else if (path.equals("/googlePay/gpay")) {
				answer = verify(form);
			} else if (path.equals("/rglog/event")) {
				status = collectorUp ? 200 : 503;
				answer = "{\"taken\":" + collectorUp + "}";
			} else if (path.equals("/report/activate") || path.equals("/report/login")) {
				answer = "reported " + path.substring(8) + " of " + form.get("gameid");
			} else {
				status = 404;
				answer = "unknown: " + path;
			}
		} catch (Exception e) {
			status = 400;
			answer = e.toString();
		}
		byte[] out = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static String digest(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	// the platform account of a Facebook token: the same token always gives the same account
	private static String facebookLogin(Map<String, String> form) throws Exception {
		String token = form.get("accessToken");
		JSONObject answer = new JSONObject();
		if (token == null || token.isEmpty()) {
			return answer.put("result", "fail").put("message", "no access token").toString();
		}
		String account = digest(token);
		return answer.put("result", "success").put("uid", String.valueOf(Long.parseLong(account.substring(0, 8), 16)))
				.put("uname", "fb_" + account.substring(8, 14))
				.put("tvalue", digest(form.get("gameCode") + ":" + token)).toString();
	}

	private static String payPage(Map<String, String> query) {
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body><h2>" + query.get("gameName") + "</h2>");
		page.append("<p>").append(query.get("roleName")).append(" (uid ").append(query.get("uid")).append(") on server ")
				.append(query.get("serverId")).append("</p>");
		for (int points : new int[] { 100, 500 }) {
			page.append("<button onclick=\"AndroidInterface.startGooglePlayPurchase('").append(query.get("gameCode"))
					.append(".gold").append(points).append("')\">").append(points).append(" gold</button>");
		}
		return page.append("</body></html>").toString();
	}

	// status 1 grants a new order, 2 answers an order it granted before
	private String verify(Map<String, String> form) throws Exception {
		JSONObject purchase = new JSONObject(form.get("jsonData"));
		String orderId = purchase.getString("orderId");
		String sku = purchase.getString("productId");
		int status = grantedOrders.add(orderId) ? 1 : 2;
		String item = new JSONObject().put("currency", "USD").put("points", sku.replaceAll("\\D", "")).toString();
		return new JSONObject().put("status", status).put("orderId", orderId).put("itemName", item).toString();
	}
}
