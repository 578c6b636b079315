// Stand-in for the shop server's data store: in-memory state seeded from stubs/shop-data.json.
package com.privino.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The server's state: seed lists plus sessions, codes, carts, orders and uploads. */
public class Store {
	/** Thrown by a handler to answer with a non-zero status. */
	public static class ApiErr extends RuntimeException {
		public final int status;

		public ApiErr(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	public final JsonObject seed;
	public final List<JsonObject> cities, cats, groups, brands, products, shops, users, addrs, couponStore, couponCodes,
			userCoupons, moneyLogs, pointsLogs, redPackets, friends, annTypes, relations, comments, topics, payWays, msgs,
			apps, orders = new ArrayList<JsonObject>(), couponOrders = new ArrayList<JsonObject>();
	public final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	/** "type|phone" -> sms code; device_no -> image code. */
	public final Map<String, String> vcodes = new HashMap<String, String>(), imageCodes = new HashMap<String, String>();
	/** user id -> (spec id -> quantity), in the order added. */
	public final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<String, LinkedHashMap<String, Integer>>();
	public final Set<String> likes = new HashSet<String>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** user id -> own relation tags. */
	public final Map<String, List<String>> customTags = new HashMap<String, List<String>>();
	/** "type|openid-or-token" -> user id, for third-party sign-in. */
	public final Map<String, String> binds = new HashMap<String, String>();
	private int nextId = 1000;

	public Store(JsonObject seed) {
		this.seed = seed;
		cities = list("cities"); cats = list("cats"); groups = list("groups"); brands = list("brands");
		products = list("products"); shops = list("shops"); users = list("users"); addrs = list("addrs");
		couponStore = list("coupon_store"); couponCodes = list("coupon_codes"); userCoupons = list("user_coupons");
		moneyLogs = list("money_logs"); pointsLogs = list("points_logs"); redPackets = list("red_packets");
		friends = list("friends"); annTypes = list("anniversary_types"); relations = list("relations");
		comments = list("comments"); topics = list("topics"); payWays = list("pay_ways"); msgs = list("msgs");
		apps = list("apps"); orders.addAll(list("orders"));
		for (JsonObject l : list("likes")) {
			likes.add(s(l, "user_id") + ":" + s(l, "product_id"));
		}
	}

	/** Loads the seed: the given path, else stubs/shop-data.json under the working directory, else the class path. */
	public static Store load(String path) throws Exception {
		String[] tries = { path, System.getProperty("shop.data"), "stubs/shop-data.json", "../stubs/shop-data.json" };
		for (String p : tries) {
			if (p != null && new File(p).isFile()) {
				return new Store(JsonParser.parseString(new String(Files.readAllBytes(new File(p).toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject());
			}
		}
		InputStream in = Store.class.getResourceAsStream("/shop-data.json");
		if (in == null) {
			throw new IllegalStateException("shop-data.json not found (run from the project root or set -Dshop.data)");
		}
		Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
		try {
			return new Store(JsonParser.parseReader(r).getAsJsonObject());
		} finally {
			r.close();
		}
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (seed.has(key)) {
			for (JsonElement e : seed.getAsJsonArray(key)) {
				out.add(e.isJsonObject() ? e.getAsJsonObject() : o("name", e));
			}
		}
		return out;
	}

	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	// ---- lookups ----
	public static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	public static List<JsonObject> all(List<JsonObject> list, String key, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list) {
			if (s(o, key).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	public JsonObject product(String id) {
		return find(products, "id", id);
	}

	public JsonObject brand(String id) {
		return find(brands, "id", id);
	}

	/** The spec with this id, with "product" set to its product; a product without specs is its own spec. */
	public JsonObject spec(String specId) {
		for (JsonObject p : products) {
			for (JsonElement e : p.getAsJsonArray("specs")) {
				if (s(e.getAsJsonObject(), "id").equals(specId)) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	public JsonObject productOfSpec(String specId) {
		for (JsonObject p : products) {
			for (JsonElement e : p.getAsJsonArray("specs")) {
				if (s(e.getAsJsonObject(), "id").equals(specId)) {
					return p;
				}
			}
		}
		return null;
	}

	public JsonObject storeCoupon(String id) {
		return find(couponStore, "id", id);
	}

	public LinkedHashMap<String, Integer> cart(String uid) {
		LinkedHashMap<String, Integer> c = carts.get(uid);
		if (c == null) {
			c = new LinkedHashMap<String, Integer>();
			carts.put(uid, c);
		}
		return c;
	}

	public int cartTotal(String uid) {
		int n = 0;
		for (int q : cart(uid).values()) {
			n += q;
		}
		return n;
	}

	// ---- views ----
	public static String img(String base, String name) {
		return base + "/img/" + name + "_s.png";
	}

	/** A product as the list and detail parsers read it. */
	public JsonObject productView(JsonObject p, String base, String uid) {
		JsonObject v = p.deepCopy();
		JsonObject b = brand(s(p, "brand_id"));
		JsonObject first = p.getAsJsonArray("specs").get(0).getAsJsonObject();
		v.remove("tag_ids");
		v.addProperty("brand_name", s(b, "name"));
		v.addProperty("image_path", img(base, "p" + s(p, "id")));
		v.addProperty("image_width", 640);
		v.addProperty("image_height", 640);
		v.addProperty("flag_id", "0");
		v.addProperty("flag_path", "");
		v.addProperty("price", s(first, "price"));
		v.addProperty("market_price", s(first, "market_price"));
		int stock = 0;
		for (JsonElement e : p.getAsJsonArray("specs")) {
			JsonObject sp = e.getAsJsonObject();
			sp.addProperty("product_id", s(p, "id"));
			sp.addProperty("can_buy", i(sp, "stock") > 0 ? 1 : 0);
			sp.addProperty("stock_status", i(sp, "stock") > 0 ? "1" : "0");
			stock += i(sp, "stock");
		}
		v.add("specs", p.getAsJsonArray("specs").deepCopy());
		v.addProperty("stock", stock);
		v.addProperty("can_buy", stock > 0 ? 1 : 0);
		v.addProperty("status", "1");
		v.addProperty("deleted", "0");
		v.addProperty("price_status", "0");
		int cc = all(comments, "product_id", s(p, "id")).size();
		v.addProperty("comment_count", cc);
		v.addProperty("liked", uid != null && likes.contains(uid + ":" + s(p, "id")) ? 1 : 0);
		v.addProperty("fav_count", i(p, "like_count"));
		v.addProperty("share_count", 0);
		v.addProperty("updated_at", s(p, "created_at"));
		v.addProperty("published_at", s(p, "created_at"));
		v.addProperty("can_ship", s(b, "can_ship"));
		v.addProperty("can_take", s(b, "can_take"));
		v.addProperty("can_delivery", s(b, "can_ship"));
		v.addProperty("ship_info", s(b, "ship_rule"));
		v.addProperty("distribution_rule_id", s(b, "id"));
		v.addProperty("exchange_coupon_ids", "");
		v.addProperty("pay_way", "");
		JsonArray tags = new JsonArray();
		for (String t : s(p, "tag_ids").split(",")) {
			JsonObject tag = tag(t);
			if (tag != null) {
				tags.add(o("id", s(tag, "id"), "name", s(tag, "name"), "code", s(tag, "code")));
			}
		}
		v.add("product_tags", tags);
		v.add("flag", o("id", "0", "product_flag", "", "image_path", "", "list_flag", "", "small_image_path", ""));
		return v;
	}

	public JsonObject tag(String id) {
		for (JsonObject g : groups) {
			for (JsonElement e : g.getAsJsonArray("tags")) {
				if (s(e.getAsJsonObject(), "id").equals(id)) {
					JsonObject t = e.getAsJsonObject();
					t.addProperty("group_id", s(g, "id"));
					return t;
				}
			}
		}
		return null;
	}

	/** A brand with its image and the delivery rule the cart groups by. */
	public JsonObject brandView(JsonObject b, String base) {
		JsonObject v = b.deepCopy();
		v.remove("charges");
		v.addProperty("image_id", s(b, "id"));
		v.addProperty("image_path", img(base, "b" + s(b, "id")));
		v.addProperty("rec_image_path", img(base, "b" + s(b, "id")));
		v.addProperty("shipping_amount", s(b, "ship_amount"));
		return v;
	}

	public static JsonObject rule(JsonObject b) {
		return o("rule_id", s(b, "id"), "rule_name", s(b, "name"), "cart_title", s(b, "name"), "can_take",
				i(b, "can_take"), "can_ship", i(b, "can_ship"), "can_express", i(b, "can_same"), "rule_msg",
				s(b, "ship_rule"));
	}

	/** A user coupon joined with its store coupon, as CouponData and MemberData read it. */
	public JsonObject couponView(JsonObject uc, String base) {
		JsonObject c = storeCoupon(s(uc, "coupon_id"));
		JsonObject v = uc.deepCopy();
		v.addProperty("coupon_name", s(c, "name"));
		v.addProperty("image_path", img(base, "c" + s(c, "id")));
		v.addProperty("amount", s(c, "amount"));
		v.addProperty("market_price", s(c, "market_price"));
		v.addProperty("price", s(c, "price"));
		v.addProperty("type", s(c, "type"));
		v.addProperty("brand_id", s(c, "brand_id"));
		v.addProperty("min_order_amount", s(c, "min_order_amount"));
		boolean expired = s(uc, "valid_to").compareTo(today()) < 0;
		v.addProperty("is_expired", expired ? 1 : 0);
		v.addProperty("rule", s(c, "description"));
		v.addProperty("msg", s(c, "description"));
		return v;
	}

	// ---- JSON and value helpers ----
	public static String s(JsonObject o, String k) {
		if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
			return "";
		}
		JsonElement e = o.get(k);
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int i(JsonObject o, String k) {
		try {
			return (int) Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double d(JsonObject o, String k) {
		return num(s(o, k));
	}

	public static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String money(double v) {
		return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0);
	}

	public static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			j.add((String) kv[k], tree(kv[k + 1]));
		}
		return j;
	}

	public static JsonElement tree(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) {
				a.add(tree(x));
			}
			return a;
		}
		if (v instanceof Map) {
			return new Gson().toJsonTree(v);
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** A page of a list: items from (page-1)*size. */
	public static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}
}
