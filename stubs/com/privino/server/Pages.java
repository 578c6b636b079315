// Stand-in for the shop server's H5 pages, images and picture codes: plain HTML and PNG drawn from the state.
package com.privino.server;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import static com.privino.server.Store.find;
import static com.privino.server.Store.s;

/** H5 pages (/apph5, /h5, /web), /img pictures and the get_vimage picture code. */
class Pages {
	private final Store st;
	private final Random random = new Random();

	Pages(Store st) {
		this.st = st;
	}

	String page(String path, ShopServer.Req r) {
		String[] seg = path.substring(1).split("/");
		String page = seg[seg.length - 1];
		if (path.endsWith(".css")) {
			return "body{font-family:sans-serif;margin:8px}a{color:#c0392b}";
		}
		StringBuilder b = new StringBuilder();
		String uid = r.uidOrNull();
		if (page.equals("home") || page.equals("index")) {
			b.append(h("h3", "推荐")).append("<ul>");
			for (JsonObject p : st.products) {
				b.append("<li>").append(js("toProductInfo", Store.o("p_id", s(p, "id"), "p_name", s(p, "title"), "cat_id",
						s(p, "cat_id")), s(p, "title") + " ￥" + s(p.getAsJsonArray("specs").get(0).getAsJsonObject(), "price")));
			}
			b.append("</ul>").append(h("h3", "品牌")).append("<ul>");
			for (JsonObject br : st.brands) {
				b.append("<li>").append(js("toBrandInfo", Store.o("b_id", s(br, "id"), "b_name", s(br, "name"), "b_cat",
						s(br, "cat_id")), s(br, "name")));
			}
			b.append("</ul>");
			for (JsonObject t : st.topics) {
				b.append("<p>").append(js("toTopicInfo", Store.o("t_id", s(t, "id"), "t_name", s(t, "title")), s(t, "title")));
			}
			if (page.equals("index")) {
				shops(b, r);
			}
		} else if (page.equals("topic") || page.equals("topic_lst")) {
			for (JsonObject t : st.topics) {
				if (page.equals("topic_lst") || s(t, "id").equals(r.get("topic_id"))) {
					b.append(h("h3", s(t, "title"))).append(h("p", s(t, "description"))).append("<ul>");
					for (String id : s(t, "product_ids").split(",")) {
						JsonObject p = st.product(id);
						b.append("<li>").append(js("toProductInfo", Store.o("p_id", id, "p_name", s(p, "title"), "cat_id",
								s(p, "cat_id")), s(p, "title")));
					}
					b.append("</ul>");
				}
			}
		} else if (page.matches("nearby|bread_map|nearby_shop_map")) {
			shops(b, r);
		} else if (page.matches("pay_success|confirm_receipt|order_express_info|order_insurance")) {
			JsonObject o = find(r.get("order_type").equals("0") ? st.couponOrders : st.orders, "id", r.get("order_id"));
			if (o == null || (uid != null && !s(o, "buyer_id").equals(uid) && !s(o, "user_id").equals(uid))) {
				b.append(h("p", "订单不存在"));
			} else {
				b.append(h("p", "订单号：" + s(o, "order_no"))).append(h("p", "金额：￥" + s(o, "final_amount")))
						.append(h("p", "支付状态：" + (s(o, "pay_status").equals("1") ? "已支付" : "未支付")))
						.append(h("p", "订单状态：" + new String[] { "待发货", "已发货", "已完成", "已取消" }[Math.min(3,
								Math.max(0, Store.i(o, "status")))]))
						.append(h("p", "配送：" + s(o, "ship_time_text") + " " + s(o, "addr")))
						.append(h("p", page.equals("order_insurance") ? "本单保障：" + (s(o, "has_insurance").equals("1") ? "已投保" : "未投保") : ""));
			}
		} else if (page.matches("brand_info|ship_area")) {
			JsonObject br = st.brand(r.get("brand_id"));
			if (br != null) {
				b.append(h("h3", s(br, "name"))).append(h("p", s(br, "description"))).append(h("p", s(br, "ship_rule")));
				StringBuilder cs = new StringBuilder("配送城市：");
				for (String c : s(br, "city_ids").split(",")) {
					cs.append(s(find(st.cities, "id", c), "name")).append(' ');
				}
				b.append(h("p", cs.toString()));
				for (JsonObject sh : Store.all(st.shops, "brand_id", s(br, "id"))) {
					b.append(h("p", s(sh, "name") + " " + s(sh, "address") + " " + s(sh, "phone")));
				}
			}
		} else if (page.matches("coupon_info|bind_success")) {
			JsonObject uc = find(st.userCoupons, "id", r.get(page.equals("bind_success") ? "id" : "uc_id"));
			if (uc != null) {
				JsonObject c = st.couponView(uc, r.base);
				b.append(h("h3", s(c, "coupon_name"))).append(h("p", "面值：￥" + s(c, "amount")))
						.append(h("p", "券码：" + s(c, "coupon_no"))).append(h("p", "有效期至 " + s(c, "valid_to")))
						.append(h("p", s(c, "rule")));
			}
		} else {
			b.append(h("p", "本页由商城服务提供：" + page));
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(page) + "</title></head><body>"
				+ b + "</body></html>";
	}

	private void shops(StringBuilder b, ShopServer.Req r) {
		b.append(h("h3", "附近的店")).append("<ul>");
		for (JsonObject sh : ShopHandlers.nearby(st, r)) {
			b.append("<li>").append(esc(s(sh, "shop_name") + " " + s(sh, "address") + " " + s(sh, "distance") + "米"));
		}
		b.append("</ul>");
	}

	private static String js(String fn, JsonObject arg, String text) {
		return "<a href='javascript:void(0)' onclick='window.androidjs." + fn + "(" + esc(Store.tree(arg.toString()).toString())
				+ ")'>" + esc(text) + "</a>";
	}

	private static String h(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}

	/** An uploaded picture by its name, else a small tile coloured by the name. */
	byte[] image(String name) throws IOException {
		String key = name.replaceAll("_[sml]\\.png$", "");
		byte[] up = st.uploads.get(key);
		if (up != null) {
			return up;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x808080 | (key.hashCode() & 0x7f7f7f)));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		return png(img);
	}

	/** Draws a new 4-digit code for the sending device (device_no) and keeps it for get_vcode. */
	byte[] captcha(ShopServer.Req r) throws IOException {
		String code = String.format("%04d", random.nextInt(10000));
		st.imageCodes.put(r.get("device_no"), code);
		System.out.println("[shop-server] picture code for device " + r.get("device_no") + ": " + code);
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
		g.drawString(code, 14, 30);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
