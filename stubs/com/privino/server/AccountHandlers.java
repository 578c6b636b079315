// Stand-in for the shop server's account actions: common.*, member.*, addr.*, friend.*.
package com.privino.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privino.server.ShopServer.Req;
import com.privino.server.Store.ApiErr;

import android.icu.util.ChineseCalendar;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import static com.privino.server.Store.all;
import static com.privino.server.Store.find;
import static com.privino.server.Store.i;
import static com.privino.server.Store.money;
import static com.privino.server.Store.o;
import static com.privino.server.Store.s;

class AccountHandlers {
	private final Store st;
	private final Random random = new Random();

	AccountHandlers(Store st) {
		this.st = st;
	}

	void register(Map<String, ShopServer.Action> m) {
		m.put("common.get_reg_setting", r -> o("needs_vimage", 1));
		m.put("common.get_vcode", this::getVcode);
		m.put("common.check_vcode", r -> o("valid", vcodeOk(r.get("username"), r.get("vcode"), null) ? 1 : 0));
		m.put("common.login", this::login);
		m.put("common.reg", this::reg);
		m.put("common.reset_password", this::resetPassword);
		m.put("common.set_password", this::setPassword);
		m.put("common.logout", r -> {
			st.tokens.remove(r.get("token"));
			return o();
		});
		m.put("common.third_login", this::thirdLogin);
		m.put("common.update_push_id", r -> {
			r.user().addProperty("push_user_id", r.get("push_user_id"));
			return o();
		});
		m.put("common.splash_info", this::splash);
		m.put("common.check_info", r -> {
			JsonObject a = st.seed.getAsJsonObject("announce");
			return o("timestamp", System.currentTimeMillis() / 1000, "has_announce", a == null ? 0 : 1, "announce",
					a == null ? o() : o("id", s(a, "id"), "title", s(a, "title"), "page_url", r.base + "/apph5/page/"
							+ s(a, "page")));
		});
		m.put("common.cities", r -> o("cities", cities(r.get("brand_id"))));
		m.put("common.locate_city", this::locateCity);
		m.put("common.upload_image", this::uploadImage);
		m.put("common.delete_upload_image", r -> {
			r.user();
			if (st.uploads.remove("u" + r.get("image_id")) == null) {
				throw new ApiErr(404, "图片不存在");
			}
			return o("image_id", r.get("image_id"));
		});
		m.put("member.info", this::memberInfo);
		m.put("member.update", this::memberUpdate);
		m.put("member.user_bind", this::userBind);
		m.put("member.remove_bind", r -> {
			JsonObject u = r.user();
			List<String> types = new ArrayList<String>(Arrays.asList(s(u, "bind_types").split(",")));
			if (!types.remove(r.get("type"))) {
				throw new ApiErr(1, "未绑定该账号");
			}
			types.remove("");
			u.addProperty("bind_types", String.join(",", types));
			for (Iterator<Map.Entry<String, String>> it = st.binds.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> e = it.next();
				if (e.getValue().equals(s(u, "id")) && e.getKey().startsWith(r.get("type") + "|")) {
					it.remove();
				}
			}
			return o("bind_types", s(u, "bind_types"));
		});
		m.put("member.coupons", this::memberCoupons);
		m.put("member.points", this::points);
		m.put("member.red_packet", this::redPackets);
		m.put("member.money", this::memberMoney);
		m.put("addr.lst", this::addrList);
		m.put("addr.delete", r -> {
			JsonObject a = ownAddr(r, r.get("id"));
			st.addrs.remove(a);
			return o("id", s(a, "id"));
		});
		m.put("addr.set_default_addr", r -> setDefault(r, true));
		m.put("addr.cancel_default_addr", r -> setDefault(r, false));
		m.put("addr.get_areas", this::areas);
		m.put("addr.verify_addr_delivery", this::verifyDelivery);
		m.put("addr.add", r -> saveAddr(r, null));
		m.put("addr.update", r -> saveAddr(r, ownAddr(r, r.get("id"))));
		m.put("friend.lst", this::friendList);
		m.put("friend.friends", this::friendsByLetter);
		m.put("friend.add", this::friendAdd);
		m.put("friend.update", this::friendUpdate);
		m.put("friend.relations", this::relations);
		m.put("friend.anniversaries", this::anniversaries);
		m.put("friend.get_relation_tags", r -> {
			List<String> tags = new ArrayList<String>();
			for (JsonObject g : st.relations) {
				for (JsonElement e : g.getAsJsonArray("group_tags")) {
					tags.add(e.getAsString());
				}
			}
			return o("default_tags", tags, "custom_tags", custom(r.uid()));
		});
		m.put("friend.update_custom_relation", r -> {
			List<String> tags = custom(r.uid());
			String tag = r.get("tag");
			if (tag.isEmpty()) {
				throw new ApiErr(1, "请输入关系");
			}
			if (r.get("handle_type").equals("append")) {
				if (!tags.contains(tag)) {
					tags.add(tag);
				}
				return o("success", "append_success", "custom_tags", tags);
			}
			if (!tags.remove(tag)) {
				throw new ApiErr(1, "关系不存在");
			}
			return o("success", "delete_success", "custom_tags", tags);
		});
	}

