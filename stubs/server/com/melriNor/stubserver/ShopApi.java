package com.melriNor.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melriNor.stubserver.StubServer.H;

import static com.melriNor.stubserver.C.*;
import static com.melriNor.stubserver.StubServer.on;
import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/**
 * Shops and their goods: one-hour delivery lists, goods and shop details, shop comments and
 * reports, nearby shops and cities, the sellers of a wine, followed shops.
 */
final class ShopApi {
	private ShopApi() {
	}

	static final double DELIVERY_RADIUS = 5000, LIST_RADIUS = 10000;

	static double dist(Map<String, Object> shop, double lat, double lng) {
		return metres(lat, lng, dbl(shop.get("lat")), dbl(shop.get("lng")));
	}

	/** Why the shop cannot deliver to the point, "" when it can. */
	static String delyText(Map<String, Object> shop, double d) {
		if (!"1".equals(shop.get("delivery")))
			return "该商家暂不提供一小时送达";
		return d > DELIVERY_RADIUS ? "超出配送范围" : "";
	}

	static double avg(List<Map<String, Object>> cs, String key) {
		if (cs.isEmpty())
			return 0;
		double s = 0;
		for (Map<String, Object> c : cs)
			s += dbl(c.get(key));
		return s / cs.size();
	}

	static String one(double d) {
		return String.format("%.1f", d);
	}

	/** A goods row as the one-hour-delivery and shop lists read it. */
	static Map<String, Object> goodsRow(Store db, Map<String, Object> g, double lat, double lng) {
		Map<String, Object> w = wine(db, s(g.get("wine_id")));
		Map<String, Object> sh = db.find("shops", "id", s(g.get("shop_id")));
		double d = dist(sh, lat, lng);
		return rec("goods_id", g.get("goods_id"), "goods_year", g.get("year"), "goods_cname", w.get("cname"),
				"goods_fname", w.get("fname"), "goods_price", g.get("price"), "goods_re_price", g.get("re_price"),
				"standa_wine_type", kind(w), "standa_wine_img", img(w.get("img")), "standa_wine_comment_num",
				String.valueOf(noteCount(db, w.get("id"))), "shop_is_warrant", sh.get("is_warrant"), "shop_delivery",
				sh.get("delivery"), "shop_distance", String.valueOf((long) d), "shop_dely_text", delyText(sh, d),
				"shop_id", sh.get("id"), "shop_name", sh.get("name"));
	}

