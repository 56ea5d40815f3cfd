package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the game's servers (the pay-result query at pay.example and the log/version server
 * at log.example), on 127.0.0.1 and a free port. The code's URLs stay: pointJvmHere sets the JVM's
 * http proxy to it, and it serves each request by its path. Orders are unpaid unless the caller's
 * markPaid says otherwise; a version is offered only once the caller publishes it.
 */
public class GameServerStub {
	private final HttpServer server;
	private final String merchantKey;
	private final Set<String> paidOrders = new HashSet<String>();
	private final Map<String, Integer> queries = new HashMap<String, Integer>();
	private final List<String> uploads = new ArrayList<String>();
	private final Map<String, JSONObject> versions = new HashMap<String, JSONObject>();
	private int versionChecks = 0;

	public GameServerStub(String merchantKey) throws IOException {
		this.merchantKey = merchantKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/PaySdk/api/QueryOrderResult", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				String orderId = form.get("orderId");
				String resultCode = md5(orderId + form.get("bargainorId") + GameServerStub.this.merchantKey)
						.equals(form.get("sign")) ? "0" : "1";
				String status;
				synchronized (GameServerStub.this) {
					queries.put(orderId, queries(orderId) + 1);
					status = paidOrders.contains(orderId) ? "0" : "1";
				}
				answer(exchange, "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result code=\"" + resultCode
						+ "\"/><order id=\"" + orderId + "\" status=\"" + status + "\"/></response>");
			}
		});
		server.createContext("/DK/game/UploadLog", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String content = readForm(exchange).get("content");
				synchronized (GameServerStub.this) {
					uploads.add(content);
				}
				answer(exchange, "0");
			}
		});
		server.createContext("/DK/game/CheckVersion", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				JSONObject offer;
				synchronized (GameServerStub.this) {
					offer = versions.get(form.get("app_name"));
				}
				boolean newer = offer != null
						&& Integer.parseInt(offer.optString("new_version")) > Integer.parseInt(form.get("version"));
				answer(exchange, newer ? offer.toString() : "");
				synchronized (GameServerStub.this) {
					versionChecks++;
				}
			}
		});
		server.start();
	}

	public void pointJvmHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void markPaid(String orderId) {
		paidOrders.add(orderId);
	}

	public synchronized int queries(String orderId) {
		Integer count = queries.get(orderId);
		return count == null ? 0 : count;
	}

	public synchronized int versionChecks() {
		return versionChecks;
	}

	public synchronized List<String> uploads() {
		return new ArrayList<String>(uploads);
	}

	public synchronized void publish(String appName, int version, boolean force, String url, String info)
			throws Exception {
		versions.put(appName, new JSONObject().put("force", force ? 1 : 0).put("download_url", url)
				.put("update_content", info).put("new_version", String.valueOf(version)));
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int idx = pair.indexOf('=');
			if (idx > 0) {
				form.put(pair.substring(0, idx), URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
