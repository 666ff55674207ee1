package com.melriNor.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.melriNor.stubserver.C.*;
import static com.melriNor.stubserver.StubServer.on;
import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/**
 * The group-buy API (?mod=openapi&code=MobileApi&act=…, uid = the member id): flash-sale
 * products, addresses and regions, orders, zero-price claims with phone checks, and the WeChat
 * order number. No payment is ever taken, so orders stay unpaid.
 */
final class TuanApi {
	private TuanApi() {
	}

	static int sold(Store db, Map<String, Object> p) {
		int n = (int) num(p.get("sold"));
		for (Map<String, Object> o : db.where("tuan_orders", "productid", s(p.get("id"))))
			if ("1".equals(o.get("paid")))
				n += (int) num(o.get("productnum"));
		return n;
	}

	static int surplus(Store db, Map<String, Object> p) {
		return num(p.get("maxnum")) == 0 ? 999 : Math.max(0, (int) num(p.get("maxnum")) - sold(db, p));
	}

	static String remain(Map<String, Object> p) {
		long left = Math.max(0, num(p.get("end_time")) - num(now()));
		return (left / 86400) + "天" + (left % 86400 / 3600) + "小时" + (left % 3600 / 60) + "分钟";
	}

	static String discount(Map<String, Object> p) {
		double price = dbl(p.get("price"));
		return price == 0 ? "0" : String.format("%.1f", dbl(p.get("nowprice")) / price * 10);
	}

	static Map<String, Object> productRow(Store db, Map<String, Object> p) {
		return rec("id", p.get("id"), "name", p.get("name"), "flag", p.get("flag"), "nowprice", p.get("nowprice"), "price",
				p.get("price"), "discount", discount(p), "sells_count", String.valueOf(sold(db, p) + num(p.get("virtualnum"))),
				"thumb", img(p.get("thumb")), "type", p.get("type"));
	}

	static String regionName(Store db, Object id) {
		Map<String, Object> r = db.find("regions", "id", s(id));
		return r == null ? "" : s(r.get("name"));
	}

	static Map<String, Object> addressRow(Store db, Map<String, Object> a) {
		String p = regionName(db, a.get("province")), c = regionName(db, a.get("city")), t = regionName(db, a.get("county"));
		return rec("id", a.get("id"), "owner", a.get("uid"), "name", a.get("name"), "region", p + " " + c + " " + t, "address",
				a.get("address"), "zip", a.get("zip"), "phone", a.get("phone"), "lastuse", a.get("lastuse"), "default",
				a.get("default"), "loc_province", p, "loc_city", c, "loc_country", t, "region_loc", p + c + t, "province_id",
				a.get("province"), "city_id", a.get("city"), "county", a.get("county"), "country_id", a.get("county"));
	}

	static Map<String, Object> orderBrief(Store db, Map<String, Object> o) {
		return rec("orderid", o.get("orderid"), "productname", o.get("productname"), "productnum", o.get("productnum"),
				"totalprice", o.get("totalprice"), "notice_url", "http://tuan.wine.example/?mod=openapi&code=MobileApi&act=notify");
	}

	static Map<String, Object> fail(String msg) {
		return st(false, msg);
	}

