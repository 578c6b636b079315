// Stand-in for the shop server's cart, order, payment, review and coupon actions: cart.*, order.*, comment.add, coupon.*.
package com.privino.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privino.server.ShopServer.Req;
import com.privino.server.Store.ApiErr;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.privino.server.Store.all;
import static com.privino.server.Store.d;
import static com.privino.server.Store.find;
import static com.privino.server.Store.i;
import static com.privino.server.Store.money;
import static com.privino.server.Store.o;
import static com.privino.server.Store.s;

class OrderHandlers {
	private final Store st;
	private final AccountHandlers acc;

	OrderHandlers(Store st) {
		this.st = st;
		this.acc = new AccountHandlers(st);
	}

	void register(Map<String, ShopServer.Action> m) {
		m.put("cart.update_item", this::updateItem);
		m.put("cart.delete_items", r -> {
			String uid = r.uid();
			for (String id : r.get("spec_ids").split(",")) {
				st.cart(uid).remove(id.trim());
			}
			return o("cart_total", st.cartTotal(uid));
		});
		m.put("cart.get_cart_total", r -> o("cart_total", st.cartTotal(r.uid())));
		m.put("cart.cart_info", this::cartInfo);
		m.put("cart.check_promotion", r -> {
			r.user();
			Quote q = quote(r, r.get("spec_ids"), r.get("quantitys"), null);
			return o("valid", 1, "amount", money(q.amount));
		});
		m.put("cart.checkout", r -> checkout(r, r.get("cart_id")));
		m.put("cart.direct_checkout", r -> checkout(r, ""));
		m.put("order.submit", this::submit);
		m.put("order.lst", this::orderList);
		m.put("order.info", r -> o("order", orderView(own(r, r.get("id")), r.base)));
		m.put("order.finish", r -> {
			JsonObject od = own(r, r.get("id"));
			if (!s(od, "pay_status").equals("1") || !s(od, "status").matches("[01]")) {
				throw new ApiErr(1, "订单当前不能确认收货");
			}
			od.addProperty("status", "2");
			od.addProperty("ship_status", "2");
			od.addProperty("finished_at", Store.now());
			return o("order", orderView(od, r.base));
		});
		m.put("order.cancel", this::cancel);
		m.put("order.delete", r -> {
			JsonObject od = own(r, r.get("id"));
			if (!s(od, "status").matches("[23]")) {
				throw new ApiErr(1, "只能删除已完成或已取消的订单");
			}
			st.orders.remove(od);
			return o("id", s(od, "id"));
		});
		m.put("order.pay_way", this::payWay);
		m.put("order.pay", this::pay);
		m.put("order.new_coupon_order", this::newCouponOrder);
		m.put("comment.add", this::addComment);
		m.put("coupon.get_order_coupons", r -> {
			String uid = r.uid();
			double amount = 0;
			for (String a : r.get("amount").split(",")) {
				amount += Store.num(a);
			}
			return o("coupons", coupons(uid, r.get("brand_id"), amount, r.base));
		});
		m.put("coupon.bind", this::bind);
		m.put("coupon.give_coupon", r -> {
			JsonObject uc = ownCoupon(r);
			JsonObject v = st.couponView(uc, r.base);
			if (!s(uc, "status").equals("0") || i(v, "is_expired") == 1) {
				throw new ApiErr(1, "该券不能赠送");
			}
			uc.addProperty("status", "2");
			uc.addProperty("given_at", Store.now());
			return o("give_coupon_share", o("title", "送你一张" + s(v, "coupon_name"), "content", "面值" + s(v, "amount")
					+ "元，24小时内有效", "target_url", r.base + "/apph5/page/coupon_info?uc_id=" + s(uc, "id"), "img_url", s(v,
							"image_path"), "channel", "sms,weixin"));
		});
		m.put("coupon.cancel_give_coupon", r -> {
			JsonObject uc = ownCoupon(r);
			if (!s(uc, "status").equals("2")) {
				throw new ApiErr(1, "该券未在赠送中");
			}
			uc.addProperty("status", "0");
			return o("id", s(uc, "id"), "status", "0");
		});
	}

