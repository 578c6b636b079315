// Stand-in for the shop's HTTP server: the /mapi actions, the H5 pages and images, on the JDK's HttpServer.
package com.privino.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Serves POST/GET {@code /mapi/<module>?action=<action>} with the {@code {"status","msg","data"}} envelope, the H5 pages
 * under /apph5, /h5 and /web, and images under /img. Start with {@link #start(int)}; {@link #main} takes a port.
 */
public class ShopServer {
	/** One request: merged query and body params, uploaded files, the base URL the client used. */
	public static class Req {
		public final Map<String, String> p = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Store st;
		public String base;

		Req(Store st) {
			this.st = st;
		}

		public String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		public int num(String k, int def) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The signed-in user; 107 when no token is sent, 108 when the token is unknown. */
		public JsonObject user() {
			String t = get("token");
			if (t.isEmpty()) {
				throw new Store.ApiErr(107, "请先登录");
			}
			JsonObject u = st.tokens.get(t);
			if (u == null) {
				throw new Store.ApiErr(108, "登录已失效，请重新登录");
			}
			return u;
		}

		public String uid() {
			return Store.s(user(), "id");
		}

		/** The user when signed in, else null (for replies that only mark "liked"). */
		public String uidOrNull() {
			JsonObject u = st.tokens.get(get("token"));
			return u == null ? null : Store.s(u, "id");
		}
	}

	public interface Action {
		Object run(Req r) throws Exception;
	}

	/** Actions the unsigned stacks (RequestHelper, xUtils) also call; all others need a valid sign. */
	static final Set<String> UNSIGNED = new HashSet<String>(Arrays.asList("addr.add", "addr.update", "brand.info",
			"brand.lst", "comment.add", "coupon.bind", "coupon.lst", "coupon.valid_brands", "friend.update", "like.toggle",
			"member.money", "member.update", "msg.lst", "order.cancel", "order.delete", "order.finish", "order.info",
			"order.lst", "product.filter_params", "product.home_page_products", "product.info", "product.lst",
			"product.search", "product.share", "product.topic_product_lst", "recommend_app.lst", "shop.nearby",
			"common.get_vimage"));

	private final Store store;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Pages pages;
	private HttpServer http;

	public ShopServer() throws Exception {
		this(Store.load(null));
	}

	public ShopServer(Store store) {
		this.store = store;
		pages = new Pages(store);
		new AccountHandlers(store).register(actions);
		new ShopHandlers(store).register(actions);
		new OrderHandlers(store).register(actions);
	}

	public Store getStore() {
		return store;
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the bound port. */
	public synchronized int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newSingleThreadExecutor());
		http.createContext("/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** The SMS code last sent to this phone for this type (login, reg, find, bind); for tests. */
	public String lastVcode(String type, String phone) {
		return store.vcodes.get(type + "|" + phone);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(store);
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			parseForm(ex.getRequestURI().getRawQuery(), r.p);
			Map<String, String> body = new LinkedHashMap<String, String>();
			boolean multipart = readBody(ex, body, r.files);
			r.p.putAll(body);
			if (path.startsWith("/mapi/")) {
				String api = path.substring(6) + "." + r.get("action");
				if (api.equals("common.get_vimage")) {
					send(ex, 200, "image/png", pages.captcha(r));
					return;
				}
				send(ex, 200, "application/json; charset=UTF-8", gson.toJson(call(api, r, body, multipart)).getBytes(
						StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", pages.image(path.substring(5)));
			} else if (path.matches("/(apph5|h5|web)/.+")) {
				send(ex, 200, path.endsWith(".css") ? "text/css" : "text/html; charset=UTF-8", pages.page(path, r).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject call(String api, Req r, Map<String, String> body, boolean multipart) {
		Action a = actions.get(api);
		if (a == null) {
			return Store.o("status", 404, "msg", "未知接口: " + api);
		}
		if (!UNSIGNED.contains(api) || body.containsKey("sign")) {
			if (!sign(body, r.get("action"), multipart).equalsIgnoreCase(r.get("sign"))) {
				return Store.o("status", 100, "msg", "签名错误");
			}
		}
		try {
			Object data = a.run(r);
			JsonObject env = Store.o("status", 0, "msg", "");
			if (data != null) {
				env.add("data", Store.tree(data));
			}
			return env;
		} catch (Store.ApiErr e) {
			return Store.o("status", e.status, "msg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return Store.o("status", 500, "msg", "服务器错误: " + e);
		}
	}

	/** MD5 hex of the sorted non-empty k=v pairs plus key=123456 and action, as ApiClient2 signs. */
	static String sign(Map<String, String> body, String action, boolean multipart) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> e : body.entrySet()) {
			String v = e.getValue();
			// a multipart part carries a null value as the text "null"; the client signed it as absent
			if (!e.getKey().equals("sign") && v != null && !v.isEmpty() && !(multipart && v.equals("null"))) {
				sorted.put(e.getKey(), v);
			}
		}
		sorted.put("key", "123456");
		sorted.put("action", action);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String raw, Map<String, String> out) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				out.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
	}

	/** Reads a form or multipart body into fields and files; returns true for multipart. */
	private static boolean readBody(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files)
			throws IOException {
		byte[] data = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.toLowerCase().contains("multipart/form-data")) {
			parseForm(new String(data, StandardCharsets.UTF_8), fields);
			return false;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		String text = new String(data, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int headEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delim, headEnd);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(data, headEnd + 4, next);
			String name = attr(head, "name");
			if (head.contains("filename=")) {
				files.put(name, value);
			} else if (name != null) {
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
		return true;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** java com.privino.server.ShopServer [port [data-file]]: serves until stopped. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		ShopServer s = new ShopServer(Store.load(args.length > 1 ? args[1] : null));
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop server on http://127.0.0.1:" + port + " (start the app with -Dcake.api.url=http://127.0.0.1:"
				+ port + ")");
	}
}
