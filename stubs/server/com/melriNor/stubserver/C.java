/*
 * Holds helpers that the handler classes share: the errno/err/rst envelope for index.php?m= calls
 * and the status/data envelope, paging by page number or by id cursor, Unix-second times, and
 * number parsing that gives 0 on bad input. It also looks up users and wines in the Store. wineRow
 * turns one wine into the many duplicate field names the app's lists read, taking the price from
 * the cheapest "goods" row and the counts from notes and goods. Cursor paging orders rows by their
 * ids read as numbers: afterCursor takes the ids below the cursor, and nextCursor returns "0" once
 * no smaller id is left.
 */
package com.melriNor.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/** Reply envelopes, paging, time and the record shapes shared by several areas. */
final class C {
	private C() {
	}

	// ---- envelopes ----
	/** The api (index.php?m=) envelope. */
	static Map<String, Object> ok(Object rst) {
		return rec("errno", "0", "err", "", "rst", rst);
	}

	static Map<String, Object> err(String errno, String msg) {
		return rec("errno", errno, "err", msg, "rst", "false");
	}

	/** rst "true" or "false", as the action parsers read. */
	static Map<String, Object> act(boolean ok, String failMsg) {
		return ok ? ok("true") : err("1", failMsg);
	}

	/** The group-buy and order envelopes: status plus data. */
	static Map<String, Object> st(boolean ok, Object data) {
		return rec("status", ok ? "1" : "0", "data", data);
	}

	// ---- time ----
	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String fmt(Object secs) {
		long t = Long.parseLong(s(secs).isEmpty() ? now() : s(secs));
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t * 1000));
	}

	// ---- paging ----
	static <T> List<T> page(List<T> all, int page, int size) {
		if (page < 1)
			page = 1;
		int from = (page - 1) * size;
		if (from >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	/** Newest first by numeric id. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(l);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(num(b.get("id")), num(a.get("id")));
			}
		});
		return out;
	}

	/** Items after the cursor (an id; "0" or "" = from the top), newest first. */
	static List<Map<String, Object>> afterCursor(List<Map<String, Object>> l, String cursor, int size) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		long c = num(cursor);
		for (Map<String, Object> r : newest(l))
			if ((c <= 0 || num(r.get("id")) < c) && out.size() < size)
				out.add(r);
		return out;
	}

	/** The cursor for the next call: the last id given, or "0" when nothing follows. */
	static String nextCursor(List<Map<String, Object>> all, List<Map<String, Object>> given) {
		if (given.isEmpty())
			return "0";
		long last = num(given.get(given.size() - 1).get("id"));
		for (Map<String, Object> r : all)
			if (num(r.get("id")) < last)
				return String.valueOf(last);
		return "0";
	}

	static long num(Object o) {
		try {
			return (long) Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double dbl(Object o) {
		try {
			return Double.parseDouble(s(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String money(double d) {
		return d == Math.floor(d) ? String.valueOf((long) d) : String.format("%.2f", d);
	}

	static String img(Object name) {
		String n = s(name);
		return n.isEmpty() || n.startsWith("http") ? n : StubServer.IMG + n;
	}

	/** Distance in metres between two coordinates. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return l;
	}

	// ---- users ----
	static Map<String, Object> user(Store db, String uid) {
		return db.find("users", "uid", uid);
	}

	static Map<String, Object> userByMid(Store db, String mid) {
		return db.find("users", "mid", mid);
	}

	static Map<String, Object> userBySid(Store db, String sid) {
		String uid = db.sessions.get(sid);
		return uid == null ? null : user(db, uid);
	}

	static String avatar(Map<String, Object> u) {
		return u == null ? "" : img(u.get("avatar"));
	}

	static String nick(Store db, Object uid) {
		Map<String, Object> u = user(db, s(uid));
		return u == null ? "" : s(u.get("nickname"));
	}

	// ---- wines ----
	static Map<String, Object> wine(Store db, String id) {
		return db.find("wines", "id", id);
	}

	/** Kind of a wine as the one-hour-delivery lists give it: 1 red, 2 baijiu, 3 other spirits. */
	static String kind(Map<String, Object> w) {
		String t = s(w.get("type"));
		return t.equals("0") ? "1" : t.equals("1") ? "2" : "3";
	}

	static int noteCount(Store db, Object wineId) {
		return db.count("notes", "wine_id", s(wineId));
	}

	/** Wine score on the 10-point scale: the mean of its notes (stars x 2), else the seed score. */
	static String score(Store db, Map<String, Object> w) {
		List<Map<String, Object>> n = db.where("notes", "wine_id", s(w.get("id")));
		if (n.isEmpty())
			return s(w.get("score"));
		double sum = 0;
		for (Map<String, Object> r : n)
			sum += dbl(r.get("wine_score")) * 2;
		return String.format("%.1f", sum / n.size());
	}

	static List<Map<String, Object>> goodsOf(Store db, Object wineId) {
		return db.where("goods", "wine_id", s(wineId));
	}

	static double minPrice(Store db, Map<String, Object> w) {
		double m = 0;
		for (Map<String, Object> g : goodsOf(db, w.get("id")))
			if (m == 0 || dbl(g.get("price")) < m)
				m = dbl(g.get("price"));
		return m == 0 ? dbl(w.get("price")) : m;
	}

	static double maxPrice(Store db, Map<String, Object> w) {
		double m = 0;
		for (Map<String, Object> g : goodsOf(db, w.get("id")))
			m = Math.max(m, dbl(g.get("price")));
		return m == 0 ? dbl(w.get("price")) : m;
	}

	/** Flash-sale product selling this wine, or null. */
	static Map<String, Object> productOf(Store db, Object wineId) {
		return db.find("products", "wine_id", s(wineId));
	}

	/** One wine in the fields every wine list of the app reads. */
	static Map<String, Object> wineRow(Store db, Map<String, Object> w) {
		String id = s(w.get("id"));
		Map<String, Object> p = productOf(db, id);
		String cnt = String.valueOf(noteCount(db, id));
		String sc = score(db, w);
		return rec("id", id, "wine_id", id, "winename_id", id, "alias_wine_id", id, "standa_wine_id", id,
				"wine_hid", id, "cname", w.get("cname"), "fname", w.get("fname"), "ename", w.get("fname"),
				"price", money(minPrice(db, w)), "img", img(w.get("img")), "type", w.get("type"),
				"wine_score", sc, "jp_avg_score", sc, "avg_score", sc, "comment_num", cnt, "jp_count", cnt,
				"total_comments", cnt, "mark", w.get("fname"), "country_id", w.get("country_id"),
				"winetype_id", w.get("winetype_id"), "tc_shop_count", String.valueOf(goodsOf(db, id).size()),
				"shop_min_price", money(minPrice(db, w)), "shop_max_price", money(maxPrice(db, w)),
				"shop_count", String.valueOf(goodsOf(db, id).size()), "region", w.get("region"),
				"is_t", p == null ? "0" : "1", "is_followed", "0");
	}

	static List<Object> wineRows(Store db, List<Map<String, Object>> ws) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> w : ws)
			out.add(wineRow(db, w));
		return out;
	}

	/** Wines whose names hold the keyword (all when it is empty). */
	static List<Map<String, Object>> search(Store db, String kw) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		String k = kw.trim().toLowerCase();
		for (Map<String, Object> w : db.t("wines"))
			if (k.isEmpty() || s(w.get("cname")).toLowerCase().contains(k)
					|| s(w.get("fname")).toLowerCase().contains(k))
				out.add(w);
		return out;
	}
}