	// ---- sign-in ----
	private Object getVcode(Req r) {
		String phone = r.get("username"), type = r.get("type"), key = type + "|" + phone;
		if (!phone.matches("1\\d{10}")) {
			throw new ApiErr(1, "手机号格式不正确");
		}
		if (!r.get("image_code").isEmpty()) {
			String want = st.imageCodes.remove(r.get("device_no"));
			if (want == null || !want.equalsIgnoreCase(r.get("image_code"))) {
				throw new ApiErr(112, "图片验证码错误");
			}
		} else if ((type.equals("reg") || type.equals("find")) && !st.vcodes.containsKey(key)) {
			// a resend needs a code issued after the picture code was passed
			throw new ApiErr(112, "请输入图片验证码");
		}
		boolean exists = byPhone(phone) != null;
		if ((type.equals("reg") && !exists) || (!type.equals("reg") && (exists || type.equals("bind")))) {
			String code = String.format("%06d", random.nextInt(1000000));
			st.vcodes.put(key, code);
			// The code is only printed to standard output here, unlike a real server, which sends
			// it to the phone by SMS.
			System.out.println("[shop-server] SMS " + type + " code for " + phone + ": " + code);
		}
		return o("user_exists", exists ? 1 : 0);
	}

	private boolean vcodeOk(String phone, String code, String type) {
		if (code.isEmpty()) {
			return false;
		}
		for (String t : type == null ? new String[] { "reg", "find", "bind", "login" } : new String[] { type }) {
			if (code.equals(st.vcodes.get(t + "|" + phone))) {
				return true;
			}
		}
		return false;
	}

	private JsonObject byPhone(String phone) {
		JsonObject u = find(st.users, "username", phone);
		return u != null ? u : find(st.users, "mobile_phone", phone);
	}

	private Object login(Req r) {
		JsonObject u = byPhone(r.get("username"));
		if (r.get("passtype").equals("1")) {
			if (u == null || !vcodeOk(r.get("username"), r.get("vcode"), "login")) {
				throw new ApiErr(109, "验证码错误");
			}
			st.vcodes.remove("login|" + r.get("username"));
		} else if (u == null || !s(u, "password").equals(r.get("password"))) {
			throw new ApiErr(109, "用户名或密码错误");
		}
		u.addProperty("login_type", r.get("passtype").equals("1") ? "1" : "0");
		return session(u, r);
	}

	private JsonObject session(JsonObject u, Req r) {
		String token = UUID.randomUUID().toString().replace("-", "");
		st.tokens.put(token, u);
		JsonObject v = u.deepCopy();
		v.remove("password");
		v.remove("red_money");
		v.addProperty("photo_path", s(u, "photo_path"));
		v.addProperty("nickname", s(u, "nickname"));
		for (String k : new String[] { "follow_count", "follower_count", "like_count", "fav_count", "deleted" }) {
			v.addProperty(k, 0);
		}
		v.addProperty("fav_count", likesOf(s(u, "id")));
		v.addProperty("like_count", likesOf(s(u, "id")));
		v.addProperty("vcode", "");
		v.addProperty("vcode_retry_time", "0");
		v.addProperty("vcode_time", "");
		v.addProperty("updated_at", Store.now());
		return o("token", token, "user", v);
	}

	private int likesOf(String uid) {
		int n = 0;
		for (String l : st.likes) {
			n += l.startsWith(uid + ":") ? 1 : 0;
		}
		return n;
	}

	private JsonObject newUser(String username, String phone, String password) {
		JsonObject u = o("id", st.newId(), "username", username, "password", password, "name", "", "nickname", "",
				"gender", "0", "mobile_phone", phone, "email_address", "", "description", "", "status", 1, "type", 0,
				"money", "0.00", "red_money", "0.00", "cake_money", "0.00", "life_money", "0.00", "complex_money",
				"0.00", "points", 0, "birthday_type", "1", "birth_year", "", "birth_month", "", "birth_day", "",
				"bind_types", "", "channel_no", "", "activity_id", "0", "reg_ip", "127.0.0.1", "mobile_place", "",
				"mobile_province", "", "created_at", Store.now());
		st.users.add(u);
		return u;
	}