	// ---- cart ----
	private Object updateItem(Req r) {
		String uid = r.uid(), specId = r.get("spec_id");
		JsonObject sp = st.spec(specId);
		if (sp == null && st.product(specId) != null) {
			// a product without a chosen spec is sent by its id: take its first spec
			sp = st.product(specId).getAsJsonArray("specs").get(0).getAsJsonObject();
			specId = s(sp, "id");
		}
		if (sp == null) {
			throw new ApiErr(1, "商品不存在");
		}
		Map<String, Integer> cart = st.cart(uid);
		int old = cart.containsKey(specId) ? cart.get(specId) : 0;
		int qty = r.get("type").equals("add") ? old + r.num("quantity", 1) : r.num("quantity", 1);
		if (qty > i(sp, "stock")) {
			throw new ApiErr(2002, i(sp, "stock") == 0 ? "已售罄" : "库存不足");
		}
		if (qty <= 0) {
			cart.remove(specId);
		} else {
			cart.put(specId, qty);
		}
		return o("cart_total", st.cartTotal(uid), "quantity", Math.max(qty, 0));
	}

	private Object cartInfo(Req r) {
		String uid = r.uid();
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (Map.Entry<String, Integer> e : st.cart(uid).entrySet()) {
			JsonObject sp = st.spec(e.getKey()), p = st.productOfSpec(e.getKey());
			JsonObject b = st.brand(s(p, "brand_id"));
			if (!groups.containsKey(s(b, "id"))) {
				groups.put(s(b, "id"), o("rule", Store.rule(b), "items", new JsonArray()));
			}
			groups.get(s(b, "id")).getAsJsonArray("items").add(o("item_id", e.getKey(), "cart_id", uid, "cat_id", s(p,
					"cat_id"), "product_id", s(p, "id"), "product_title", s(p, "title"), "spec_id", e.getKey(),
					"spec_name", s(sp, "name"), "spec_stock", i(sp, "stock"), "spec_stock_status", i(sp, "stock") > 0 ? "1"
							: "0", "image_path", Store.img(r.base, "p" + s(p, "id")), "price", s(sp, "price"), "quantity",
					e.getValue(), "flag", o("id", "0", "product_flag", "")));
		}
		return o("cart_id", uid, "cart_total", st.cartTotal(uid), "groups", new ArrayList<JsonObject>(groups.values()));
	}

	// ---- quotes ----
	/** Items grouped by brand (the delivery rule) with amounts, for check_promotion, checkout and submit. */
	private static class Quote {
		final Map<String, List<Object[]>> groups = new LinkedHashMap<String, List<Object[]>>();
		final Map<String, Double> amounts = new LinkedHashMap<String, Double>();
		double amount, market;
		JsonObject addr;
	}

	private Quote quote(Req r, String specIds, String qtys, String addrId) {
		Quote q = new Quote();
		String[] ids = specIds.split(","), ns = qtys.split(",");
		for (int k = 0; k < ids.length; k++) {
			if (ids[k].trim().isEmpty()) {
				continue;
			}
			JsonObject sp = st.spec(ids[k].trim()), p = st.productOfSpec(ids[k].trim());
			int n = k < ns.length ? (int) Store.num(ns[k]) : 0;
			if (sp == null || n <= 0) {
				throw new ApiErr(1, "商品信息有误");
			}
			if (n > i(sp, "stock")) {
				throw new ApiErr(2002, s(p, "title") + (i(sp, "stock") == 0 ? " 已售罄" : " 库存不足"));
			}
			String b = s(p, "brand_id");
			if (!q.groups.containsKey(b)) {
				q.groups.put(b, new ArrayList<Object[]>());
				q.amounts.put(b, 0.0);
			}
			q.groups.get(b).add(new Object[] { p, sp, n });
			q.amounts.put(b, q.amounts.get(b) + d(sp, "price") * n);
			q.amount += d(sp, "price") * n;
			q.market += d(sp, "market_price") * n;
		}
		if (q.groups.isEmpty()) {
			throw new ApiErr(1, "请选择商品");
		}
		if (addrId != null) {
			String uid = r.uid();
			q.addr = addrId.isEmpty() ? null : find(st.addrs, "id", addrId);
			if (q.addr != null && !s(q.addr, "user_id").equals(uid)) {
				throw new ApiErr(1, "地址不存在");
			}
			for (JsonObject a : all(st.addrs, "user_id", uid)) {
				q.addr = q.addr == null && i(a, "is_default") == 1 ? a : q.addr;
			}
		}
		return q;
	}

	private double fee(Quote q, String brandId) {
		return q.addr == null ? 0 : acc.fee(brandId, s(q.addr, "city_id"), q.amounts.get(brandId));
	}

