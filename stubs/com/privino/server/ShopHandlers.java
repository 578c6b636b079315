// Stand-in for the shop server's catalogue actions: product.*, brand.*, comment.lst, like.*, topic.info, shop.nearby, msg, apps, coupon store.
package com.privino.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privino.server.ShopServer.Req;
import com.privino.server.Store.ApiErr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.privino.server.Store.all;
import static com.privino.server.Store.d;
import static com.privino.server.Store.find;
import static com.privino.server.Store.i;
import static com.privino.server.Store.o;
import static com.privino.server.Store.s;

class ShopHandlers {
	private final Store st;

	ShopHandlers(Store st) {
		this.st = st;
	}

	void register(Map<String, ShopServer.Action> m) {
		m.put("product.sweet_cake", r -> list(r, filter(r, r.get("cat_id"), r.get("brand_id"), r.get("tag_ids"), r.get(
				"keyword"), null), 10));
		m.put("product.lst", r -> list(r, filter(r, r.get("cat_id"), r.get("brand_id"), "", "", r.get("cake_type")), 10));
		m.put("product.search", r -> list(r, filter(r, "", r.get("brand_id"), r.get("tag_ids"), r.get("keyword"), null),
				10));
		m.put("product.home_page_products", r -> list(r, sorted(new ArrayList<JsonObject>(st.products), "recommend",
				false), 10));
		m.put("product.dessert_home", r -> list(r, sorted(filter(r, r.get("cat_id"), "", "", "", null), "recommend",
				false), 10));
		m.put("product.topic_product_lst", r -> {
			JsonObject t = topic(r.get("topic_id"));
			List<JsonObject> ps = new ArrayList<JsonObject>();
			for (String id : s(t, "product_ids").split(",")) {
				ps.add(st.product(id));
			}
			return list(r, ps, 10);
		});
		m.put("product.bread_lst", this::breadList);
		m.put("product.recommend", this::recommend);
		m.put("product.filter_params", this::filterParams);
		m.put("product.keywords_lst", this::keywords);
		m.put("product.info", this::info);
		m.put("product.share", r -> {
			JsonObject p = product(r.get("id"));
			return o("title", s(p, "title"), "content", s(p, "description"), "timeline_content", s(p, "title") + " "
					+ s(p, "description"), "target_url", r.base + "/apph5/page/product?id=" + s(p, "id"), "img_url",
					Store.img(r.base, "p" + s(p, "id")), "channel", "weixin,weixin_friend,weibo,sms,copy", "type", r.get(
							"type"));
		});
		m.put("brand.lst", this::brandList);
		m.put("brand.info", r -> {
			JsonObject b = st.brand(r.get("id").isEmpty() ? r.get("brand_id") : r.get("id"));
			if (b == null) {
				throw new ApiErr(1, "品牌不存在");
			}
			return o("brand", st.brandView(b, r.base));
		});
		m.put("comment.lst", this::comments);
		m.put("like.toggle", r -> {
			String key = r.uid() + ":" + product(r.get("product_id")).get("id").getAsString();
			boolean liked = !st.likes.remove(key) && st.likes.add(key);
			return o("liked", liked ? 1 : 0, "product_id", r.get("product_id"));
		});
		m.put("like.batch_like", r -> {
			String uid = r.uid();
			List<String> ids = new ArrayList<String>();
			for (String id : r.get("product_ids").split(",")) {
				if (st.product(id.trim()) != null) {
					st.likes.add(uid + ":" + id.trim());
					ids.add(id.trim());
				}
			}
			if (ids.isEmpty()) {
				throw new ApiErr(1, "请选择商品");
			}
			return o("product_ids", String.join(",", ids));
		});
		m.put("like.lst", r -> {
			String uid = r.uid();
			List<JsonObject> ps = new ArrayList<JsonObject>();
			if (!r.get("type").equals("2")) {
				for (JsonObject p : st.products) {
					if (st.likes.contains(uid + ":" + s(p, "id"))) {
						ps.add(p);
					}
				}
			}
			return list(r, ps, 10);
		});
		m.put("topic.info", r -> {
			JsonObject t = topic(r.get("id"));
			return o("id", s(t, "id"), "title", s(t, "title"), "description", s(t, "description"), "image_id", s(t,
					"id"), "image_width", 640, "image_height", 320, "image_path", Store.img(r.base, "t" + s(t, "id")),
					"head_image_width", 640, "head_image_height", 320, "head_image_path", Store.img(r.base, "th" + s(t,
							"id")), "sort_num", s(t, "sort_num"), "status", s(t, "status"));
		});
		m.put("shop.nearby", this::shopNearby);
		m.put("msg.lst", r -> {
			String uid = r.uid();
			List<JsonObject> ms = new ArrayList<JsonObject>();
			for (JsonObject x : st.msgs) {
				if (s(x, "user_id").equals("0") || s(x, "user_id").equals(uid)) {
					ms.add(0, x);
				}
			}
			int page = r.num("page", 1);
			return o("has_next", page * 10 < ms.size(), "msgs", Store.page(ms, page, 10));
		});
		m.put("recommend_app.lst", r -> {
			List<JsonObject> apps = new ArrayList<JsonObject>();
			for (JsonObject a : st.apps) {
				JsonObject v = a.deepCopy();
				v.addProperty("image_path", Store.img(r.base, "app" + s(a, "id")));
				apps.add(v);
			}
			return o("apps", apps);
		});
		m.put("coupon.lst", r -> {
			String type = r.get("type").isEmpty() ? "0" : r.get("type");
			List<JsonObject> cs = new ArrayList<JsonObject>();
			for (JsonObject c : st.couponStore) {
				if (s(c, "type").equals(type) && (r.get("brand_id").isEmpty() || s(c, "brand_id").equals(r.get(
						"brand_id")))) {
					JsonObject v = c.deepCopy();
					v.addProperty("image_path", Store.img(r.base, "c" + s(c, "id")));
					cs.add(v);
				}
			}
			return o("coupons", cs);
		});
		m.put("coupon.valid_brands", r -> {
			Set<String> ids = new LinkedHashSet<String>();
			for (JsonObject c : st.couponStore) {
				if (s(c, "store_type").equals("1")) {
					ids.add(s(c, "brand_id"));
				}
			}
			List<JsonObject> bs = new ArrayList<JsonObject>();
			for (String id : ids) {
				JsonObject b = st.brand(id);
				bs.add(o("id", id, "name", s(b, "name"), "image_path", Store.img(r.base, "b" + id)));
			}
			return o("brands", bs);
		});
	}