	private Object reg(Req r) {
		String phone = r.get("username");
		if (byPhone(phone) != null) {
			throw new ApiErr(1, "该手机号已注册");
		}
		if (!vcodeOk(phone, r.get("vcode"), "reg")) {
			throw new ApiErr(1, "短信验证码错误");
		}
		if (!r.get("password").matches("[A-Za-z0-9]{6,20}")) {
			throw new ApiErr(1, "密码为6-20位字母或数字");
		}
		st.vcodes.remove("reg|" + phone);
		JsonObject u = newUser(phone, phone, r.get("password"));
		for (String k : new String[] { "name", "gender", "birthday_type", "birth_year", "birth_month", "birth_day" }) {
			if (!r.get(k).isEmpty()) {
				u.addProperty(k, r.get(k));
			}
		}
		u.addProperty("channel_no", r.get("channel_no"));
		u.addProperty("login_type", "0");
		return session(u, r);
	}

	private Object resetPassword(Req r) {
		JsonObject u = byPhone(r.get("username"));
		if (u == null) {
			throw new ApiErr(1, "该手机号未注册");
		}
		if (!vcodeOk(r.get("username"), r.get("vcode"), "find")) {
			throw new ApiErr(1, "短信验证码错误");
		}
		if (!r.get("password").matches("[A-Za-z0-9]{6,20}")) {
			throw new ApiErr(1, "密码为6-20位字母或数字");
		}
		st.vcodes.remove("find|" + r.get("username"));
		u.addProperty("password", r.get("password"));
		st.tokens.values().removeIf(x -> x == u);
		return o();
	}

	private Object setPassword(Req r) {
		JsonObject u = r.user();
		if (!r.get("old_password").isEmpty() && !r.get("old_password").equals(s(u, "password"))) {
			throw new ApiErr(4004, "原密码输入错误");
		}
		if (!r.get("password").matches("[A-Za-z0-9]{6,20}")) {
			throw new ApiErr(1, "密码为6-20位字母或数字");
		}
		u.addProperty("password", r.get("password"));
		return o();
	}

	private Object thirdLogin(Req r) {
		String type = r.get("type"), id = r.get("openid").isEmpty() ? r.get("access_token") : r.get("openid");
		if (!type.matches("weixin|weibo|qq") || id.isEmpty()) {
			throw new ApiErr(109, "授权失败");
		}
		JsonObject u = find(st.users, "id", String.valueOf(st.binds.get(type + "|" + id)));
		if (u == null) {
			u = newUser(type + "_" + id, "", "");
			u.addProperty("bind_types", type);
			st.binds.put(type + "|" + id, s(u, "id"));
		}
		u.addProperty("login_type", type);
		return session(u, r);
	}

	private Object splash(Req r) {
		JsonObject sp = st.seed.getAsJsonObject("splash");
		return o("has_ad", sp != null, "info", sp == null ? o() : o("code", s(sp, "code"), "title", s(sp, "title"),
				"type", s(sp, "type"), "image_path_b", Store.img(r.base, "splash_" + s(sp, "code")), "item", s(sp, "item")));
	}

