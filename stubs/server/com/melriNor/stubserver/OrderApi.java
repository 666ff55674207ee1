package com.melriNor.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melriNor.stubserver.C.*;
import static com.melriNor.stubserver.StubServer.on;
import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/**
 * The signed order API (POST /rest?appkey=…&method=…, form field data=<json>): the cart grouped
 * by delivery address and shop, placing orders per shop, the order list, detail, log and
 * cancelling. Errors come back as status "0" with msg.
 */
final class OrderApi {
	private OrderApi() {
	}

	static Map<String, Object> fail(String msg) {
		return rec("status", "0", "msg", msg, "data", "");
	}

	static Map<String, Object> ok(Object data) {
		return rec("status", "1", "msg", "", "data", data);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	static List<String> strings(Object o) {
		List<String> l = new ArrayList<String>();
		if (o instanceof List)
			for (Object x : (List<?>) o)
				l.add(s(x));
		return l;
	}

	/** The delivery address group (the cart's tag) for an address, made on first use. */
	static Map<String, Object> addrGroup(Store db, String mid, Map<String, Object> addr) {
		for (Map<String, Object> g : db.where("cart_addrs", "mid", mid))
			if (s(g.get("position")).equals(s(addr.get("position"))) && s(g.get("address")).equals(s(addr.get("address"))))
				return g;
		return db.add("cart_addrs", "id", db.newId(), "mid", mid, "province", s(addr.get("province")), "city",
				s(addr.get("city")), "district", s(addr.get("district")), "position", s(addr.get("position")), "address",
				s(addr.get("address")));
	}

	static int cartCount(Store db, String mid) {
		int n = 0;
		for (Map<String, Object> c : db.where("cart", "mid", mid, "cart_type", "common"))
			n += num(c.get("quantity"));
		return n;
	}

	static String statusOf(Map<String, Object> o) {
		return s(o.get("status"));
	}

	static double amount(Map<String, Object> o) {
		double t = 0;
		for (Object g : (List<?>) o.get("goods"))
			t += dbl(obj(g).get("price")) * num(obj(g).get("quantity"));
		return t;
	}

	static List<Object> orderGoods(Store db, Map<String, Object> o) {
		List<Object> l = new ArrayList<Object>();
		for (Object x : (List<?>) o.get("goods")) {
			Map<String, Object> og = obj(x);
			Map<String, Object> g = db.find("goods", "goods_id", s(og.get("goods_id")));
			Map<String, Object> w = g == null ? null : wine(db, s(g.get("wine_id")));
			l.add(rec("goods_id", og.get("goods_id"), "goods_price", og.get("price"), "goods_number", og.get("quantity"),
					"goods_name", w == null ? "" : w.get("cname"), "goods_ename", w == null ? "" : w.get("fname"), "pic",
					w == null ? "" : img(w.get("img")), "wine_caname_id", w == null ? "" : w.get("id"), "alias_wine_id",
					w == null ? "" : w.get("id"), "years", g == null ? "" : g.get("year")));
		}
		return l;
	}

	static Map<String, Object> orderRow(Store db, Map<String, Object> o) {
		Map<String, Object> sh = db.find("shops", "id", s(o.get("shop_id")));
		return rec("order_id", o.get("order_id"), "order_sn", o.get("order_sn"), "order_amount", money(amount(o)), "status",
				o.get("status"), "shop_name", sh == null ? "" : sh.get("name"), "shop_id", o.get("shop_id"), "add_time",
				o.get("add_time"), "shipping_type", o.get("shipping_type"), "pay_name", o.get("pay_name"), "buyer_mark",
				o.get("buyer_mark"), "consignee", o.get("consignee"), "goods", orderGoods(db, o), "is_comment",
				o.get("is_comment"));
	}

	/** The detail screen turns the text after a full-width colon into a dial link and appends memo to it, so only a phone number follows a colon. */
	static void log(Store db, Object orderId, String memo, String content) {
		db.add("oplog", "id", db.newId(), "order_id", orderId, "memo", memo, "content", content, "createtime", now());
	}

	@SuppressWarnings("unchecked")
	static void register() {
		on("rest:bad_sign", r -> fail("签名错误"));
		on("rest:wine.trade.cart.get", r -> {
			String mid = r.p("mid"), type = r.p("cart_type").isEmpty() ? "common" : r.p("cart_type");
			List<Map<String, Object>> items = r.db.where("cart", "mid", mid, "cart_type", type);
			if (items.isEmpty())
				return rec("status", "0", "msg", "购物车为空", "data", "");
			Map<String, Map<String, Map<String, Object>>> groups = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
			for (Map<String, Object> c : items) {
				Map<String, Map<String, Object>> shops = groups.get(s(c.get("tag")));
				if (shops == null)
					groups.put(s(c.get("tag")), shops = new LinkedHashMap<String, Map<String, Object>>());
				Map<String, Object> shop = shops.get(s(c.get("shop_id")));
				if (shop == null) {
					Map<String, Object> sh = r.db.find("shops", "id", s(c.get("shop_id")));
					shops.put(s(c.get("shop_id")), shop = rec("shopinfo", rec("name", sh == null ? "" : sh.get("name"),
							"delivery", sh == null ? "0" : sh.get("delivery"), "delivery_up", sh == null ? "0" : sh.get("delivery_up")),
							"goods_list", list()));
				}
				((List<Object>) shop.get("goods_list")).add(rec("cart_item_id", c.get("id"), "goods_name", c.get("goods_name"),
						"goods_sn", c.get("goods_sn"), "wine_caname_id", c.get("wine_caname_id"), "goods_id", c.get("goods_id"),
						"pic", c.get("pic"), "price", c.get("price"), "quantity", c.get("quantity"), "shop_id", c.get("shop_id"),
						"cart_id", c.get("id"), "addtime", c.get("time")));
			}
			List<Object> data = new ArrayList<Object>();
			for (Map.Entry<String, Map<String, Map<String, Object>>> e : groups.entrySet()) {
				Map<String, Object> a = r.db.find("cart_addrs", "id", e.getKey());
				data.add(rec("address", a == null ? "" : rec("position", a.get("position"), "province", a.get("province"),
						"district", a.get("district"), "address", a.get("address"), "city", a.get("city")), "tag", e.getKey(),
						"shop", new ArrayList<Object>(e.getValue().values())));
			}
			return ok(data);
		});
		on("rest:wine.trade.cart.add", r -> {
			String mid = r.p("mid");
			Map<String, Object> in = obj(r.body.get("goods"));
			if (userByMid(r.db, mid) == null)
				return fail("请先登录");
			Map<String, Object> g = r.db.find("goods", "goods_id", s(in.get("goods_id")));
			if (g == null)
				return fail("商品不存在");
			String type = s(in.get("cart_type")).isEmpty() ? "common" : s(in.get("cart_type"));
			String tag = s(addrGroup(r.db, mid, obj(in.get("addr"))).get("id"));
			int q = Math.max(1, (int) num(in.get("quantity")));
			Map<String, Object> c = null;
			if (type.equals("common"))
				for (Map<String, Object> x : r.db.where("cart", "mid", mid, "cart_type", type, "goods_id", g.get("goods_id"), "tag", tag))
					c = x;
			if (c != null) {
				c.put("quantity", String.valueOf(num(c.get("quantity")) + q));
			} else {
				Map<String, Object> w = wine(r.db, s(g.get("wine_id")));
				c = r.db.add("cart", "id", r.db.newId(), "mid", mid, "cart_type", type, "tag", tag, "goods_id", g.get("goods_id"),
						"shop_id", g.get("shop_id"), "goods_name", w.get("cname"), "goods_sn", g.get("goods_sn"), "wine_caname_id",
						w.get("id"), "pic", img(w.get("img")), "price", g.get("price"), "quantity", String.valueOf(q), "time", now());
			}
			return ok(rec("total_count", String.valueOf(cartCount(r.db, mid)), "cart_item_id", c.get("id"), "goods_id",
					c.get("goods_id"), "wine_caname_id", c.get("wine_caname_id"), "tag", tag));
		});
		on("rest:wine.trade.cart.update", r -> {
			List<Map<String, Object>> l = r.db.where("cart", "id", r.p("cart_item_id"), "mid", r.p("mid"));
			int q = r.i("quantity", 0);
			if (l.isEmpty() || q < 1 || q > 999)
				return fail("修改失败");
			l.get(0).put("quantity", String.valueOf(q));
			return ok(rec("total_count", String.valueOf(cartCount(r.db, r.p("mid")))));
		});
		on("rest:wine.trade.cart.remove", r -> {
			boolean any = false;
			for (String id : strings(r.body.get("cart_item_id")))
				any |= r.db.remove("cart", "id", id, "mid", r.p("mid"));
			for (String id : strings(r.body.get("goods_ids")))
				any |= r.db.remove("cart", "goods_id", id, "mid", r.p("mid"), "cart_type", "common");
			return any ? ok(rec("total_count", String.valueOf(cartCount(r.db, r.p("mid"))))) : fail("删除失败");
		});
		on("rest:wine.trade.sold.add", r -> {
			Map<String, Object> order = obj(r.body.get("order"));
			String mid = s(order.get("mid")), type = s(order.get("cart_type")), tag = s(order.get("tag"));
			List<String> ids = strings(order.get("goods_ids"));
			Map<String, List<Map<String, Object>>> byShop = new LinkedHashMap<String, List<Map<String, Object>>>();
			for (Map<String, Object> c : r.db.where("cart", "mid", mid, "cart_type", type.isEmpty() ? "common" : type, "tag", tag))
				if (ids.contains(s(c.get("goods_id")))) {
					List<Map<String, Object>> l = byShop.get(s(c.get("shop_id")));
					if (l == null)
						byShop.put(s(c.get("shop_id")), l = new ArrayList<Map<String, Object>>());
					l.add(c);
				}
			Map<String, Object> ci = obj(order.get("consignee_info"));
			if (byShop.isEmpty() || s(ci.get("consignee")).isEmpty() || s(ci.get("mobile")).isEmpty())
				return fail("提交失败");
			List<Object> data = new ArrayList<Object>();
			for (Map.Entry<String, List<Map<String, Object>>> e : byShop.entrySet()) {
				String id = r.db.newId();
				List<Object> goods = new ArrayList<Object>();
				for (Map<String, Object> c : e.getValue()) {
					goods.add(rec("goods_id", c.get("goods_id"), "quantity", c.get("quantity"), "price", c.get("price")));
					r.db.t("cart").remove(c);
				}
				r.db.add("orders", "order_id", id, "id", id, "order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
						"mid", mid, "shop_id", e.getKey(), "status", "NEW_CREATED", "add_time", now(), "shipping_type",
						s(order.get("shipping_type")).isEmpty() ? "2" : order.get("shipping_type"), "pay_name", order.get("pay_name"),
						"buyer_mark", order.get("buyer_mark"), "is_comment", "0", "consignee", rec("consignee", ci.get("consignee"),
								"country", "中国", "province", ci.get("province"), "city", ci.get("city"), "district",
								ci.get("district"), "address", ci.get("address"), "mobile", ci.get("mobile")), "goods", goods);
				Map<String, Object> sh = r.db.find("shops", "id", e.getKey());
				log(r.db, id, "", "订单已提交，等待商家确认，商家电话：" + (sh == null ? "" : sh.get("tel")));
				data.add(rec("order_id", id));
			}
			return ok(data);
		});
		on("rest:wine.trades.sold.get", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> o : page(newest(r.db.where("orders", "mid", r.p("mid"))), r.i("page", 1), r.i("page_size", 10))) {
				Map<String, Object> row = orderRow(r.db, o);
				row.put("add_time", o.get("add_time"));
				l.add(row);
			}
			return ok(rec("order_list", l));
		});
		on("rest:wine.trade.sold.get", r -> {
			List<Map<String, Object>> l = r.db.where("orders", "order_id", r.p("order_id"), "mid", r.p("mid"));
			return l.isEmpty() ? fail("订单不存在") : ok(orderRow(r.db, l.get(0)));
		});
		on("rest:wine.trade.oplog.get", r -> {
			List<Map<String, Object>> ol = r.db.where("orders", "order_id", r.p("order_id"), "mid", r.p("mid"));
			if (ol.isEmpty())
				return fail("订单不存在");
			Map<String, Object> sh = r.db.find("shops", "id", s(ol.get(0).get("shop_id")));
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> x : newest(r.db.where("oplog", "order_id", r.p("order_id"))))
				l.add(rec("memo", x.get("memo"), "content", x.get("content"), "createtime", x.get("createtime")));
			return ok(rec("shop_name", sh == null ? "" : sh.get("name"), "list", l));
		});
		on("rest:wine.trade.sold.cancel", r -> {
			List<Map<String, Object>> l = r.db.where("orders", "order_id", r.p("order_id"), "mid", r.p("mid"));
			if (l.isEmpty())
				return fail("订单不存在");
			Map<String, Object> o = l.get(0);
			if (!statusOf(o).equals("NEW_CREATED") && !statusOf(o).equals("WAIT_SELLER_SEND_GOODS"))
				return fail("该订单已不能取消");
			o.put("status", "TRADE_CANCELED");
			log(r.db, o.get("order_id"), "取消", "用户取消订单，原因 " + r.p("memo"));
			return ok("true");
		});
	}
}