	/** Dates (today + 3) and 2-hour slots between from and to; a slot starting before now + ahead hours is out today. */
	private static Object[] slots(String from, String to, int ahead) {
		List<JsonObject> dates = new ArrayList<JsonObject>(), times = new ArrayList<JsonObject>();
		Calendar c = Calendar.getInstance();
		for (int k = 0; k < 4; k++) {
			dates.add(o("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()), "date_text",
					new SimpleDateFormat("MM月dd日", Locale.US).format(c.getTime())));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int h0 = (int) Store.num(from.split(":")[0]), h1 = (int) Store.num(to.split(":")[0]);
		for (int h = h0; h + 2 <= h1; h += 2) {
			times.add(o("text", String.format(Locale.US, "%02d:00-%02d:00", h, h + 2), "first_day_invalid", h < now + ahead
					? 1 : 0));
		}
		return new Object[] { dates, times };
	}

	private JsonObject coupons(String uid, String brandIds, double amount, String base) {
		List<JsonObject> valid = new ArrayList<JsonObject>(), invalid = new ArrayList<JsonObject>();
		List<String> brands = Arrays.asList(brandIds.split(","));
		for (JsonObject uc : all(st.userCoupons, "owner_id", uid)) {
			JsonObject v = st.couponView(uc, base);
			if (s(v, "type").equals("3") || !s(uc, "status").equals("0")) {
				continue;
			}
			boolean ok = i(v, "is_expired") == 0 && (s(v, "brand_id").equals("0") || brands.contains(s(v, "brand_id")))
					&& amount >= d(v, "min_order_amount");
			v.addProperty("is_valid", ok ? "1" : "0");
			(ok ? valid : invalid).add(v);
		}
		return o("valid_ucs", valid, "invalid_ucs", invalid);
	}

	private Object checkout(Req r, String cartId) {
		JsonObject u = r.user();
		Quote q = quote(r, r.get("spec_ids"), r.get("quantitys"), r.get("addr_id"));
		JsonObject groups = new JsonObject();
		double total = q.amount, insurance = 0;
		List<String> amounts = new ArrayList<String>();
		for (Map.Entry<String, List<Object[]>> g : q.groups.entrySet()) {
			JsonObject b = st.brand(g.getKey());
			List<JsonObject> products = new ArrayList<JsonObject>();
			int num = 0;
			for (Object[] it : g.getValue()) {
				JsonObject p = (JsonObject) it[0], sp = (JsonObject) it[1];
				num += (Integer) it[2];
				insurance += s(p, "cat_id").equals("1") ? 1 : 0;
				products.add(o("id", s(p, "id"), "title", s(p, "title"), "image_path", Store.img(r.base, "p" + s(p, "id")),
						"quantity", it[2], "spec", o("id", s(sp, "id"), "name", s(sp, "name"), "price", s(sp, "price"),
								"gift", "")));
			}
			double f = fee(q, g.getKey());
			total += Math.max(0, f);
			amounts.add(money(q.amounts.get(g.getKey())));
			Object[] ship = slots(s(b, "ship_from"), s(b, "ship_to"), i(b, "ahead_time"));
			Object[] take = slots(s(b, "open_from"), s(b, "open_to"), i(b, "ahead_time"));
			groups.add(g.getKey(), o("rule", o("rule_id", s(b, "id"), "rule_name", s(b, "name")), "brand", o("id", s(b,
					"id"), "name", s(b, "name")), "total_num", num, "product_amount", money(q.amounts.get(g.getKey())),
					"products", products, "charges", b.get("charges"), "distribution", o("can_same", i(b, "can_same"),
							"can_stable", 0, "can_ship", s(b, "can_ship"), "can_take", s(b, "can_take"), "delivery_amount",
							f < 0 ? "-1" : money(f), "delivery_text", q.addr == null ? "请选择收货地址" : f < 0 ? "该地址不支持配送"
									: f == 0 ? "免配送费" : "配送费" + money(f) + "元", "validate_delivery_dates", ship[0],
							"validate_delivery_times", ship[1], "validate_take_dates", take[0], "validate_take_times",
							take[1])));
		}
		JsonObject a = q.addr;
		return o("cart_id", cartId, "default_addr", a == null ? o() : o("id", s(a, "id"), "name", s(a, "name"), "phone", s(
				a, "phone"), "city", s(a, "city"), "area", s(a, "area"), "addr", s(a, "addr"), "lat", s(a, "id")),
				"user_money", money(d(u, "money") + d(u, "red_money")), "money", s(u, "money"), "cake_money", s(u,
						"cake_money"), "life_money", s(u, "life_money"), "complex_money", s(u, "complex_money"),
				"red_packet", s(u, "red_money"), "points", String.valueOf(i(u, "points")), "coupons", coupons(s(u, "id"),
						String.join(",", q.groups.keySet()), q.amount, r.base), "final_amount", money(total),
				"discount_amount", money(q.market - q.amount), "brand_ids", String.join(",", q.groups.keySet()),
				"product_amounts", String.join(",", amounts), "addr_spec_ids", r.get("spec_ids"), "zhongan_insurance",
				insurance > 0 ? 1 : 0, "groups", groups, "pay_ways", st.payWays);
	}

	// ---- orders ----
	private JsonObject own(Req r, String id) {
		JsonObject od = find(st.orders, "id", id);
		if (od == null || !s(od, "buyer_id").equals(r.uid())) {
			throw new ApiErr(1, "订单不存在");
		}
		return od;
	}

	private JsonObject ownCoupon(Req r) {
		JsonObject uc = find(st.userCoupons, "id", r.get("id"));
		if (uc == null || !s(uc, "owner_id").equals(r.uid())) {
			throw new ApiErr(1, "券不存在");
		}
		return uc;
	}

	/** WeChat's pay params go out as a JSON object (the app reads an object), the other channels' as a string. */
	private static Object payParams(JsonObject od, String type, String amount) {
		if (type.equals("weixin")) {
			return o("partnerid", "stand-in", "prepayid", "wx" + s(od, "order_no"), "noncestr", Long.toHexString(
					System.nanoTime()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package",
					"Sign=WXPay", "sign", ShopServer.sign(new LinkedHashMap<String, String>(), s(od, "order_no"), false));
		}
		return "channel=" + type + "&order_no=" + s(od, "order_no") + "&amount=" + amount;
	}

	private void spend(JsonObject u, double balance, int points, String text) {
		double fromMoney = Math.min(balance, d(u, "money"));
		u.addProperty("money", money(d(u, "money") - fromMoney));
		u.addProperty("red_money", money(d(u, "red_money") - (balance - fromMoney)));
		u.addProperty("points", i(u, "points") - points);
		String uid = s(u, "id");
		if (fromMoney != 0) {
			st.moneyLogs.add(o("id", st.newId(), "user_id", uid, "kind", "money", "amount", money(Math.abs(fromMoney)),
					"income", fromMoney < 0 ? "1" : "0", "text", text, "created_at", Store.now()));
		}
		if (balance - fromMoney != 0) {
			st.moneyLogs.add(o("id", st.newId(), "user_id", uid, "kind", "red", "amount", money(Math.abs(balance
					- fromMoney)), "income", balance < 0 ? "1" : "0", "text", text, "created_at", Store.now()));
		}
		if (points != 0) {
			st.pointsLogs.add(o("id", st.newId(), "user_id", uid, "type", "2", "points", Math.abs(points), "income",
					points < 0 ? 1 : 0, "text", text, "created_at", Store.now()));
		}
	}

	private Object submit(Req r) {
		JsonObject u = r.user();
		String uid = s(u, "id");
		JsonObject data;
		try {
			data = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.get("order_data")),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new ApiErr(1, "订单数据有误");
		}
		Quote q = quote(r, s(data, "spec_ids"), s(data, "quantitys"), s(data, "addr_id"));
		JsonObject groupData = data.has("group") ? data.getAsJsonObject("group") : new JsonObject();
		String[] chargeGroups = (s(data, "charge_ids") + ",x").split(","), cqGroups = (s(data, "cquantitys") + ",x").split(",");
		String id = st.newId();
		List<JsonObject> items = new ArrayList<JsonObject>();
		double ship = 0, charges = 0;
		String shipType = "", shipDate = "", shipText = "", msg = "", shopId = "", shopName = "";
		int gi = 0;
		for (Map.Entry<String, List<Object[]>> g : q.groups.entrySet()) {
			JsonObject b = st.brand(g.getKey());
			JsonObject gd = groupData.has(g.getKey()) ? groupData.getAsJsonObject(g.getKey()) : new JsonObject();
			String type = s(gd, "ship_type");
			if (type.equals("shop")) {
				JsonObject shop = find(st.shops, "id", s(gd.getAsJsonObject("shop"), "id"));
				if (shop == null || !s(shop, "brand_id").equals(s(b, "id")) || !s(b, "can_take").equals("1")) {
					throw new ApiErr(1, s(b, "name") + "：请选择自提门店");
				}
				shopId = s(shop, "id");
				shopName = s(shop, "name");
			} else {
				double f = fee(q, g.getKey());
				if (q.addr == null || f < 0) {
					throw new ApiErr(1, s(b, "name") + "：该地址不支持配送");
				}
				ship += f;
			}
			if (!type.equals("same") && s(gd, "ship_date").isEmpty()) {
				throw new ApiErr(1, s(b, "name") + "：请选择时间");
			}
			shipType = shipType.isEmpty() ? type : shipType;
			shipDate = shipDate.isEmpty() ? s(gd, "ship_date") : shipDate;
			shipText = (shipText + " " + s(gd, "ship_date") + " " + s(gd, "ship_time_text")).trim();
			msg = (msg + " " + s(gd, "buyer_msg")).trim();
			List<JsonObject> chargeRows = new ArrayList<JsonObject>();
			String[] cids = gi < chargeGroups.length - 1 ? chargeGroups[gi].split("-") : new String[0];
			String[] cqs = gi < cqGroups.length - 1 ? cqGroups[gi].split("-") : new String[0];
			for (int k = 0; k < cids.length; k++) {
				if (cids[k].isEmpty()) {
					continue;
				}
				JsonObject ch = null;
				for (JsonElement e : b.getAsJsonArray("charges")) {
					ch = s(e.getAsJsonObject(), "id").equals(cids[k]) ? e.getAsJsonObject() : ch;
				}
				int n = k < cqs.length ? (int) Store.num(cqs[k]) : 0;
				if (ch == null || n <= 0 || n > i(ch, "limit")) {
					throw new ApiErr(1, "配件信息有误");
				}
				charges += d(ch, "price") * n;
				chargeRows.add(o("charge_name", s(ch, "name"), "quantity", n, "remark", s(ch, "unity")));
			}
			gi++;
			boolean first = true;
			for (Object[] it : g.getValue()) {
				JsonObject p = (JsonObject) it[0], sp = (JsonObject) it[1];
				int n = (Integer) it[2];
				items.add(o("id", st.newId(), "order_id", id, "product_id", s(p, "id"), "product_name", s(p, "title"),
						"spec_id", s(sp, "id"), "spec_name", s(sp, "name"), "image_path", Store.img(r.base, "p" + s(p, "id")),
						"quantity", n, "market_price", s(sp, "market_price"), "price", s(sp, "price"), "total_amount", money(
								d(sp, "price") * n), "final_amount", money(d(sp, "price") * n), "gift", "", "charges",
						first ? chargeRows : new ArrayList<Object>(), "diy_image_paths", new ArrayList<Object>()));
				first = false;
			}
		}
		double total = q.amount + charges + ship, couponPaid = 0;
		JsonObject uc = find(st.userCoupons, "id", s(data, "coupon_id"));
		if (!s(data, "coupon_id").isEmpty() && !s(data, "coupon_id").equals("0")) {
			JsonObject valid = null;
			for (JsonElement e : coupons(uid, String.join(",", q.groups.keySet()), q.amount, r.base).getAsJsonArray(
					"valid_ucs")) {
				valid = s(e.getAsJsonObject(), "id").equals(s(data, "coupon_id")) ? e.getAsJsonObject() : valid;
			}
			if (valid == null) {
				throw new ApiErr(1, "优惠券不可用");
			}
			couponPaid = Math.min(total, d(valid, "amount"));
		}
		int points = (int) Store.num(s(data, "point_paid"));
		if (points < 0 || points > i(u, "points") || points / 100.0 > total - couponPaid) {
			throw new ApiErr(1, "积分不足");
		}
		double balance = Store.num(s(data, "user_money_paid"));
		if (balance < 0 || balance > d(u, "money") + d(u, "red_money") + 0.001) {
			throw new ApiErr(1, "余额不足");
		}
		balance = Math.min(balance, total - couponPaid - points / 100.0);
		double due = Math.max(0, total - couponPaid - points / 100.0 - balance);
		// the chosen pay way's advertised offer (pay_equity 1 minus, 2 discount, 3 full-reduce) on what is left to pay
		JsonObject way = find(st.payWays, "pay_type", s(data, "pay_type"));
		String equity = s(way, "pay_equity");
		double payCut = Math.min(due, equity.equals("1") ? d(way, "amount") : equity.equals("2") ? due - due * d(way,
				"discount") / 100 : equity.equals("3") ? (int) (due / d(way, "full")) * d(way, "reduct") : 0);
		due -= payCut;
		for (JsonObject it : items) {
			JsonObject sp = st.spec(s(it, "spec_id")), p = st.product(s(it, "product_id"));
			sp.addProperty("stock", i(sp, "stock") - i(it, "quantity"));
			p.addProperty("buy_count", i(p, "buy_count") + i(it, "quantity"));
			if (!s(data, "cart_id").isEmpty()) {
				st.cart(uid).remove(s(sp, "id"));
			}
		}
		if (uc != null && couponPaid > 0) {
			uc.addProperty("status", "1");
			uc.addProperty("order_id", id);
			uc.addProperty("used_at", Store.now());
		}
		String no = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date()) + id;
		spend(u, balance, points, "订单" + no + "抵扣");
		JsonObject a = q.addr == null ? new JsonObject() : q.addr;
		JsonObject od = o("id", id, "order_no", no, "order_type", q.groups.size() == 1 && s(st.product(s(items.get(0),
				"product_id")), "cat_id").equals("2") ? "2" : "1", "buyer_id", uid, "status", "0", "pay_type", s(data,
						"pay_type"), "pay_status", due == 0 ? "1" : "0", "ship_status", "0", "ship_amount", money(ship),
				"total_amount", money(total), "final_amount", money(due), "user_money_paid", money(balance), "coupon_id",
				uc == null ? "0" : s(uc, "id"), "coupon_paid", money(couponPaid), "point_paid", points, "ship_type",
				shipType, "name", s(a, "name"), "province", s(a, "province"), "city", s(a, "city"), "area", s(a, "area"),
				"addr", s(a, "addr"), "zip", s(a, "zip"), "phone", s(a, "phone"), "take_shop_id", shopId,
				"take_shop_name", shopName, "ship_date", shipDate, "ship_way", shipType, "product_price", money(q.amount),
				"can_check_express", 0, "user_red_paid", "0.00", "promotion_paid", money(payCut), "benifit_amount", money(q.market
						- q.amount), "ship_time", shipText, "ship_time_text", shipText, "buyer_msg", msg, "seller_msg", "",
				"point", (int) q.amount, "commented", "0", "created_at", Store.now(), "updated_at", Store.now(), "paid_at",
				due == 0 ? Store.now() : "", "finished_at", "", "notify", "0", "channel_no", r.get("channel_no"),
				"buyer_phone", s(data, "buyer_phone"), "charges_amount", money(charges), "has_insurance", insured(items) ? "1" : "0", "items", items);
		st.orders.add(od);
		if (due == 0) {
			earn(u, od);
		}
		return o("order", orderView(od, r.base), "pay_status", s(od, "pay_status"), "params", due == 0 ? "" : payParams(
				od, s(data, "pay_type"), money(due)));
	}