	static void register() {
		on("act:category_goodslist", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> p : page(r.db.where("products", "category", r.p("type")), r.i("page", 1), 10))
				l.add(productRow(r.db, p));
			return st(true, l);
		});
		on("act:goodslist", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> p : page(r.db.t("products"), r.i("page", 1), 10))
				l.add(productRow(r.db, p));
			return st(true, l);
		});
		on("act:goodsinfo", r -> {
			Map<String, Object> p = r.db.find("products", "id", r.p("id"));
			if (p == null)
				return fail("商品不存在");
			Map<String, Object> row = productRow(r.db, p);
			row.putAll(rec("category", p.get("category"), "sellerid", p.get("sellerid"), "img", img(p.get("img")), "intro",
					p.get("intro"), "content", p.get("content"), "multibuy", p.get("multibuy"), "oncemax", p.get("oncemax"),
					"maxnum", p.get("maxnum"), "successnum", String.valueOf(sold(r.db, p)), "virtualnum", p.get("virtualnum"),
					"time_remain", remain(p), "surplus", String.valueOf(surplus(r.db, p)), "isover",
					num(p.get("end_time")) > num(now()) ? "1" : "0", "wine_id", p.get("wine_id")));
			return st(true, row);
		});

		// addresses
		on("act:getdefaultaddress", r -> {
			Map<String, Object> def = null;
			for (Map<String, Object> a : r.db.where("addresses", "uid", r.p("uid")))
				if (def == null || "1".equals(a.get("default")))
					def = a;
			return def == null ? rec("status", "0", "data", list()) : st(true, addressRow(r.db, def));
		});
		on("act:addresslist", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> a : newest(r.db.where("addresses", "uid", r.p("uid"))))
				l.add(addressRow(r.db, a));
			return st(true, l);
		});
		on("act:addressdel", r -> r.db.remove("addresses", "uid", r.p("uid"), "id", r.p("address_id"))
				? st(true, "删除成功") : fail("地址不存在"));
		on("act:getregins", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> g : r.db.where("regions", "parent", r.p("parent").isEmpty() ? "0" : r.p("parent")))
				l.add(g);
			return st(true, l);
		});
		StubServer.H save = r -> {
			if (userByMid(r.db, r.p("uid")) == null)
				return fail("请先登录");
			if (r.p("name").isEmpty() || r.p("phone").isEmpty() || r.p("address").isEmpty())
				return fail("请填写完整的收货信息");
			Map<String, Object> a;
			if (r.p("address_id").isEmpty()) {
				if (r.db.count("addresses", "uid", r.p("uid")) >= 10)
					return fail("收货地址不能超过10个");
				a = r.db.add("addresses", "id", r.db.newId(), "uid", r.p("uid"), "lastuse", now());
			} else {
				List<Map<String, Object>> l = r.db.where("addresses", "id", r.p("address_id"), "uid", r.p("uid"));
				if (l.isEmpty())
					return fail("地址不存在");
				a = l.get(0);
			}
			for (String k : new String[] { "name", "phone", "zip", "address", "province", "city", "county" })
				a.put(k, r.p(k));
			String def = r.p("default").isEmpty() ? s(a.get("default")) : r.p("default");
			if ("1".equals(def))
				for (Map<String, Object> x : r.db.where("addresses", "uid", r.p("uid")))
					x.put("default", "0");
			a.put("default", def.isEmpty() ? "0" : def);
			return st(true, a.get("id"));
		};
		on("act:addressadd", save);
		on("act:addressupdate", save);

		// orders
		on("act:addorder", r -> {
			Map<String, Object> p = r.db.find("products", "id", r.p("product_id"));
			int n = r.i("num_buys", 0);
			if (p == null || userByMid(r.db, r.p("uid")) == null)
				return fail("下单失败");
			if (n < 1 || n > surplus(r.db, p) || num(p.get("oncemax")) > 0 && n > num(p.get("oncemax")))
				return fail("购买数量超出限制");
			if (num(p.get("end_time")) < num(now()))
				return fail("活动已结束");
			List<Map<String, Object>> al = r.db.where("addresses", "id", r.p("address_id"), "uid", r.p("uid"));
			Map<String, Object> a = al.isEmpty() ? null : al.get(0);
			String id = r.db.newId();
			Map<String, Object> o = r.db.add("tuan_orders", "id", id, "orderid", id, "uid", r.p("uid"), "productid",
					p.get("id"), "productname", p.get("name"), "productnum", String.valueOf(n), "productprice", p.get("nowprice"),
					"totalprice", money(n * dbl(p.get("nowprice"))), "addressid", r.p("address_id"), "name",
					a == null ? "" : a.get("name"), "phone", r.p("phone").isEmpty() && a != null ? a.get("phone") : r.p("phone"),
					"region", a == null ? "" : addressRow(r.db, a).get("region"), "address", a == null ? "" : a.get("address"),
					"pay", r.p("pay"), "note", r.p("beizhu"), "paid", "0", "type", p.get("type"), "time", now());
			return st(true, orderBrief(r.db, o));
		});
		on("act:updateorder", r -> {
			Map<String, Object> o = r.db.find("tuan_orders", "orderid", r.p("orderid"));
			if (o == null)
				return fail("订单不存在");
			o.put("pay", r.p("pay"));
			o.put("note", r.p("note"));
			return st(true, orderBrief(r.db, o));
		});
		on("act:orderinfo", r -> {
			List<Map<String, Object>> l = r.db.where("tuan_orders", "orderid", r.p("oid"), "uid", r.p("uid"));
			if (l.isEmpty())
				return fail("订单不存在");
			Map<String, Object> o = l.get(0);
			return st(true, rec("orderid", o.get("orderid"), "productid", o.get("productid"), "productnum", o.get("productnum"),
					"productprice", o.get("productprice"), "totalprice", o.get("totalprice"), "addressid", o.get("addressid"),
					"region", o.get("region"), "address", o.get("address"), "name", o.get("name"), "phone", o.get("phone"),
					"process", "1".equals(o.get("paid")) ? "已付款" : "未付款", "productname", o.get("productname"), "note",
					o.get("note")));
		});
		// An unpaid order's str_status is the label of its pay button, "付款", which My flash sales also checks to open payment.
		on("act:orderlist", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> o : page(newest(r.db.where("tuan_orders", "uid", r.p("uid"), "paid", r.p("pay"))),
					r.i("page", 1), 10)) {
				Map<String, Object> p = r.db.find("products", "id", s(o.get("productid")));
				l.add(rec("orderid", o.get("orderid"), "name", o.get("productname"), "productid", o.get("productid"),
						"productprice", o.get("productprice"), "productnum", o.get("productnum"), "totalprice",
						o.get("totalprice"), "wine_id", p == null ? "" : p.get("wine_id"), "thumb",
						p == null ? "" : img(p.get("thumb")), "type", o.get("type"), "str_status",
						"1".equals(o.get("paid")) ? ("prize".equals(o.get("type")) ? "已领取" : "已付款") : "付款"));
			}
			return st(true, l);
		});
		on("act:orderdel", r -> {
			List<Map<String, Object>> l = r.db.where("tuan_orders", "orderid", r.p("orderid"), "uid", r.p("uid"), "paid", "0");
			if (l.isEmpty())
				return fail("订单不存在或已付款");
			r.db.t("tuan_orders").remove(l.get(0));
			return st(true, "删除成功");
		});
		on("act:rsyncpayback", r -> {
			Map<String, Object> o = r.db.find("tuan_orders", "orderid", r.p("oid"));
			return o != null && "1".equals(o.get("paid")) ? st(true, "已支付") : fail("订单未支付");
		});
		// Alipay's own server telling notice_url that an order was paid; here only tests play Alipay.
		on("act:notify", r -> {
			// Alipay signs its asynchronous notifications, and the receiving server checks that
			// signature before it trusts one; this stub reads no signature and needs only a known
			// out_trade_no with trade_status TRADE_SUCCESS before it sets paid to 1, then answers
			// with the plain text success or fail that Alipay expects.
			Map<String, Object> o = r.db.find("tuan_orders", "orderid", r.p("out_trade_no"));
			if (o == null || !"TRADE_SUCCESS".equals(r.p("trade_status")))
				return "fail";
			o.put("paid", "1");
			return "success";
		});
		on("act:wxpay", r -> {
			// For a WeChat Pay app payment, WeChat issues the prepayid and the sign is computed
			// from these fields with the merchant key; this stub returns a fixed appid and
			// partnerid, builds prepayid from the order id, and sends the literal UNSIGNED as the
			// sign.
			Map<String, Object> o = r.db.find("tuan_orders", "orderid", r.p("out_trade_no"));
			if (o == null)
				return fail("订单不存在");
			return st(true, rec("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid",
					"prepay" + o.get("orderid"), "noncestr", Long.toHexString(System.nanoTime()), "timestamp", now(), "package",
					"Sign=WXPay", "sign", "UNSIGNED"));
		});

		// zero-price claims
		on("act:check_sign", r -> {
			Map<String, Object> u = userByMid(r.db, r.p("uid"));
			Map<String, Object> p = r.db.find("products", "id", r.p("productid"));
			if (u == null || p == null)
				return fail("请先登录");
			if (r.db.count("tuan_orders", "uid", r.p("uid"), "productid", r.p("productid")) > 0)
				return fail("您已经领取过了");
			if (surplus(r.db, p) == 0 || num(p.get("end_time")) < num(now()))
				return fail("已领完");
			return st(true, rec("phone", s(u.get("tuan_phone"))));
		});
		on("act:s2phone", r -> {
			if (userByMid(r.db, r.p("uid")) == null || r.p("phone").length() != 11)
				return fail("手机号码不正确");
			AccountApi.sendCode(r.db, r.p("phone"));
			return st(true, "验证码已发送");
		});
		on("act:vfcode", r -> {
			Map<String, Object> u = userByMid(r.db, r.p("uid"));
			if (u == null || !AccountApi.codeOk(r.db, r.p("phone"), r.p("vcode")))
				return fail("验证码错误");
			r.db.codes.remove(r.p("phone"));
			u.put("tuan_phone", r.p("phone"));
			return rec("status", "1", "data", "验证成功", "phone", r.p("phone"));
		});
		on("act:get_gift", r -> {
			Map<String, Object> u = userByMid(r.db, r.p("uid"));
			Map<String, Object> p = r.db.find("products", "id", r.p("productid"));
			if (u == null || p == null)
				return fail("领取失败");
			if (s(u.get("tuan_phone")).isEmpty())
				return fail("请先验证手机号");
			if (r.db.count("tuan_orders", "uid", r.p("uid"), "productid", r.p("productid")) > 0)
				return fail("您已经领取过了");
			if (surplus(r.db, p) == 0)
				return fail("已领完");
			String id = r.db.newId();
			String number = String.format("%04d", sold(r.db, p) + 1);
			r.db.add("tuan_orders", "id", id, "orderid", id, "uid", r.p("uid"), "productid", p.get("id"), "productname",
					p.get("name"), "productnum", "1", "productprice", "0", "totalprice", "0", "addressid", "", "name",
					u.get("nickname"), "phone", u.get("tuan_phone"), "region", "", "address", "", "pay", "", "note",
					r.p("msgext"), "paid", "1", "type", "prize", "number", number, "time", now());
			return rec("status", "1", "data", Json.write(rec("orderid", id, "productid", p.get("id"), "name", p.get("name"),
					"number", number)), "phone", u.get("tuan_phone"));
		});
		on("act:view_gift", r -> {
			List<Map<String, Object>> l = r.db.where("tuan_orders", "uid", r.p("uid"), "productid", r.p("productid"));
			if (l.isEmpty())
				return fail("没有领取记录");
			Map<String, Object> o = l.get(0);
			return st(true, rec("orderid", o.get("orderid"), "productid", o.get("productid"), "name", o.get("productname"),
					"number", o.get("number"), "smgext", o.get("note"), "win_number", "暂未开奖", "result", ""));
		});
	}
}