	private JsonObject product(String id) {
		JsonObject p = st.product(id);
		if (p == null) {
			throw new ApiErr(1, "商品不存在");
		}
		return p;
	}

	private JsonObject topic(String id) {
		JsonObject t = find(st.topics, "id", id);
		if (t == null) {
			throw new ApiErr(1, "专题不存在");
		}
		return t;
	}

	static double price(JsonObject p) {
		return d(p.getAsJsonArray("specs").get(0).getAsJsonObject(), "price");
	}

	/** Products of a category (""/"0" = all), brand, tags (all must match; price tags by price range), keyword, type. */
	private List<JsonObject> filter(Req r, String cat, String brand, String tagIds, String keyword, String cakeType) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<String> tags = new ArrayList<String>(Arrays.asList(tagIds.split(",")));
		if (!r.get("search_tag").isEmpty()) {
			JsonObject t = st.tag(r.get("search_tag"));
			tags.add(t != null ? r.get("search_tag") : "");
			if (t == null) {
				keyword = r.get("search_tag");
			}
		}
		for (JsonObject p : st.products) {
			boolean ok = (cat.isEmpty() || cat.equals("0") || s(p, "cat_id").equals(cat))
					&& (brand.isEmpty() || brand.equals("0") || Arrays.asList(brand.split(",")).contains(s(p, "brand_id")))
					&& (cakeType == null || cakeType.isEmpty() || s(p, "cake_type").equals(cakeType));
			for (String t : tags) {
				JsonObject tag = t.trim().isEmpty() ? null : st.tag(t.trim());
				if (tag != null && tag.has("min")) {
					ok &= price(p) >= d(tag, "min") && price(p) < d(tag, "max");
				} else if (tag != null) {
					ok &= Arrays.asList(s(p, "tag_ids").split(",")).contains(t.trim());
				}
			}
			if (ok && !keyword.isEmpty()) {
				String hay = r.get("search_type").equals("brand") ? s(st.brand(s(p, "brand_id")), "name")
						: s(p, "title") + s(p, "description") + s(p, "cake_type") + s(st.brand(s(p, "brand_id")), "name");
				ok = hay.toLowerCase().contains(keyword.toLowerCase());
			}
			if (ok) {
				out.add(p);
			}
		}
		String sort = r.get("sort");
		return sort.isEmpty() ? out : sorted(out, sort, r.get("flag").equals("2"));
	}

	private static List<JsonObject> sorted(List<JsonObject> list, final String sort, final boolean asc) {
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				double x = sort.equals("price") ? price(a) : sort.contains("score") ? d(a, "avg_score") : d(a, sort);
				double y = sort.equals("price") ? price(b) : sort.contains("score") ? d(b, "avg_score") : d(b, sort);
				return asc ? Double.compare(x, y) : Double.compare(y, x);
			}
		});
		return list;
	}

	/** The cakeListData reply: one page of products plus totals. */
	private JsonObject list(Req r, List<JsonObject> all, int defSize) {
		int size = r.num("page_size", defSize), page = r.num("page", 1);
		String uid = r.uidOrNull();
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject p : Store.page(all, page, size)) {
			views.add(st.productView(p, r.base, uid));
		}
		return o("title", "", "total", all.size(), "total_page", (all.size() + size - 1) / size, "has_next", page * size
				< all.size(), "status", 0, "products", views, "topics", new ArrayList<Object>());
	}

	private Object breadList(Req r) {
		List<JsonObject> ps = filter(r, r.get("cat_id").isEmpty() ? "2" : r.get("cat_id"), r.get("brand_id"), "", "", null);
		Map<String, JsonObject> tags = new LinkedHashMap<String, JsonObject>();
		List<JsonObject> views = new ArrayList<JsonObject>();
		for (JsonObject p : ps) {
			JsonObject v = st.productView(p, r.base, r.uidOrNull());
			for (JsonElement t : v.getAsJsonArray("product_tags")) {
				tags.put(s(t.getAsJsonObject(), "id"), t.getAsJsonObject());
			}
			views.add(v);
		}
		return o("tags", new ArrayList<JsonObject>(tags.values()), "products", views);
	}

	private List<JsonObject> related(JsonObject p, String base) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject q : st.products) {
			if (q == p) {
				continue;
			}
			boolean shared = s(q, "brand_id").equals(s(p, "brand_id"));
			for (String t : s(q, "tag_ids").split(",")) {
				shared |= Arrays.asList(s(p, "tag_ids").split(",")).contains(t);
			}
			if (shared) {
				JsonObject b = st.brand(s(q, "brand_id"));
				out.add(o("id", s(q, "id"), "title", s(q, "title"), "price", String.format("%.2f", price(q)),
						"market_price", s(q.getAsJsonArray("specs").get(0).getAsJsonObject(), "market_price"), "image_path",
						Store.img(base, "p" + s(q, "id")), "image_width", 640, "image_height", 640, "brand_id", s(q,
								"brand_id"), "brand_name", s(b, "name")));
			}
		}
		return out.size() > 6 ? out.subList(0, 6) : out;
	}

	private Object recommend(Req r) {
		return o("recommend", related(product(r.get("id")), r.base));
	}

	private Object filterParams(Req r) {
		List<JsonObject> brands = new ArrayList<JsonObject>();
		for (JsonObject b : st.brands) {
			brands.add(o("id", s(b, "id"), "name", s(b, "name"), "first_letter", s(b, "first_letter"), "hot", s(b, "hot"),
					"sort_num", i(b, "sort_num"), "cat_id", s(b, "cat_id"), "image_path", Store.img(r.base, "b" + s(b,
							"id"))));
		}
		List<JsonObject> groups = new ArrayList<JsonObject>();
		for (JsonObject g : st.groups) {
			List<JsonObject> tags = new ArrayList<JsonObject>();
			for (JsonElement e : g.getAsJsonArray("tags")) {
				JsonObject t = e.getAsJsonObject();
				tags.add(o("id", s(t, "id"), "name", s(t, "name"), "cat_id", s(g, "cat_id"), "group_id", s(g, "id")));
			}
			groups.add(o("id", s(g, "id"), "name", s(g, "name"), "cat_id", s(g, "cat_id"), "tags", tags));
		}
		List<JsonObject> cats = new ArrayList<JsonObject>();
		cats.add(o("id", "", "name", "全部", "group_id", ""));
		for (JsonObject c : st.cats) {
			cats.add(o("id", s(c, "id"), "name", s(c, "name"), "group_id", ""));
		}
		return o("brands", brands, "groups", groups, "cats", cats, "search_brands", brands);
	}

	private Object keywords(Req r) {
		String kw = r.get("keyword");
		List<JsonObject> tags = new ArrayList<JsonObject>();
		for (JsonObject g : st.groups) {
			for (JsonElement e : g.getAsJsonArray("tags")) {
				JsonObject t = e.getAsJsonObject();
				if (!kw.isEmpty() && s(t, "name").contains(kw)) {
					tags.add(o("name", s(t, "name"), "sname", s(g, "name"), "keyword", s(t, "id")));
				}
			}
		}
		Set<String> words = new LinkedHashSet<String>();
		for (JsonElement e : st.seed.getAsJsonArray("keywords")) {
			if (e.getAsString().contains(kw)) {
				words.add(e.getAsString());
			}
		}
		for (JsonObject p : filter(r, r.get("cat_id"), "", "", kw, null)) {
			words.add(s(p, "title"));
		}
		List<JsonObject> kws = new ArrayList<JsonObject>();
		for (String w : words) {
			kws.add(o("title", w));
		}
		List<JsonObject> types = new ArrayList<JsonObject>();
		if (!kw.isEmpty()) {
			types.add(o("name", "搜索品牌>", "param", "brand"));
			types.add(o("name", "搜索商品>", "param", "title"));
		}
		return o("search_tag", tags, "keywords", kws, "search_type", types);
	}

	private Object info(Req r) {
		JsonObject p = product(r.get("id"));
		String uid = r.uidOrNull();
		JsonObject v = st.productView(p, r.base, uid);
		JsonObject b = st.brand(s(p, "brand_id"));
		v.addProperty("show_map", 1);
		v.addProperty("top", 0);
		v.addProperty("gift", "");
		v.addProperty("delivery_msg", s(b, "ship_rule"));
		v.addProperty("sale_price", s(v, "price"));
		v.addProperty("sale_market_price", s(v, "market_price"));
		v.addProperty("discount_benifit", Store.money(d(v, "market_price") - d(v, "price")));
		v.getAsJsonObject("extra_data").addProperty("sweetness_text", "甜度" + s(p.getAsJsonObject("extra_data"),
				"sweetness"));
		int[] scores = new int[6];
		double sum = 0;
		List<JsonObject> cs = all(st.comments, "product_id", s(p, "id"));
		for (JsonObject c : cs) {
			int sc = Math.max(1, Math.min(5, (int) Math.round(score(c))));
			scores[sc]++;
			sum += score(c);
		}
		v.addProperty("comment_score1", scores[1] + scores[2]);
		v.addProperty("comment_score3", scores[3]);
		v.addProperty("comment_score5", scores[4] + scores[5]);
		if (p.has("promotion")) { // only a product on a flash sale has one; the page counts down to its end_at
			v.add("promotion", p.get("promotion"));
		}
		v.add("product_angle", Store.tree(Arrays.asList(s(b, "name"), s(p, "cake_type"))));
		List<JsonObject> imgs = new ArrayList<JsonObject>();
		for (int k = 1; k <= 2; k++) {
			String n = "p" + s(p, "id") + "x" + k;
			imgs.add(o("id", n, "s_path", Store.img(r.base, n), "m_path", Store.img(r.base, n).replace("_s.", "_m."),
					"m_width", 640, "m_height", 640));
		}
		for (JsonElement e : v.getAsJsonArray("specs")) {
			JsonObject sp = e.getAsJsonObject();
			for (String k : new String[] { "gift", "promotion_tag", "promotion_start_at", "promotion_end_at",
					"promotion_params", "promotion_type", "promotion_id" }) {
				sp.addProperty(k, "");
			}
		}
		return o("cart_total", uid == null ? 0 : st.cartTotal(uid), "product", v, "images", imgs, "content_images",
				imgs, "recommend", related(p, r.base), "specs", v.get("specs"), "brand", st.brandView(b, r.base),
				"comments", o("avg_score", cs.isEmpty() ? "0" : String.format("%.1f", sum / cs.size()), "has_next",
						cs.size() > 2, "comments", commentViews(Store.page(cs, 1, 2), r.base)));
	}

	static double score(JsonObject c) {
		return (d(c, "taste_score") + d(c, "ontime_score") + d(c, "detailed_score") + d(c, "service_score")) / 4;
	}

	private List<JsonObject> commentViews(List<JsonObject> cs, String base) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : cs) {
			JsonObject v = c.deepCopy();
			JsonObject sp = st.spec(s(c, "spec_id"));
			v.addProperty("spec", s(sp, "name"));
			v.addProperty("score", String.format("%.1f", score(c)));
			v.addProperty("deleted", "0");
			List<JsonObject> imgs = new ArrayList<JsonObject>();
			for (String id : s(c, "image_ids").split(",")) {
				if (!id.isEmpty()) {
					String sPath = Store.img(base, "u" + id);
					imgs.add(o("id", id, "s_path", sPath, "m_path", sPath.replace("_s.", "_m."), "l_path", sPath.replace(
							"_s.", "_l."), "m_width", 300, "m_height", 300, "l_width", 800, "l_height", 800));
				}
			}
			v.add("images", Store.tree(imgs));
			out.add(v);
		}
		return out;
	}

	private Object comments(Req r) {
		List<JsonObject> cs = new ArrayList<JsonObject>(all(st.comments, "product_id", product(r.get("product_id")).get(
				"id").getAsString()));
		Collections.reverse(cs);
		int size = r.num("page_size", 10), page = r.num("page", 1);
		double sum = 0;
		for (JsonObject c : cs) {
			sum += score(c);
		}
		return o("avg_score", cs.isEmpty() ? "0" : String.format("%.1f", sum / cs.size()), "total", cs.size(),
				"total_page", (cs.size() + size - 1) / size, "has_next", page * size < cs.size(), "comments",
				commentViews(Store.page(cs, page, size), r.base));
	}

	private Object brandList(Req r) {
		List<JsonObject> brands = new ArrayList<JsonObject>(), hots = new ArrayList<JsonObject>();
		String cat = r.get("cat_id");
		for (JsonObject b : st.brands) {
			boolean sells = cat.isEmpty() || cat.equals("0") || s(b, "cat_id").equals(cat) || (cat.equals("2") && s(b,
					"has_bread").equals("1"));
			if (sells) {
				brands.add(st.brandView(b, r.base));
				if (s(b, "hot").equals("1")) {
					hots.add(st.brandView(b, r.base));
				}
			}
		}
		int page = r.num("page", 1);
		return o("brands", Store.page(brands, page, 20), "hots", hots, "has_next", page * 20 < brands.size(), "total",
				brands.size());
	}

	/** Meters between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(
				lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Shops of the request's city (and brand, keyword) with their distance from loc[lat]/loc[lng], nearest first. */
	static List<JsonObject> nearby(Store st, Req r) {
		double lat = Store.num(r.get("loc[lat]")), lng = Store.num(r.get("loc[lng]"));
		JsonObject city = find(st.cities, "id", r.get("city_id"));
		if (lat == 0 && lng == 0 && city != null) {
			lat = d(city, "lat");
			lng = d(city, "lng");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject sh : st.shops) {
			JsonObject b = st.brand(s(sh, "brand_id"));
			if ((city == null || s(sh, "city_id").equals(s(city, "id"))) && (r.get("brand_id").isEmpty() || s(sh,
					"brand_id").equals(r.get("brand_id"))) && (s(sh, "name") + s(sh, "address")).contains(r.get(
							"keyword"))) {
				JsonObject v = st.brandView(b, r.base);
				v.addProperty("shop_id", s(sh, "id"));
				v.addProperty("shop_name", s(sh, "name"));
				v.addProperty("address", s(sh, "address"));
				v.addProperty("phone", s(sh, "phone"));
				v.addProperty("brand_id", s(b, "id"));
				v.addProperty("distance", String.valueOf(Math.round(distance(lat, lng, d(sh, "lat"), d(sh, "lng")))));
				out.add(v);
			}
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(d(a, "distance"), d(b, "distance"));
			}
		});
		return out;
	}

	private Object shopNearby(Req r) {
		List<JsonObject> near = new ArrayList<JsonObject>(), more = new ArrayList<JsonObject>();
		for (JsonObject sh : nearby(st, r)) {
			(d(sh, "distance") <= 5000 ? near : more).add(sh);
		}
		int page = r.num("page", 1);
		List<JsonObject> allShops = new ArrayList<JsonObject>(near);
		allShops.addAll(more);
		List<JsonObject> pageShops = Store.page(allShops, page, 10);
		List<JsonObject> pn = new ArrayList<JsonObject>(), pm = new ArrayList<JsonObject>();
		for (JsonObject sh : pageShops) {
			(near.contains(sh) ? pn : pm).add(sh);
		}
		return o("has_next", page * 10 < allShops.size(), "total", allShops.size(), "shops", pn, "more_shops", pm);
	}
}