	private List<JsonObject> cities(String brandId) {
		JsonObject b = st.brand(brandId);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : st.cities) {
			if (b == null || Arrays.asList(s(b, "city_ids").split(",")).contains(s(c, "id"))) {
				out.add(cityView(c));
			}
		}
		return out;
	}

	private static JsonObject cityView(JsonObject c) {
		return o("id", s(c, "id"), "name", s(c, "name"), "first_letter", s(c, "first_letter"), "sort_num",
				i(c, "sort_num"), "created_at", s(c, "created_at"), "hot", i(c, "hot"));
	}

	private Object locateCity(Req r) {
		double lng = Store.num(r.get("loc[lng]")), lat = Store.num(r.get("loc[lat]"));
		JsonObject best = null;
		double bestD = Double.MAX_VALUE;
		for (JsonObject c : cities(r.get("brand_id"))) {
			JsonObject full = find(st.cities, "id", s(c, "id"));
			double dd = ShopHandlers.distance(lat, lng, Store.d(full, "lat"), Store.d(full, "lng"));
			if (dd < bestD) {
				bestD = dd;
				best = c;
			}
		}
		if (best == null || (lng == 0 && lat == 0)) {
			throw new ApiErr(1, "无法定位城市");
		}
		return o("city", best);
	}

	private Object uploadImage(Req r) {
		r.user();
		if (r.files.isEmpty()) {
			throw new ApiErr(1, "没有图片");
		}
		String id = st.newId();
		st.uploads.put("u" + id, r.files.values().iterator().next());
		return o("image_id", id, "image_name", r.get("image_name"), "folder", r.get("folder"), "image_path",
				Store.img(r.base, "u" + id));
	}

	// ---- member ----
	private Object memberInfo(Req r) {
		JsonObject u = r.user();
		String uid = s(u, "id");
		int pay = 0, receive = 0, comment = 0;
		double benefit = 0;
		for (JsonObject od : all(st.orders, "buyer_id", uid)) {
			String status = s(od, "status");
			pay += status.equals("0") && s(od, "pay_status").equals("0") ? 1 : 0;
			receive += s(od, "pay_status").equals("1") && (status.equals("0") || status.equals("1")) ? 1 : 0;
			comment += status.equals("2") && s(od, "commented").equals("0") ? 1 : 0;
			if (!status.equals("3")) {
				benefit += Store.d(od, "coupon_paid") + Store.d(od, "benifit_amount") + i(od, "point_paid") / 100.0;
			}
		}
		int act = 0, brandC = 0;
		for (JsonObject uc : all(st.userCoupons, "owner_id", uid)) {
			JsonObject v = st.couponView(uc, r.base);
			if (s(v, "status").equals("0") && i(v, "is_expired") == 0) {
				act += s(v, "type").equals("2") ? 1 : 0;
				brandC += s(v, "type").equals("1") ? 1 : 0;
			}
		}
		return o("info", o("name", s(u, "name"), "username", s(u, "username"), "nickname", s(u, "nickname"), "gender",
				i(u, "gender"), "photo_path", s(u, "photo_path"), "points", s(u, "points"), "birth_year", s(u,
						"birth_year"), "birth_month", s(u, "birth_month"), "birth_day", s(u, "birth_day"), "is_bind",
				s(u, "mobile_phone").isEmpty() ? "0" : "1", "wait_pay", pay, "wait_receive", receive, "wait_comment",
				comment, "user_money", money(Store.d(u, "money") + Store.d(u, "red_money")), "act_coupon", String
						.valueOf(act), "brand_coupon", String.valueOf(brandC), "user_benifit", money(benefit)));
	}

	private Object memberUpdate(Req r) {
		JsonObject u = r.user();
		if (!r.get("gender").isEmpty() && !r.get("gender").matches("[012]")) {
			throw new ApiErr(1, "性别不正确");
		}
		for (String k : new String[] { "name", "gender", "birthday_type", "birth_year", "birth_month", "birth_day" }) {
			if (r.p.containsKey(k)) {
				u.addProperty(k, r.get(k));
			}
		}
		byte[] photo = r.files.get("photo");
		if (photo != null) {
			String id = st.newId();
			st.uploads.put("u" + id, photo);
			u.addProperty("photo_path", Store.img(r.base, "u" + id));
		}
		return o("photo_path", s(u, "photo_path"));
	}

	private Object userBind(Req r) {
		JsonObject u = r.user();
		if (!r.get("phone").isEmpty()) {
			String phone = r.get("phone");
			JsonObject other = byPhone(phone);
			if (other != null && other != u) {
				throw new ApiErr(1, "该手机号已绑定其他账号");
			}
			if (!vcodeOk(phone, r.get("vcode"), "bind")) {
				throw new ApiErr(1, "短信验证码错误");
			}
			st.vcodes.remove("bind|" + phone);
			u.addProperty("mobile_phone", phone);
			u.addProperty("username", phone);
			if (!r.get("password").isEmpty()) {
				u.addProperty("password", r.get("password"));
			}
		} else {
			String type = r.get("type"), id = r.get("openid").isEmpty() ? r.get("access_token") : r.get("openid");
			if (!type.matches("weixin|weibo|qq") || id.isEmpty()) {
				throw new ApiErr(1, "授权失败");
			}
			String owner = st.binds.get(type + "|" + id);
			if (owner != null && !owner.equals(s(u, "id"))) {
				throw new ApiErr(1, "该账号已绑定其他用户");
			}
			st.binds.put(type + "|" + id, s(u, "id"));
			List<String> types = new ArrayList<String>(Arrays.asList(s(u, "bind_types").split(",")));
			types.remove("");
			if (!types.contains(type)) {
				types.add(type);
			}
			u.addProperty("bind_types", String.join(",", types));
		}
		return session(u, r);
	}

	private Object memberCoupons(Req r) {
		String uid = r.uid(), type = r.get("type").equals("1") ? "1" : "2";
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject uc : all(st.userCoupons, "owner_id", uid)) {
			JsonObject v = st.couponView(uc, r.base);
			if (s(v, "type").equals(type)) {
				list.add(v);
			}
		}
		Collections.reverse(list);
		int size = r.num("page_size", 10), page = r.num("page", 1);
		return o("coupons", Store.page(list, page, size), "total", list.size(), "total_page", (list.size() + size - 1)
				/ size, "has_next", page * size < list.size());
	}

	private static String month(String date) {
		return date.length() >= 7 ? date.substring(0, 4) + "年" + date.substring(5, 7) + "月" : date;
	}

	private static JsonObject byMonth(List<JsonObject> logs) {
		TreeMap<String, JsonArray> m = new TreeMap<String, JsonArray>(Collections.reverseOrder());
		for (JsonObject l : logs) {
			String k = month(s(l, "created_at"));
			if (!m.containsKey(k)) {
				m.put(k, new JsonArray());
			}
			m.get(k).add(l);
		}
		return (JsonObject) Store.tree(new com.google.gson.Gson().toJsonTree(m));
	}

	private Object points(Req r) {
		JsonObject u = r.user();
		List<JsonObject> logs = new ArrayList<JsonObject>();
		int remain = i(u, "points");
		List<JsonObject> mine = all(st.pointsLogs, "user_id", s(u, "id"));
		for (int k = mine.size() - 1; k >= 0; k--) {
			JsonObject l = mine.get(k).deepCopy();
			l.addProperty("remain_points", remain);
			l.addProperty("msg", s(l, "text"));
			l.addProperty("user_coupon_id", "0");
			remain -= i(l, "income") == 1 ? i(l, "points") : -i(l, "points");
			logs.add(l);
		}
		return o("user", o("id", s(u, "id"), "points", i(u, "points")), "logs", byMonth(logs));
	}

	private Object redPackets(Req r) {
		String uid = r.uid();
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject p : all(st.redPackets, "user_id", uid)) {
			JsonObject v = p.deepCopy();
			boolean share = i(p, "left_num") > 0;
			v.addProperty("can_share", share ? 1 : 0);
			if (share) {
				v.add("share_redpacket", o("title", "送你一个红包", "content", "共" + i(p, "total_num") + "个红包，还剩"
						+ i(p, "left_num") + "个", "timeline_content", "抢红包买蛋糕", "target_url", r.base
						+ "/apph5/redpacket/introduce?id=" + s(p, "id"), "img_url", Store.img(r.base, "redpacket"),
						"channel", "weixin,weixin_friend,sms,copy"));
			}
			list.add(v);
		}
		return o("red_packets", list);
	}

	private Object memberMoney(Req r) {
		JsonObject u = r.user();
		List<JsonObject> money = new ArrayList<JsonObject>(), red = new ArrayList<JsonObject>();
		for (JsonObject l : all(st.moneyLogs, "user_id", s(u, "id"))) {
			(s(l, "kind").equals("red") ? red : money).add(0, l);
		}
		return o("money", money(Store.d(u, "money") + Store.d(u, "red_money")), "user_money", s(u, "money"),
				"red_money", s(u, "red_money"), "logs", o("money_log", byMonth(money), "red_log", byMonth(red)));
	}

	// ---- addresses ----
	private JsonObject ownAddr(Req r, String id) {
		JsonObject a = find(st.addrs, "id", id);
		if (a == null || !s(a, "user_id").equals(r.uid())) {
			throw new ApiErr(1, "地址不存在");
		}
		return a;
	}

	private Object setDefault(Req r, boolean on) {
		JsonObject a = ownAddr(r, r.get("addr_id"));
		for (JsonObject x : all(st.addrs, "user_id", s(a, "user_id"))) {
			x.addProperty("is_default", on && x == a ? 1 : (x == a ? 0 : i(x, "is_default") * (on ? 0 : 1)));
		}
		return o("id", s(a, "id"), "is_default", i(a, "is_default"));
	}

	/** Delivery fee of these brands (comma list) to a city at this order amount; -1 when one does not deliver there. */
	double fee(String brandIds, String cityIdOrName, double amount) {
		JsonObject c = find(st.cities, "id", cityIdOrName);
		if (c == null) {
			c = find(st.cities, "name", cityIdOrName.replace("市", ""));
		}
		double total = 0;
		for (String b : brandIds.split(",")) {
			JsonObject br = st.brand(b.trim());
			if (br == null) {
				continue;
			}
			if (c == null || !Arrays.asList(s(br, "city_ids").split(",")).contains(s(c, "id"))) {
				return -1;
			}
			total += amount >= Store.d(br, "free_ship") ? 0 : Store.d(br, "ship_amount");
		}
		return total;
	}

	private Object addrList(Req r) {
		String uid = r.uid(), brands = r.get("brand_id");
		double amount = Store.num(r.get("order_amount"));
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject a : all(st.addrs, "user_id", uid)) {
			JsonObject v = a.deepCopy();
			double f = brands.isEmpty() ? 0 : fee(brands, s(a, "city_id"), amount);
			v.addProperty("is_can_ship", f < 0 ? "0" : "1");
			v.addProperty("delivery_amount", f < 0 ? "-1" : money(f));
			v.addProperty("ship_time", "");
			out.add(v);
		}
		return o("addrs", out);
	}

	private Object areas(Req r) {
		JsonObject c = find(st.cities, "id", r.get("city_id"));
		if (c == null) {
			throw new ApiErr(1, "城市不存在");
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : c.getAsJsonArray("areas")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("citycode", s(c, "id"));
			out.add(a);
		}
		return o("areas", out);
	}

	private Object verifyDelivery(Req r) {
		double f = fee(r.get("brand_id"), r.get("addr_city"), Store.num(r.get("order_amount")));
		return o("amount", f < 0 ? "-1" : money(f), "notice", f < 0 ? "该地址不在配送范围内" : f == 0 ? "免配送费" : "配送费" + money(f) + "元");
	}

	private Object saveAddr(Req r, JsonObject a) {
		String uid = r.uid();
		for (String k : new String[] { "name", "phone", "city", "addr" }) {
			if (r.get(k).isEmpty()) {
				throw new ApiErr(1, "请填写完整的收货信息");
			}
		}
		if (!r.get("phone").matches("1\\d{10}|[0-9-]{7,13}")) {
			throw new ApiErr(1, "电话号码不正确");
		}
		if (a == null) {
			a = o("id", st.newId(), "user_id", uid, "is_default", all(st.addrs, "user_id", uid).isEmpty() ? 1 : 0,
					"created_at", Store.now());
			st.addrs.add(a);
		}
		JsonObject c = find(st.cities, "id", r.get("city_id"));
		if (c == null) {
			c = find(st.cities, "name", r.get("city").replace("市", ""));
		}
		for (String k : new String[] { "name", "phone", "city", "area", "addr", "zip", "landmark" }) {
			a.addProperty(k, r.get(k));
		}
		a.addProperty("city_id", c == null ? r.get("city_id") : s(c, "id"));
		a.addProperty("province", c == null ? r.get("city") : s(c, "name"));
		a.addProperty("last_used_at", Store.now());
		return o("id", s(a, "id"), "msg", "保存成功", "addr", a);
	}

	// ---- friends ----
	private List<String> custom(String uid) {
		List<String> l = st.customTags.get(uid);
		if (l == null) {
			l = new ArrayList<String>();
			st.customTags.put(uid, l);
		}
		return l;
	}

	private static final String[] SIGNS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
			"天蝎座", "射手座" };
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	/** Chinese extended year minus the solar year in which that lunar year starts. */
	private static final int LUNAR_OFFSET = 2637;

	/** The lunar year's plain month mo, on day d (or its last day). */
	private static ChineseCalendar lunarDay(int year, int mo, int d) {
		ChineseCalendar c = new ChineseCalendar();
		c.clear();
		c.set(ChineseCalendar.EXTENDED_YEAR, year + LUNAR_OFFSET);
		c.set(ChineseCalendar.MONTH, mo - 1);
		c.set(ChineseCalendar.DAY_OF_MONTH, 1);
		c.set(ChineseCalendar.DAY_OF_MONTH, Math.min(d, c.getActualMaximum(ChineseCalendar.DAY_OF_MONTH)));
		return c;
	}

	/** A friend with the next date, days left, age, sign and animal computed from the birthday (Y-M-D). */
	private JsonObject friendView(JsonObject f, String base) {
		JsonObject v = f.deepCopy();
		for (String k : FRIEND_KEYS) {
			if (!v.has(k)) {
				v.addProperty(k, "");
			}
		}
		String[] ymd = s(f, "birthday").split("-");
		int y = ymd.length == 3 ? (int) Store.num(ymd[0]) : 0, mo = ymd.length == 3 ? (int) Store.num(ymd[1]) : 1,
				d = ymd.length == 3 ? (int) Store.num(ymd[2]) : 1;
		Calendar now = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		today.clear();
		today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		v.addProperty("birthday", (y > 0 ? String.format(Locale.US, "%04d", y) : "0000") + String.format(Locale.US,
				"-%02d-%02d", mo, d));
		boolean lunar = s(f, "birthday_type").equals("1"), leap = false;
		Calendar next = (Calendar) today.clone();
		int nextYear;
		if (lunar) {
			// the app numbers a lunar year's months in order, its leap month included (闰二月 comes as 3, 三月 as 4)
			ChineseCalendar c = lunarDay(y, 1, 1);
			c.add(ChineseCalendar.MONTH, mo - 1);
			leap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
			mo = c.get(ChineseCalendar.MONTH) + 1;
			// the next such day (one born in a leap month keeps it in the plain month), in solar
			nextYear = new ChineseCalendar(today.getTime()).get(ChineseCalendar.EXTENDED_YEAR) - LUNAR_OFFSET;
			c = lunarDay(nextYear, mo, d);
			if (c.getTime().before(today.getTime())) {
				c = lunarDay(++nextYear, mo, d);
			}
			next.setTime(c.getTime());
		} else {
			next.set(Calendar.MONTH, Math.max(0, Math.min(11, mo - 1)));
			next.set(Calendar.DAY_OF_MONTH, Math.max(1, d));
			if (next.before(today)) {
				next.add(Calendar.YEAR, 1);
			}
			nextYear = next.get(Calendar.YEAR);
		}
		long left = (next.getTimeInMillis() - today.getTimeInMillis()) / 86400000L;
		int age = y > 0 ? nextYear - y : 0;
		mo = Math.max(1, Math.min(12, mo));
		int sign = d >= SIGN_START[mo - 1] ? mo % 12 : mo - 1;
		JsonObject type = find(st.annTypes, "id", s(f, "anniversary_type"));
		boolean birthday = s(f, "anniversary_type").equals("1") || s(f, "anniversary_type").isEmpty();
		v.addProperty("next_birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(next.getTime()));
		v.addProperty("day_left", left);
		v.addProperty("age", age);
		v.addProperty("birth_text", (lunar ? "农历" : "") + (leap ? "闰" : "") + mo + "月" + d + "日");
		v.addProperty("horoscope", String.valueOf(sign + 1));
		v.addProperty("horoscope_text", SIGNS[sign]);
		v.addProperty("zodiac", y > 0 ? String.valueOf((y - 4) % 12 + 1) : "0");
		v.addProperty("zodiac_text", y > 0 ? String.valueOf(ANIMALS.charAt(((y - 4) % 12 + 12) % 12)) : "");
		v.addProperty("notice", left == 0 ? "今天" : left + "天后");
		v.addProperty("can_buy", left <= 30 ? "1" : "0");
		v.addProperty("fphoto_path", s(f, "photo_id").isEmpty() ? "" : Store.img(base, "u" + s(f, "photo_id")));
		v.addProperty("anniversary_name", s(type, "name"));
		v.addProperty("anniversary_tag", s(type, "name"));
		v.addProperty("anniversary_age", birthday ? 0 : age);
		return v;
	}

	private List<JsonObject> friendsOf(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject f : all(st.friends, "user_id", r.uid())) {
			out.add(friendView(f, r.base));
		}
		Collections.sort(out, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Integer.compare(i(a, "day_left"), i(b, "day_left"));
			}
		});
		return out;
	}

	private Object friendList(Req r) {
		List<JsonObject> types = new ArrayList<JsonObject>();
		for (JsonObject t : st.annTypes) {
			types.add(o("id", s(t, "id"), "name", s(t, "name")));
		}
		return o("friends", friendsOf(r), "anniversary_types", types, "firend_gift_url", r.base + "/apph5/page/home");
	}

	private Object friendsByLetter(Req r) {
		JsonObject u = r.user();
		Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
		groups.put("#", new JsonArray());
		for (JsonObject f : friendsOf(r)) {
			String name = s(f, "name");
			char c = name.isEmpty() ? '#' : name.charAt(0);
			String[] py = c > 127 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			String letter = String.valueOf(py != null && py.length > 0 ? py[0].charAt(0) : c).toUpperCase(Locale.US);
			letter = letter.matches("[A-Z]") ? letter : "#";
			if (!groups.containsKey(letter)) {
				groups.put(letter, new JsonArray());
			}
			groups.get(letter).add(f);
		}
		JsonObject friends = new JsonObject();
		for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
			friends.add(e.getKey(), e.getValue());
		}
		return o("user", o("name", s(u, "name"), "mobile_phone", s(u, "mobile_phone"), "birth_day", s(u, "birth_day"),
				"birth_month", s(u, "birth_month"), "birth_year", s(u, "birth_year"), "birthday_type", s(u,
						"birthday_type"), "photo_path", s(u, "photo_path"), "gender", s(u, "gender")), "friends", friends);
	}

	private static final String[] FRIEND_KEYS = { "name", "phone", "gender", "birthday", "birthday_type", "notify",
			"notify_1", "notify_3", "notify_5", "anniversary_type", "anniversary_tid", "relation", "remarks", "address" };

	private void fillFriend(JsonObject f, JsonObject src, Req r) {
		for (String k : FRIEND_KEYS) {
			if (src.has(k)) {
				f.addProperty(k, s(src, k));
			}
		}
		if (s(f, "name").isEmpty() || !s(f, "birthday").matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")) {
			throw new ApiErr(1, "请填写姓名和日期");
		}
		if (!s(f, "gender").matches("[012]")) {
			f.addProperty("gender", "0");
		}
		byte[] photo = r.files.get("fphoto");
		if (photo != null) {
			String id = st.newId();
			st.uploads.put("u" + id, photo);
			f.addProperty("photo_id", id);
		}
	}

	private Object friendAdd(Req r) {
		String uid = r.uid(), raw = r.get("friends");
		String json = raw.startsWith("[") ? raw : new String(Base64.getMimeDecoder().decode(raw), StandardCharsets.UTF_8);
		JsonArray list = JsonParser.parseString(json).getAsJsonArray();
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : list) {
			JsonObject f = o("id", st.newId(), "user_id", uid, "created_at", Store.now());
			fillFriend(f, e.getAsJsonObject(), r);
			st.friends.add(f);
			ids.add(s(f, "id"));
		}
		return o("ids", ids);
	}

	private Object friendUpdate(Req r) {
		JsonObject f = find(st.friends, "id", r.get("id"));
		if (f == null || !s(f, "user_id").equals(r.uid())) {
			throw new ApiErr(1, "记录不存在");
		}
		JsonObject src = new JsonObject();
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			src.addProperty(e.getKey(), e.getValue());
		}
		JsonObject copy = f.deepCopy();
		fillFriend(copy, src, r);
		for (Map.Entry<String, JsonElement> e : copy.entrySet()) {
			f.add(e.getKey(), e.getValue());
		}
		return o("id", s(f, "id"));
	}

	private Object relations(Req r) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : st.relations) {
			List<JsonObject> tags = new ArrayList<JsonObject>();
			for (JsonElement e : g.getAsJsonArray("group_tags")) {
				tags.add(o("name", e.getAsString()));
			}
			out.add(o("group_name", s(g, "group_name"), "group_tags", tags));
		}
		JsonObject u = st.tokens.get(r.get("token"));
		if (u != null && !custom(s(u, "id")).isEmpty()) {
			List<JsonObject> tags = new ArrayList<JsonObject>();
			for (String t : custom(s(u, "id"))) {
				tags.add(o("name", t));
			}
			out.add(o("group_name", "自定义", "group_tags", tags));
		}
		return o("relations", out);
	}

	private Object anniversaries(Req r) {
		List<JsonObject> rec = new ArrayList<JsonObject>();
		Map<String, List<JsonObject>> groups = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject t : st.annTypes) {
			if (i(t, "recommend") == 1) {
				rec.add(o("id", s(t, "id"), "name", s(t, "name"), "image_path", Store.img(r.base, "a" + s(t, "id"))));
			}
			if (!s(t, "group").isEmpty()) {
				if (!groups.containsKey(s(t, "group"))) {
					groups.put(s(t, "group"), new ArrayList<JsonObject>());
				}
				groups.get(s(t, "group")).add(o("id", s(t, "id"), "name", s(t, "name")));
			}
		}
		List<JsonObject> ann = new ArrayList<JsonObject>();
		for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
			ann.add(o("group_name", e.getKey(), "group_tags", e.getValue()));
		}
		return o("recommends", rec, "anniversaries", ann);
	}
}