	private boolean insured(List<JsonObject> items) {
		for (JsonObject it : items) {
			if (s(st.product(s(it, "product_id")), "cat_id").equals("1")) {
				return true;
			}
		}
		return false;
	}

	/** Points for a paid goods order: one per yuan of products. */
	private void earn(JsonObject u, JsonObject od) {
		spend(u, 0, -i(od, "point"), "订单" + s(od, "order_no") + "赠送");
	}

	private JsonObject orderView(JsonObject od, String base) {
		return od.deepCopy();
	}

	private Object orderList(Req r) {
		String uid = r.uid(), status = r.get("status");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int k = st.orders.size() - 1; k >= 0; k--) {
			JsonObject od = st.orders.get(k);
			String os = s(od, "status"), ps = s(od, "pay_status");
			boolean ok = s(od, "buyer_id").equals(uid) && (status.isEmpty() || status.equals("0")
					|| (status.equals("3") && os.equals("0") && ps.equals("0"))
					|| (status.equals("4") && ps.equals("1") && os.matches("[01]"))
					|| (status.equals("5") && os.equals("2") && s(od, "commented").equals("0"))
					|| (status.matches("[12]") && os.equals(status)))
					&& (r.get("pay_status").isEmpty() || ps.equals(r.get("pay_status")))
					&& (r.get("ship_status").isEmpty() || s(od, "ship_status").equals(r.get("ship_status")));
			if (ok) {
				list.add(orderView(od, r.base));
			}
		}
		int size = r.num("page_size", 10), page = r.num("page", 1);
		return o("has_next", page * size < list.size(), "total", list.size(), "orders", Store.page(list, page, size));
	}

	private Object cancel(Req r) {
		JsonObject od = own(r, r.get("id"));
		if (!s(od, "status").equals("0") || !s(od, "pay_status").equals("0")) {
			throw new ApiErr(1, "只能取消未支付的订单");
		}
		od.addProperty("status", "3");
		od.addProperty("finished_at", Store.now());
		for (JsonElement e : od.getAsJsonArray("items")) {
			JsonObject sp = st.spec(s(e.getAsJsonObject(), "spec_id"));
			sp.addProperty("stock", i(sp, "stock") + i(e.getAsJsonObject(), "quantity"));
		}
		JsonObject uc = find(st.userCoupons, "id", s(od, "coupon_id"));
		if (uc != null && s(uc, "order_id").equals(s(od, "id"))) {
			uc.addProperty("status", "0");
			uc.addProperty("order_id", "0");
			uc.addProperty("used_at", "");
		}
		spend(r.user(), -d(od, "user_money_paid"), -i(od, "point_paid"), "订单" + s(od, "order_no") + "取消退回");
		return o("order", orderView(od, r.base));
	}

	private JsonObject payable(Req r) {
		String id = r.get("id").isEmpty() ? r.get("order_id") : r.get("id");
		JsonObject od;
		if (r.get("order_type").equals("0")) {
			od = find(st.couponOrders, "id", id);
			if (od == null || !s(od, "user_id").equals(r.uid())) {
				throw new ApiErr(1, "订单不存在");
			}
		} else {
			od = own(r, id);
			if (!s(od, "status").equals("0")) {
				throw new ApiErr(1, "订单已关闭");
			}
		}
		if (s(od, "pay_status").equals("1")) {
			throw new ApiErr(1, "订单已支付");
		}
		return od;
	}

	private Object payWay(Req r) {
		payable(r);
		JsonObject u = r.user();
		return o("user_money", o("id", s(u, "id"), "money", s(u, "money"), "red_packet", s(u, "red_money")), "pay_ways",
				st.payWays);
	}

	private Object pay(Req r) {
		JsonObject od = payable(r), u = r.user();
		double due = d(od, "final_amount"), money = Store.num(r.get("user_money_paid")), red = Store.num(r.get(
				"user_red_paid"));
		if (money < 0 || red < 0 || money > d(u, "money") + 0.001 || red > d(u, "red_money") + 0.001) {
			throw new ApiErr(1, "余额不足");
		}
		if (money + red + 0.001 < due) {
			if (r.get("pay_type").equals("coupon") || r.get("pay_type").isEmpty()) {
				throw new ApiErr(1, "余额不足，请选择支付方式");
			}
			// a third-party channel pays the rest; until it reports, the order stays unpaid
			return o("pay_status", "0", "pay_type", r.get("pay_type"), "params", payParams(od, r.get("pay_type"), money(
					due)));
		}
		u.addProperty("money", money(d(u, "money") - money));
		u.addProperty("red_money", money(d(u, "red_money") - red));
		for (Object[] part : new Object[][] { { "money", money }, { "red", red } }) {
			if ((Double) part[1] > 0) {
				st.moneyLogs.add(o("id", st.newId(), "user_id", s(u, "id"), "kind", part[0], "amount", money((Double) part[1]),
						"income", "0", "text", "订单" + s(od, "order_no") + "支付", "created_at", Store.now()));
			}
		}
		od.addProperty("pay_status", "1");
		od.addProperty("pay_type", "coupon");
		od.addProperty("paid_at", Store.now());
		od.addProperty("user_money_paid", money(d(od, "user_money_paid") + money));
		od.addProperty("user_red_paid", money(red));
		if (r.get("order_type").equals("0")) {
			deliverCoupons(u, od);
		} else {
			earn(u, od);
		}
		return o("pay_status", "1", "params", "");
	}

	/** A paid coupon order gives its coupons (or, for a stored-value card, balance). */
	private void deliverCoupons(JsonObject u, JsonObject od) {
		JsonObject c = st.storeCoupon(s(od, "coupon_id"));
		od.addProperty("status", "1");
		for (int k = 0; k < i(od, "quantity"); k++) {
			issue(u, c, s(od, "id"));
		}
	}

	private JsonObject issue(JsonObject u, JsonObject c, String orderId) {
		if (s(c, "store_type").equals("0") || s(c, "type").equals("3")) {
			spend(u, -d(c, "amount"), 0, s(c, "name"));
		}
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DAY_OF_MONTH, i(c, "valid_days"));
		String id = st.newId();
		JsonObject uc = o("id", id, "owner_id", s(u, "id"), "buyer_id", s(u, "id"), "coupon_id", s(c, "id"), "coupon_no",
				"C" + id, "password", "", "status", s(c, "type").equals("3") ? "1" : "0", "order_id", "0",
				"coupon_order_id", orderId, "activity_id", "0", "promotion_id", "0", "created_at", Store.now(),
				"valid_from", Store.today(), "valid_to", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(to.getTime()),
				"used_at", "");
		st.userCoupons.add(uc);
		return uc;
	}

	private Object newCouponOrder(Req r) {
		JsonObject u = r.user(), c = st.storeCoupon(r.get("coupon_id"));
		int n = r.num("quantity", 0);
		if (c == null || n < 1 || n > 99) {
			throw new ApiErr(1, "请选择要购买的券和数量");
		}
		String id = st.newId();
		JsonObject od = o("id", id, "order_no", "Q" + id, "user_id", s(u, "id"), "coupon_type", s(c, "type"), "coupon_id",
				s(c, "id"), "channel_no", r.get("channel_no"), "price", s(c, "price"), "final_amount", money(d(c, "price")
						* n), "pay_type", "", "pay_status", "0", "quantity", n, "status", "0", "created_at", Store.now());
		st.couponOrders.add(od);
		return o("order", od);
	}

	private Object bind(Req r) {
		JsonObject u = r.user();
		String code = r.get("coupon_no").isEmpty() ? r.get("code") : r.get("coupon_no");
		JsonObject entry = find(st.couponCodes, "code", code.toUpperCase(Locale.US));
		if (entry == null) {
			throw new ApiErr(1, "券码不存在");
		}
		if (!r.get("type").isEmpty() && !s(entry, "kind").equals(r.get("type"))) {
			throw new ApiErr(1, s(entry, "kind").equals("3") ? "这是储值卡，请在余额中绑定" : "这是优惠券，请在优惠券中绑定");
		}
		if (Arrays.asList(s(entry, "used_by").split(",")).contains(s(u, "id"))) {
			throw new ApiErr(1, "该券码已绑定");
		}
		entry.addProperty("used_by", s(entry, "used_by") + "," + s(u, "id"));
		JsonObject uc = issue(u, st.storeCoupon(s(entry, "coupon_id")), "0");
		JsonObject v = st.couponView(uc, r.base);
		return o("id", s(uc, "id"), "coupon", o("id", s(uc, "id"), "coupon_name", s(v, "coupon_name"), "image_path", s(v,
				"image_path"), "amount", s(v, "amount"), "price", s(v, "price"), "valid_from", s(v, "valid_from"),
				"valid_to", s(v, "valid_to")));
	}

	/** comment.add: per product arrays in "[a,b]" text (content as a JSON array) plus uploaded image ids. */
	private Object addComment(Req r) {
		JsonObject u = r.user();
		List<String> orders = arr(r.get("order_id")), products = arr(r.get("product_id")), contents = arr(r.get(
				"content")), specs = arr(r.get("spec_id")), images = arr(r.get("uploaded_image_ids"));
		List<String> taste = arr(r.get("taste_score")), ontime = arr(r.get("ontime_score")), detail = arr(r.get(
				"detailed_score")), service = arr(r.get("service_score"));
		if (products.isEmpty()) {
			throw new ApiErr(1, "请选择要评价的商品");
		}
		List<String> extra = new ArrayList<String>();
		for (byte[] f : r.files.values()) {
			String id = st.newId();
			st.uploads.put("u" + id, f);
			extra.add(id);
		}
		for (int k = 0; k < products.size(); k++) {
			JsonObject od = own(r, k < orders.size() ? orders.get(k) : orders.get(0));
			if (!s(od, "status").equals("2")) {
				throw new ApiErr(1, "订单完成后才能评价");
			}
			String ids = (k < images.size() ? images.get(k) : "") + (k == 0 ? "," + String.join(",", extra) : "");
			st.comments.add(o("id", st.newId(), "product_id", products.get(k), "order_id", s(od, "id"), "user_id", s(u,
					"id"), "username", s(u, "nickname").isEmpty() ? s(u, "name") : s(u, "nickname"), "spec_id", k < specs
							.size() ? specs.get(k) : "", "content", k < contents.size() ? contents.get(k) : "",
					"taste_score", score(taste, k), "ontime_score", score(ontime, k), "detailed_score", score(detail, k),
					"service_score", score(service, k), "reply", "", "created_at", Store.now(), "image_ids", ids.replaceAll(
							",+", ",").replaceAll("^,|,$", "")));
			od.addProperty("commented", "1");
		}
		return o("msg", "评价成功");
	}

	private static int score(List<String> l, int k) {
		return Math.max(1, Math.min(5, (int) Store.num(l.isEmpty() ? "5" : l.get(Math.min(k, l.size() - 1)))));
	}

	private static List<String> arr(String v) {
		List<String> out = new ArrayList<String>();
		if (v.isEmpty()) {
			return out;
		}
		try {
			for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
				out.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
			}
		} catch (Exception e) {
			for (String x : v.replaceAll("^\\[|\\]$", "").split(",")) {
				out.add(x.replace("\"", "").trim());
			}
		}
		return out;
	}
}