	/** Goods filtered the way the one-hour-delivery screens ask: t, p, o, kw, shop_id. */
	static List<Map<String, Object>> goods(Store db, StubServer.Req r, double lat, double lng, boolean nearOnly) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int t = r.i("t", 1), p = r.i("p", 1);
		String kw = r.p("kw").trim().toLowerCase();
		for (Map<String, Object> g : db.t("goods")) {
			Map<String, Object> w = wine(db, s(g.get("wine_id")));
			Map<String, Object> sh = db.find("shops", "id", s(g.get("shop_id")));
			if (w == null || sh == null)
				continue;
			if (!r.p("shop_id").isEmpty() && !r.p("shop_id").equals(s(sh.get("id"))))
				continue;
			if (nearOnly && r.p("shop_id").isEmpty() && dist(sh, lat, lng) > LIST_RADIUS)
				continue;
			if (t > 1 && !kind(w).equals(String.valueOf(t - 1)))
				continue;
			if (p > 1 && !WineApi.inBand(dbl(g.get("price")), String.valueOf(p - 1)))
				continue;
			if (!kw.isEmpty() && !s(w.get("cname")).toLowerCase().contains(kw) && !s(w.get("fname")).toLowerCase().contains(kw))
				continue;
			out.add(g);
		}
		final int o = r.i("o", 1);
		final Store fdb = db;
		final double flat = lat, flng = lng;
		Collections.sort(out, (a, b) -> {
			switch (o) {
			case 2: return Double.compare(dbl(b.get("price")), dbl(a.get("price")));
			case 3: return Double.compare(dbl(a.get("price")), dbl(b.get("price")));
			case 4: return noteCount(fdb, b.get("wine_id")) - noteCount(fdb, a.get("wine_id"));
			default: return Double.compare(dist(fdb.find("shops", "id", s(a.get("shop_id"))), flat, flng),
					dist(fdb.find("shops", "id", s(b.get("shop_id"))), flat, flng));
			}
		});
		return out;
	}

	static List<Object> goodsRows(Store db, List<Map<String, Object>> l, double lat, double lng) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : l)
			out.add(goodsRow(db, g, lat, lng));
		return out;
	}

	/** Counts per kind: all, red, baijiu, other spirits. */
	static int[] kindCounts(Store db, List<Map<String, Object>> goods) {
		int[] c = new int[4];
		for (Map<String, Object> g : goods) {
			c[0]++;
			c[Integer.parseInt(kind(wine(db, s(g.get("wine_id")))))]++;
		}
		return c;
	}

	static List<Map<String, Object>> shopComments(Store db, String shopId) {
		return db.where("shop_comments", "shop_id", shopId);
	}

	static Map<String, Object> shopRow(Store db, Map<String, Object> sh, double lat, double lng) {
		List<Map<String, Object>> cs = shopComments(db, s(sh.get("id")));
		Map<String, Object> im = rec("small", img(sh.get("img")), "middle", img(sh.get("img")), "big_middle", img(sh.get("img")));
		return rec("id", sh.get("id"), "name", sh.get("name"), "address", sh.get("address"), "lat", sh.get("lat"), "lng",
				sh.get("lng"), "e_score", one(avg(cs, "env")), "s_score", one(avg(cs, "service")), "c_score",
				one(avg(cs, "complex")), "env", one(avg(cs, "env")), "service", one(avg(cs, "service")), "complex",
				one(avg(cs, "complex")), "delivery", sh.get("delivery"), "delivery_up", sh.get("delivery_up"), "cm_cn",
				String.valueOf(cs.size()), "imgs", list(im), "img", list(im), "distance", one(dist(sh, lat, lng)));
	}

	@SuppressWarnings("unchecked")
	static void register() {
		// one-hour delivery
		on("m:goods.ysd_goods_list_filter_type", r -> {
			int[] c = kindCounts(r.db, goods(r.db, r, r.d("lat", 39.9), r.d("lng", 116.4), true));
			String[] desc = { "全部类型", "红酒", "白酒", "洋酒" };
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < 4; i++)
				l.add(rec("val", String.valueOf(i + 1), "desc", desc[i], "count", String.valueOf(c[i])));
			return ok(l);
		});
		H list = r -> {
			double lat = r.d("lat", 39.9), lng = r.d("lng", 116.4);
			List<Map<String, Object>> all = goods(r.db, r, lat, lng, true);
			return ok(rec("total", String.valueOf(all.size()), "data",
					goodsRows(r.db, page(all, r.i("page", 1), r.i("limit", 20)), lat, lng)));
		};
		on("m:goods.ysd_goods_list", list);
		on("m:goods.ysd_shop_goods_list", list);
		on("m:goods.ysd_goods_detail", r -> {
			Map<String, Object> g = r.db.find("goods", "goods_id", r.p("goods_id"));
			if (g == null)
				return err("1", "商品不存在");
			double lat = r.d("lat", 39.9), lng = r.d("lng", 116.4);
			Map<String, Object> row = goodsRow(r.db, g, lat, lng);
			Map<String, Object> w = wine(r.db, s(g.get("wine_id")));
			Map<String, Object> sh = r.db.find("shops", "id", s(g.get("shop_id")));
			row.putAll(rec("standa_wine_imgs", list(img(w.get("img"))), "alias_wine_id", w.get("id"), "standa_wine_id",
					w.get("id"), "goods_sn", g.get("goods_sn"), "standa_wine_avg_score", score(r.db, w), "shop_avg_c_score",
					one(avg(shopComments(r.db, s(sh.get("id"))), "complex")), "shop_delivery_up", sh.get("delivery_up")));
			return ok(row);
		});
		on("m:jk.shop_wine_filter", r -> {
			int[] c = kindCounts(r.db, r.db.where("goods", "shop_id", r.p("shop_id")));
			String[] name = { "全部", "红酒", "白酒", "洋酒" };
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < 4; i++)
				l.add(rec("id", String.valueOf(i + 1), "name", name[i], "count", String.valueOf(c[i])));
			return ok(l);
		});

		// shops
		on("m:shop.get_info", r -> {
			Map<String, Object> sh = r.db.find("shops", "id", r.p("shop_id"));
			if (sh == null)
				return rec("errno", "1", "err", "商家不存在", "rst", "");
			List<Map<String, Object>> cs = shopComments(r.db, s(sh.get("id")));
			int deals = 0;
			for (Map<String, Object> o : r.db.where("orders", "shop_id", s(sh.get("id"))))
				if ("TRADE_FINISHED".equals(o.get("status")))
					deals++;
			return ok(rec("shop_id", sh.get("id"), "shop_name", sh.get("name"), "shop_lat", sh.get("lat"), "shop_lng",
					sh.get("lng"), "shop_comment_avg_score", one(avg(cs, "complex")), "shop_tel", sh.get("tel"),
					"shop_address", sh.get("address"), "shop_distance",
					String.valueOf((long) dist(sh, r.d("lat", 39.9), r.d("lng", 116.4))), "shop_description",
					sh.get("description"), "shop_comment_count", String.valueOf(cs.size()), "shop_goods_count",
					String.valueOf(r.db.count("goods", "shop_id", s(sh.get("id")))), "shop_order_goods_deal_count",
					String.valueOf(deals), "shop_business_time_text", sh.get("business_time"), "shop_delivery_time_text",
					sh.get("delivery_time"), "shop_is_delivery_now", sh.get("delivery"), "shop_is_business_now", "1",
					"shop_is_warrant", sh.get("is_warrant"), "shop_free_delivery_quota", sh.get("free_delivery_quota"),
					"shop_delibery_mode", sh.get("delivery_mode"), "shop_img_list",
					rec("s", list(img(sh.get("img"))), "l", list(img(sh.get("img"))))));
		});
		on("m:dp.get_list", r -> {
			List<Map<String, Object>> all = newest(shopComments(r.db, r.p("shop_id")));
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : page(all, r.i("page", 1), r.i("limit", 10))) {
				Map<String, Object> u = user(r.db, s(c.get("uid")));
				l.add(rec("user_pic", avatar(u), "user_nickname", u == null ? c.get("uname") : u.get("nickname"), "user_id",
						c.get("uid"), "dp_score", c.get("complex"), "dp_time", c.get("time"), "dp_comment", c.get("comment"),
						"id", c.get("id")));
			}
			return ok(rec("total", String.valueOf(all.size()), "data", l));
		});
		on("m:dp.comment", r -> {
			Map<String, Object> o = r.db.find("orders", "order_id", r.p("order_id"));
			Map<String, Object> u = user(r.db, r.p("user_id"));
			if (o == null || u == null || !s(u.get("mid")).equals(s(o.get("mid"))) || r.p("content").trim().isEmpty())
				return err("1", "点评失败");
			r.db.add("shop_comments", "id", r.db.newId(), "shop_id", r.p("shop_id"), "uid", u.get("uid"), "uname", u.get("nickname"), "service", r.p("score"), "env", r.p("score"), "complex",
					r.p("score"), "comment", r.p("content"), "order_id", r.p("order_id"), "time", now());
			o.put("is_comment", "1");
			return ok("1");
		});
		on("m:shop.send_comment", r -> {
			String c = r.p("comment");
			if (c.length() > 300)
				return rec("errno", "80007", "err", "内容过长", "rst", "false");
			if (r.db.find("shops", "id", r.p("shop_id")) == null)
				return err("1", "商家不存在");
			Map<String, Object> x = r.db.add("shop_comments", "id", r.db.newId(), "shop_id", r.p("shop_id"), "uid",
					r.p("uid"), "uname", r.p("uname"), "service", r.p("service"), "env", r.p("env"), "complex",
					r.p("complex"), "comment", c, "time", now());
			return ok(x.get("id"));
		});
		on("m:shop.edit_comment", r -> {
			List<Map<String, Object>> l = r.db.where("shop_comments", "id", r.p("comment_id"), "uid", r.p("uid"));
			if (l.isEmpty())
				return err("1", "点评不存在");
			if (r.p("comment").length() > 300)
				return rec("errno", "80007", "err", "内容过长", "rst", "false");
			for (String k : new String[] { "service", "env", "complex", "comment" })
				l.get(0).put(k, r.p(k));
			l.get(0).put("time", now());
			return ok(l.get(0).get("id"));
		});
		on("m:shop.delete_comment", r -> r.db.remove("shop_comments", "id", r.p("comment_id"), "uid", r.p("uid"))
				? ok("true") : err("1", "删除失败"));
		on("m:shop.report", r -> {
			if (r.db.find("shops", "id", r.p("shop_id")) == null)
				return err("1", "商家不存在");
			r.db.add("shop_reports", "id", r.db.newId(), "shop_id", r.p("shop_id"), "uid", r.p("uid"), "type",
					r.p("error_type"), "contact", r.p("contact"), "other", r.p("other"), "time", now());
			return ok("true");
		});
		on("m:shop.get_list_v2", r -> {
			double lat = r.d("latitude", 39.9), lng = r.d("longitude", 116.4);
			int range = r.i("range", 10000);
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			// city_id 0 (none picked yet) falls back to the city name
			boolean byId = !r.p("city_id").isEmpty() && !r.p("city_id").equals("0");
			for (Map<String, Object> sh : r.db.t("shops"))
				if ((byId ? r.p("city_id").equals(s(sh.get("city_id")))
						: r.p("city").isEmpty() || r.p("city").equals(s(sh.get("city"))))
						&& (range >= 10000 || dist(sh, lat, lng) <= range * 1000.0))
					l.add(sh);
			final Store db = r.db;
			final int sort = r.i("sort", 1);
			final double flat = lat, flng = lng;
			Collections.sort(l, (a, b) -> {
				List<Map<String, Object>> ca = shopComments(db, s(a.get("id"))), cb = shopComments(db, s(b.get("id")));
				switch (sort) {
				case 2: return Double.compare(avg(cb, "complex"), avg(ca, "complex"));
				case 3: return Double.compare(avg(cb, "env"), avg(ca, "env"));
				case 4: return Double.compare(avg(cb, "service"), avg(ca, "service"));
				case 5: return cb.size() - ca.size();
				default: return Double.compare(dist(a, flat, flng), dist(b, flat, flng));
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> sh : page(l, r.i("page", 1), r.i("limit", 10)))
				out.add(shopRow(r.db, sh, lat, lng));
			return ok(rec("total", String.valueOf(l.size()), "data", out));
		});
		on("m:shop.get_city_list", r -> {
			Map<String, Map<String, Object>> cities = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> sh : r.db.t("shops")) {
				Map<String, Object> c = cities.get(s(sh.get("city_id")));
				if (c == null)
					cities.put(s(sh.get("city_id")), c = rec("city_id", sh.get("city_id"), "city_name", sh.get("city"),
							"province", sh.get("province"), "count", "0"));
				c.put("count", String.valueOf(num(c.get("count")) + 1));
			}
			List<Object> special = new ArrayList<Object>(), common = new ArrayList<Object>();
			Map<String, Map<String, Object>> provinces = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> c : cities.values()) {
				if (s(c.get("province")).equals(s(c.get("city_name")))) {
					special.add(rec("city_id", c.get("city_id"), "city_name", c.get("city_name"), "count", c.get("count")));
					continue;
				}
				Map<String, Object> p = provinces.get(s(c.get("province")));
				if (p == null) {
					provinces.put(s(c.get("province")), p = rec("province", c.get("province"), "count", "0", "cities", list()));
					common.add(p);
				}
				p.put("count", String.valueOf(num(p.get("count")) + num(c.get("count"))));
				((List<Object>) p.get("cities")).add(rec("city_id", c.get("city_id"), "city_name", c.get("city_name"), "count",
						c.get("count")));
			}
			return ok(rec("special", special, "common", common));
		});

		// sellers of a wine: tc=0 within 50 km of the caller, tc=1 elsewhere
		on("m:jk.wine_shop", r -> {
			double lat = r.d("lat", 39.9), lng = r.d("lng", 116.4);
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>(), far = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : goodsOf(r.db, r.p("wineid"))) {
				Map<String, Object> sh = r.db.find("shops", "id", s(g.get("shop_id")));
				(dist(sh, lat, lng) <= 50000 ? near : far).add(g);
			}
			List<Map<String, Object>> l = r.p("tc").equals("1") ? far : near;
			final Store db = r.db;
			final String order = r.p("order");
			final double flat = lat, flng = lng;
			Collections.sort(l, (a, b) -> order.equals("2") ? Double.compare(dbl(a.get("price")), dbl(b.get("price")))
					: order.equals("3") ? Double.compare(dbl(b.get("price")), dbl(a.get("price")))
							: Double.compare(dist(db.find("shops", "id", s(a.get("shop_id"))), flat, flng),
									dist(db.find("shops", "id", s(b.get("shop_id"))), flat, flng)));
			List<Object> out = new ArrayList<Object>();
			Map<String, Object> w = wine(r.db, r.p("wineid"));
			for (Map<String, Object> g : page(l, r.i("page", 1), 10)) {
				Map<String, Object> sh = r.db.find("shops", "id", s(g.get("shop_id")));
				out.add(rec("price", g.get("price"), "id", g.get("goods_id"), "cname", w.get("cname"), "year", g.get("year"),
						"fname", w.get("fname"), "distance", one(dist(sh, lat, lng)), "coordinate_city", sh.get("city"),
						"shop_id", sh.get("id"), "shop_name", sh.get("name"), "shop_tel", sh.get("tel")));
			}
			return ok(rec("yc_count", String.valueOf(far.size()), "total", String.valueOf(l.size()), "list", out));
		});
		on("m:wine.offline_shop_list", r -> {
			double lat = r.d("lat", 39.9), lng = r.d("lng", 116.4);
			List<Object> out = new ArrayList<Object>();
			Map<String, Object> w = wine(r.db, r.p("wineid"));
			for (Map<String, Object> g : page(goodsOf(r.db, r.p("wineid")), r.i("page", 1), 10)) {
				Map<String, Object> sh = r.db.find("shops", "id", s(g.get("shop_id")));
				out.add(rec("id", sh.get("id"), "name", sh.get("name"), "cname", w.get("cname"), "tel", sh.get("tel"), "year",
						g.get("year"), "price", g.get("price"), "distance", one(dist(sh, lat, lng))));
			}
			return ok(rec("data", out));
		});
		on("m:wine.buy_agents_all", r -> ok(rec("data", list())));

		// followed shops and own shop comments (personal area)
		on("m:user.get_follow_shops", r -> {
			double lat = r.d("latitude", 39.9), lng = r.d("longitude", 116.4);
			List<Map<String, Object>> all = r.db.where("shop_follows", "uid", r.p("uid"));
			List<Map<String, Object>> l = afterCursor(all, r.p("next_cursor"), 10);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> f : l) {
				Map<String, Object> sh = r.db.find("shops", "id", s(f.get("shop_id")));
				if (sh != null)
					out.add(shopRow(r.db, sh, lat, lng));
			}
			return ok(rec("total", String.valueOf(all.size()), "next_cursor", nextCursor(all, l), "data", out));
		});
		on("m:user.unfollow_shop", r -> r.db.remove("shop_follows", "uid", r.p("uid"), "shop_id", r.p("shop_id"))
				? ok("true") : err("1", "取消关注失败"));
		on("m:user.get_comments", r -> {
			List<Map<String, Object>> all = r.db.where("shop_comments", "uid", r.p("uid"));
			List<Map<String, Object>> l = afterCursor(all, r.p("next_cursor"), 10);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : l) {
				Map<String, Object> sh = r.db.find("shops", "id", s(c.get("shop_id")));
				out.add(rec("id", c.get("id"), "shop_id", c.get("shop_id"), "name", sh == null ? "" : sh.get("name"), "time",
						c.get("time"), "comment", c.get("comment"), "e_score", c.get("env"), "s_score", c.get("service"),
						"c_score", c.get("complex")));
			}
			return ok(rec("total", String.valueOf(all.size()), "next_cursor", nextCursor(all, l), "data", out));
		});
	}
}
