package com.melriNor.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.melriNor.stubserver.StubServer.H;

import static com.melriNor.stubserver.C.*;
import static com.melriNor.stubserver.StubServer.on;
import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/**
 * Wines: home banner and tiles, search, wine details and their notes and scores, the wine
 * libraries and rankings, wineries, brands, shopping guides and label scans.
 */
final class WineApi {
	private WineApi() {
	}

	/** The notes of a wine in the jp_* shape of the wine and goods detail screens. */
	static List<Object> jpRows(Store db, List<Map<String, Object>> l) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : l) {
			Map<String, Object> u = user(db, s(n.get("uid")));
			Map<String, Object> w = wine(db, s(n.get("wine_id")));
			out.add(rec("jp_id", n.get("id"), "topic_id", n.get("id"), "user_id", n.get("uid"), "user_nickname",
					u == null ? "" : u.get("nickname"), "alias_wine_id", n.get("wine_id"), "standa_wine_id",
					n.get("wine_id"), "user_pic", avatar(u), "jp_content", n.get("content"), "jp_wine_year",
					n.get("wine_year"), "jp_score", n.get("wine_score"), "jp_reply_num",
					String.valueOf(db.count("replies", "tid", s(n.get("id")))), "jp_wine_price", n.get("price"),
					"jp_wine_cname", w == null ? n.get("wine_name") : w.get("cname"), "jp_wine_fname",
					w == null ? n.get("wine_e_name") : w.get("fname"), "jp_time", n.get("time")));
		}
		return out;
	}

	static List<Object> names(Object list, String key) {
		List<Object> out = new ArrayList<Object>();
		if (list instanceof List)
			for (Object o : (List<?>) list)
				out.add(rec(key, ((Map<?, ?>) o).get(key.equals("cname") && ((Map<?, ?>) o).containsKey("name") ? "name" : key)));
		return out;
	}

	static Map<String, Object> imgs(Map<String, Object> w) {
		return rec("s", list(img(w.get("img"))), "l", list(img(w.get("img"))));
	}

	/** The wine detail of the dzjp API, red and spirit fields together. */
	static Map<String, Object> detail(Store db, Map<String, Object> w) {
		Map<String, Object> row = wineRow(db, w);
		Map<String, Object> wy = db.find("wineries", "id", s(w.get("winery_id")));
		Map<String, Object> p = productOf(db, w.get("id"));
		List<Object> region = new ArrayList<Object>();
		if (w.get("regions") instanceof List)
			region.addAll((List<?>) w.get("regions"));
		List<Object> grape = new ArrayList<Object>();
		if (w.get("grapes") instanceof List)
			grape.addAll((List<?>) w.get("grapes"));
		row.putAll(rec("description", w.get("description"), "country_id", w.get("country_id"), "country_cname",
				w.get("country_cname"), "winetype_cname", w.get("winetype_cname"), "wintype_fname", w.get("winetype_fname"),
				"level_id", s(w.get("level_id")).isEmpty() ? "0" : w.get("level_id"), "level_sname", w.get("level_sname"),
				"winery_id", wy == null ? "0" : wy.get("id"), "winery_cname", wy == null ? "" : wy.get("cname"),
				"winery_is_mz", wy == null ? "0" : wy.get("is_mz"), "honor_id", s(w.get("honor_id")).isEmpty() ? "0" : w.get("honor_id"), "honor_cname", w.get("honor_cname"), "sg_id",
				p == null ? "0" : p.get("id"), "sg_price", p == null ? "0" : p.get("nowprice"), "region", region, "grape",
				grape, "img", imgs(w), "capacity", w.get("capacity"), "alcohol_degree", w.get("alcohol_degree"),
				"brew_house", w.get("brew_house"), "raw_material", w.get("raw_material"), "product_features",
				w.get("product_features"), "brand_culture", w.get("brand_culture"), "brew_process", w.get("brew_process"),
				"honor_awards", w.get("honor_awards"), "region_id", w.get("region_id"), "region_cname", w.get("region"),
				"region_ename", w.get("region"), "flavor_cname", w.get("flavor_cname"), "type_cname", w.get("type_cname")));
		return row;
	}

	static List<Object> scores(Map<String, Object> w) {
		List<Object> l = new ArrayList<Object>();
		if (w != null && w.get("scores") instanceof List)
			l.addAll((List<?>) w.get("scores"));
		return l;
	}

	/** Price band 1..5 of the wine library filters (0 or other = all). */
	static boolean inBand(double price, String band) {
		switch (band) {
		case "1": return price < 100;
		case "2": return price >= 100 && price < 200;
		case "3": return price >= 200 && price < 500;
		case "4": return price >= 500 && price < 1000;
		case "5": return price >= 1000;
		default: return true;
		}
	}

	static boolean is(String filter, Object value) {
		return filter.isEmpty() || filter.equals("0") || filter.equals(s(value));
	}

	static void sortWines(final Store db, List<Map<String, Object>> l, final String how) {
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				switch (how) {
				case "comments": return noteCount(db, b.get("id")) - noteCount(db, a.get("id"));
				case "score": return Double.compare(dbl(score(db, b)), dbl(score(db, a)));
				case "high": return Double.compare(minPrice(db, b), minPrice(db, a));
				case "low": return Double.compare(minPrice(db, a), minPrice(db, b));
				default: return 0;
				}
			}
		});
	}

	/** Average colour of an image, or null when it cannot be read. */
	static int[] colour(byte[] b) {
		try {
			BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
			if (im == null)
				return null;
			long r = 0, g = 0, bl = 0, n = 0;
			for (int y = 0; y < im.getHeight(); y += Math.max(1, im.getHeight() / 32))
				for (int x = 0; x < im.getWidth(); x += Math.max(1, im.getWidth() / 32)) {
					int c = im.getRGB(x, y);
					r += (c >> 16) & 255;
					g += (c >> 8) & 255;
					bl += c & 255;
					n++;
				}
			return new int[] { (int) (r / n), (int) (g / n), (int) (bl / n) };
		} catch (Exception e) {
			return null;
		}
	}

	/** The wine whose label picture has the colour of the photo, or null. */
	static Map<String, Object> recognise(Store db, byte[] photo) {
		int[] c = colour(photo);
		if (c == null)
			return null;
		for (Map<String, Object> w : db.t("wines")) {
			try {
				int[] l = colour(Files.readAllBytes(StubServer.dataDir().resolve("img").resolve(s(w.get("img")))));
				if (l != null && Math.abs(l[0] - c[0]) + Math.abs(l[1] - c[1]) + Math.abs(l[2] - c[2]) < 30)
					return w;
			} catch (Exception e) {
				// no label picture
			}
		}
		return null;
	}

	static Map<String, Object> scanRow(Store db, Map<String, Object> sc) {
		// A scan still being recognised names no wine yet.
		Map<String, Object> w = "1".equals(sc.get("status")) ? wine(db, s(sc.get("wine_id"))) : null;
		return rec("scan_id", sc.get("id"), "scan_img", img(sc.get("img")), "scan_time", sc.get("time"), "scan_status",
				sc.get("status"), "scan_error", sc.get("error"), "alias_wine_id", w == null ? "" : w.get("id"),
				"standa_wine_id", w == null ? "" : w.get("id"), "cname", w == null ? "" : w.get("cname"), "ename",
				w == null ? "" : w.get("fname"), "jp_avg_score", w == null ? "0" : score(db, w), "jp_count",
				w == null ? "0" : String.valueOf(noteCount(db, w.get("id"))));
	}

	static void register() {
		// home
		on("m:wine_guide.banner_new", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> b : r.db.t("banners"))
				l.add(rec("pic_url", img(b.get("pic_url")), "url", b.get("url")));
			return ok(l);
		});
		on("file:data3.01.json", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> t : r.db.t("tiles"))
				l.add(rec("img", img(t.get("img")), "id", t.get("id")));
			return rec("sg", l);
		});
		on("file:dzjp_flash_buy_brand.json", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> b : r.db.t("flash_brands"))
				l.add(rec("id", b.get("id"), "title", b.get("title"), "logo", img(b.get("logo")), "list_ad",
						img(b.get("list_ad")), "join_brand", b.get("join_brand"), "line_sort", b.get("line_sort"),
						"is_close", b.get("is_close"), "down_time", b.get("down_time"), "update_time", b.get("update_time"),
						"create_time", b.get("create_time")));
			return l;
		});

		// search
		H suggest = r -> {
			List<Object> l = new ArrayList<Object>();
			if (!r.p("keyword").trim().isEmpty())
				for (Map<String, Object> w : page(search(r.db, r.p("keyword")), r.i("page", 1), 10))
					l.add(rec("cname", w.get("cname"), "fname", w.get("fname"), "id", w.get("id")));
			return ok(l);
		};
		on("m:wine.search_list_v291", suggest);
		on("m:wine.search_list_v285", suggest);
		on("m:jk.search", r -> {
			List<Map<String, Object>> found = search(r.db, r.p("keyword"));
			boolean hit = !found.isEmpty() && !r.p("keyword").trim().isEmpty();
			List<Map<String, Object>> rows = hit ? found : new ArrayList<Map<String, Object>>(r.db.where("wines", "recommend", "1"));
			return ok(rec("type", hit ? "1" : "0", "total", String.valueOf(hit ? found.size() : 0), "data",
					wineRows(r.db, page(rows, r.i("page", 1), 10))));
		});
		H info = r -> {
			Map<String, Object> w = wine(r.db, r.p("wineid"));
			return w == null ? err("1", "酒款不存在") : ok(wineRow(r.db, w));
		};
		on("m:wine.wine_info_v291", info);
		on("m:wine.wine_info", info);

		// wine details
		on("m:wine.jk_alias_wine_detail", r -> {
			Map<String, Object> w = wine(r.db, r.p("alias_wine_id"));
			return w == null ? err("1", "酒款不存在") : ok(detail(r.db, w));
		});
		on("m:wine.jk_alias_wine_detail_jp_list", r -> {
			List<Map<String, Object>> all = newest(r.db.where("notes", "wine_id", r.p("alias_wine_id")));
			return ok(rec("total", String.valueOf(all.size()), "data",
					jpRows(r.db, page(all, r.i("page", 1), r.i("limit", 10)))));
		});
		// The goods page reads 20 notes a page.
		on("m:jp.ysd_goods_detail_jp_list", r -> {
			List<Map<String, Object>> all = newest(r.db.where("notes", "wine_id", r.p("standa_wine_id")));
			return ok(rec("total", String.valueOf(all.size()), "data",
					jpRows(r.db, page(all, r.i("page", 1), r.i("limit", 20)))));
		});
		on("m:wine.jk_alias_wine_detail_score", r -> ok(scores(wine(r.db, r.p("alias_wine_id")))));
		on("m:wine.ysd_goods_detail_standa_wine_year_score", r -> ok(scores(wine(r.db, r.p("standa_wine_id")))));
		on("m:wine.ysd_goods_detail_standa_wine_info", r -> {
			Map<String, Object> w = wine(r.db, r.p("standa_wine_id"));
			if (w == null)
				return ok(rec("standa_wine_id", "0"));
			Map<String, Object> wy = r.db.find("wineries", "id", s(w.get("winery_id")));
			Map<String, Object> b = r.db.find("brands", "id", s(w.get("brand_id")));
			Map<String, Object> none = rec("id", "0", "cname", "", "fname", "");
			if (s(w.get("type")).equals("0"))
				return ok(rec("standa_wine_id", w.get("id"), "standa_wine_description", w.get("description"),
						"winery_is_mz", wy == null ? "0" : wy.get("is_mz"), "winery",
						wy == null ? none : rec("id", wy.get("id"), "cname", wy.get("cname"), "fname", wy.get("fname")),
						"winetype", list(rec("cname", w.get("winetype_cname"))), "country", rec("cname", w.get("country_cname")),
						"region", names(w.get("regions"), "cname"), "wineryhonor", list(), "grape", names(w.get("grapes"), "cname")));
			Map<String, Object> kindObj = s(w.get("spirit_type")).equals("0") || s(w.get("spirit_type")).isEmpty() ? none
					: rec("id", w.get("spirit_type"), "cname", w.get("type_cname"), "fname", w.get("type_cname"));
			return ok(rec("standa_wine_id", w.get("id"), "brand",
					b == null ? none : rec("id", b.get("id"), "cname", b.get("cname"), "fname", b.get("fname")),
					"standa_wine_capacity", w.get("capacity"), "standa_wine_alcohol_degree", w.get("alcohol_degree"),
					"standa_wine_raw_material", w.get("raw_material"), "standa_wine_honor_awards", w.get("honor_awards"),
					"region", rec("cname", w.get("region")), "standa_wine_description", w.get("description"),
					"standa_wine_brew_process", w.get("brew_process"), "flavor",
					rec("id", s(w.get("type")).equals("1") ? "1" : "0", "cname", w.get("flavor_cname"), "fname",
							w.get("flavor_cname")), "type", kindObj));
		});
		on("m:jiuping.fetch_list", r -> ok(JiupingApi.notes(r.db,
				page(newest(r.db.where("notes", "wine_id", r.p("wine_id"))), r.i("page", 1), 10), "")));
		on("m:jiuping.jiuping_count", r -> ok(String.valueOf(noteCount(r.db, r.p("wine_id")))));
		on("m:jk.bldetail", r -> {
			Map<String, Object> w = wine(r.db, r.p("wineid"));
			if (w == null)
				return err("1", "酒款不存在");
			Map<String, Object> b = r.db.find("brands", "id", s(w.get("brand_id")));
			Map<String, Object> p = productOf(r.db, w.get("id"));
			Map<String, Object> buy = rec("source", "offline_shop", "data", "");
			double lat = r.d("lat", 39.9), lng = r.d("lng", 116.4);
			Map<String, Object> near = null;
			double best = 0;
			for (Map<String, Object> g : goodsOf(r.db, w.get("id"))) {
				Map<String, Object> sh = r.db.find("shops", "id", s(g.get("shop_id")));
				double m = metres(lat, lng, dbl(sh.get("lat")), dbl(sh.get("lng")));
				if (near == null || m < best) {
					best = m;
					near = rec("goods_id", g.get("goods_id"), "id", sh.get("id"), "name", sh.get("name"), "cname",
							w.get("cname"), "price", g.get("price"), "tel", sh.get("tel"), "year", g.get("year"), "distance",
							String.format("%.1f", m));
				}
			}
			if (near != null)
				buy.put("data", near);
			List<Object> images = list(rec("big_img", img(w.get("img"))));
			Map<String, Object> row = detail(r.db, w);
			row.putAll(rec("specificat", w.get("capacity"), "official_price", w.get("price"), "status", "1", "ln_img",
					img(w.get("img")), "region", w.get("region"), "min_price", money(minPrice(r.db, w)), "max_price",
					money(maxPrice(r.db, w)), "brand_name", b == null ? "" : b.get("cname"), "image_info", img(w.get("img")),
					"type", w.get("type_cname"), "flavor", w.get("flavor_cname"), "is_t",
					p == null ? "0" : rec("id", p.get("id"), "t_price", p.get("nowprice")), "buy", buy, "images", images,
					"ename", w.get("fname")));
			return ok(row);
		});

		// wine libraries and rankings
		on("m:jk.hwine_filter", r -> {
			List<Object> brand = new ArrayList<Object>();
			brand.add(rec("id", "0", "cname", "全部品牌", "fname", "All"));
			for (Map<String, Object> b : r.db.where("brands", "kind", "1"))
				brand.add(rec("id", b.get("id"), "cname", b.get("cname"), "fname", b.get("fname")));
			return ok(rec("brand", brand, "grape", brand));
		});
		on("m:jk.hwine_filter_list", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : r.db.where("wines", "type", "0"))
				if (is(r.p("t"), w.get("winetype_id")) && is(r.p("c"), w.get("country_id")) && is(r.p("b"), w.get("brand_id"))
						&& is(r.p("r"), w.get("fr_region_id")) && inBand(minPrice(r.db, w), r.p("p")))
					l.add(w);
			String[] sorts = { "", "comments", "score", "high", "low" };
			sortWines(r.db, l, sorts[Math.min(4, Math.max(0, r.i("o", 0)))]);
			return ok(rec("total", String.valueOf(l.size()), "data", wineRows(r.db, page(l, r.i("page", 1), 10))));
		});
		on("m:wine.filter_condition", r -> {
			Map<String, Object> f = r.db.t("filters").get(0);
			return ok(rec("type", f.get("type"), "country", f.get("country"), "france_region", f.get("france_region"),
					"grape", f.get("grape")));
		});
		on("m:jk.lwine_filter", r -> {
			Map<String, Object> f = r.db.t("filters").get(0);
			List<Object> brand = new ArrayList<Object>();
			brand.add(rec("id", "0", "cname", "全部品牌"));
			for (Map<String, Object> b : r.db.where("brands", "kind", "3"))
				brand.add(rec("id", b.get("id"), "cname", b.get("cname")));
			return ok(rec("type", f.get("spirit_type"), "region", f.get("spirit_region"), "brand", brand));
		});
		// The spirits and baijiu libraries read 20 wines a page.
		on("m:jk.lwine_filter_list", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : r.db.where("wines", "type", "2"))
				if (is(r.p("t"), w.get("spirit_type")) && is(r.p("r"), w.get("region_id")) && is(r.p("b"), w.get("brand_id"))
						&& inBand(minPrice(r.db, w), r.p("p")))
					l.add(w);
			String[] sorts = { "", "comments", "score", "high", "low" };
			sortWines(r.db, l, sorts[Math.min(4, Math.max(0, r.i("o", 0)))]);
			return ok(rec("total", String.valueOf(l.size()), "data", wineRows(r.db, page(l, r.i("page", 1), 20))));
		});
		// baijiu library (JiukuDetails_baijiu): flavour, region, brand
		on("m:jk.bwine_filter", r -> {
			Map<String, Object> f = r.db.t("filters").get(0);
			List<Object> brand = new ArrayList<Object>();
			brand.add(rec("id", "0", "cname", "全部品牌"));
			for (Map<String, Object> b : r.db.where("brands", "kind", "2"))
				brand.add(rec("id", b.get("id"), "cname", b.get("cname")));
			return ok(rec("flavor", f.get("baijiu_flavor"), "region", f.get("baijiu_region"), "brand", brand));
		});
		on("m:jk.bwine_filter_list", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : r.db.where("wines", "type", "1"))
				if (is(r.p("t"), w.get("flavor_id")) && is(r.p("r"), w.get("region_id")) && is(r.p("b"), w.get("brand_id"))
						&& inBand(minPrice(r.db, w), r.p("p")))
					l.add(w);
			String[] sorts = { "", "comments", "score", "high", "low" };
			sortWines(r.db, l, sorts[Math.min(4, Math.max(0, r.i("o", 0)))]);
			return ok(rec("total", String.valueOf(l.size()), "data", wineRows(r.db, page(l, r.i("page", 1), 20))));
		});
		on("m:wine.jk_alias_wine_scan_list", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> sc : page(newest(r.db.where("scans", "status", "1")), r.i("page", 1), r.i("limit", 10))) {
				Map<String, Object> w = wine(r.db, s(sc.get("wine_id")));
				if (w == null)
					continue;
				Map<String, Object> row = wineRow(r.db, w);
				row.put("scan_time", sc.get("time"));
				l.add(row);
			}
			return ok(rec("data", l));
		});
		on("m:wine.jk_alias_wine_click_hot_list", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(r.db.t("wines"));
			final Store db = r.db;
			Collections.sort(l, (a, b) -> Long.compare(num(b.get("clicks")) + db.count("wine_follows", "wine_id", s(b.get("id"))),
					num(a.get("clicks")) + db.count("wine_follows", "wine_id", s(a.get("id")))));
			return ok(wineRows(r.db, l.subList(0, Math.min(10, l.size()))));
		});
		on("m:wine.jk_alias_wine_jp_hot_list", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(r.db.t("wines"));
			sortWines(r.db, l, "comments");
			return ok(wineRows(r.db, l.subList(0, Math.min(10, l.size()))));
		});

		// wineries
		on("m:wine.winery_info", r -> {
			Map<String, Object> wy = r.db.find("wineries", "id", r.p("winery_id"));
			return wy == null ? ok("") : ok(rec("info", rec("id", wy.get("id"), "cname", wy.get("cname"), "fname",
					wy.get("fname"), "description", wy.get("description"))));
		});
		// Only a known winery has wines (wines without a winery carry winery_id 0).
		on("m:wine.get_wines_by_winery", r -> ok(rec("data", r.db.find("wineries", "id", r.p("winery_id")) == null ? list()
				: wineRows(r.db, page(r.db.where("wines", "winery_id", r.p("winery_id")), r.i("page", 1), r.i("count", 10))))));
		on("m:wine.get_winery_img", r -> {
			// The chateaux screens ask by the id of their local database (mz_id).
			Map<String, Object> wy = r.db.find("wineries", "id", r.p("wid"));
			if (wy == null)
				wy = r.db.find("wineries", "mz_id", r.p("wid"));
			List<Object> l = new ArrayList<Object>();
			if (wy != null && wy.get("imgs") instanceof List)
				for (Object o : (List<?>) wy.get("imgs"))
					l.add(img(o));
			return ok(l);
		});

		// brand museum (grape = wine brands, tastemeeting = spirits)
		on("m:grape.show", r -> {
			String kind = r.p("type").isEmpty() ? "1" : r.p("type");
			List<Map<String, Object>> all = r.db.where("brands", "kind", kind);
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> b : page(all, r.i("page", 1), r.i("count", 10)))
				l.add(rec("id", b.get("id"), "name", b.get("cname"), "logo", img(b.get("logo"))));
			return ok(rec("total", String.valueOf(all.size()), "data", l));
		});
		H brandInfo = r -> {
			Map<String, Object> b = r.db.find("brands", "id", r.p("brand_id"));
			return b == null ? ok("") : ok(rec("id", b.get("id"), "name", b.get("cname"), "description", b.get("description")));
		};
		on("m:grape.brand_info", brandInfo);
		on("m:tastemeeting.brand_info", brandInfo);
		H brandWines = r -> {
			List<Map<String, Object>> l = r.db.where("wines", "brand_id", r.p("brand_id"));
			return ok(rec("total", String.valueOf(l.size()), "data", wineRows(r.db, page(l, r.i("page", 1), r.i("count", 10)))));
		};
		for (String k : new String[] { "grape.wine_list", "grape.spirit_list", "tastemeeting.wine_list", "tastemeeting.spirit_list" })
			on("m:" + k, brandWines);

		// shopping guides
		on("m:wine_guide.get_third_type", r -> ok(r.db.t("filters").get(0).get("third_title")));
		on("m:wine_guide.show", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> g : page(r.db.where("guides", "type", r.p("type")), r.i("page", 1), r.i("count", 10)))
				l.add(rec("id", g.get("id"), "thum_img", img(g.get("thum_img")), "wine_id", g.get("wine_id"), "guide_title",
						g.get("guide_title"), "recommend_reason", g.get("recommend_reason"), "discount_price",
						g.get("discount_price"), "origin_price", g.get("origin_price"), "sales_num", g.get("sales_num"),
						"outofdate_time", g.get("outofdate_time")));
			return ok(l);
		});
		// The app reads a reply that contains "false" as "still valid".
		on("m:wine_guide.is_valid", r -> {
			Map<String, Object> g = r.db.find("guides", "id", r.p("id"));
			boolean expired = g == null || num(g.get("outofdate_time")) < num(now());
			return ok(rec("is_outofdate", expired ? "true" : "false"));
		});

		// label scans
		on("m:scan.distinguish", r -> {
			String name = JiupingApi.upload(r.db, r.p("img_str"), r.p("img_ext"));
			Map<String, Object> w = recognise(r.db, r.db.uploads.get(name));
			Map<String, Object> sc = r.db.add("scans", "id", r.db.newId(), "uid", r.p("uid"), "uname", r.p("uname"),
					"wine_id", w == null ? "" : w.get("id"), "status", "0", "error", "0", "img", name, "time", now());
			return ok(rec("id", sc.get("id")));
		});
		on("m:scan.fetch", r -> {
			Map<String, Object> sc = r.db.find("scans", "id", r.p("id"));
			if (sc == null)
				return err("700001", "识别记录不存在");
			Map<String, Object> w = wine(r.db, s(sc.get("wine_id")));
			sc.put("status", w == null ? "2" : "1");
			sc.put("error", w == null ? "0" : "1");
			if (w == null)
				return rec("errno", "700002", "err", "未识别出酒标", "rst", "");
			Map<String, Object> row = wineRow(r.db, w);
			row.put("label_img", img(w.get("img")));
			return ok(list(row));
		});
		on("m:scan.get_record", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> u : r.db.t("users")) {
				int n = r.db.count("scans", "uid", s(u.get("uid")));
				if (n > 0)
					l.add(rec("cn", String.valueOf(n), "uid", u.get("uid"), "uname", u.get("nickname"), "avatar_url", avatar(u)));
			}
			return ok(rec("total", String.valueOf(l.size()), "data", page(l, r.i("page", 1), 10)));
		});
		String[][] tabs = { { "know", "1" }, { "unknow", "0" }, { "nowine", "2" } };
		for (final String[] t : tabs)
			on("m:scan." + t[0] + "_scan_list_by_user_id", r -> {
				List<Map<String, Object>> all = newest(r.db.where("scans", "uid", r.p("user_id"), "status", t[1]));
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> sc : page(all, r.i("page", 1), r.i("limit", 10)))
					l.add(scanRow(r.db, sc));
				return ok(rec("total", String.valueOf(all.size()), "data", l));
			});
		on("m:scan.scan_delete", r -> r.db.remove("scans", "id", r.p("scan_id"), "uid", r.p("user_id")) ? ok("true")
				: err("1", "删除失败"));
		on("m:scan.scan_error", r -> {
			List<Map<String, Object>> l = r.db.where("scans", "id", r.p("scan_id"), "uid", r.p("user_id"));
			if (l.isEmpty())
				return err("1", "报错失败");
			l.get(0).put("error", "3");
			return ok("true");
		});
	}
}
