package com.melriNor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's backend, which can't be had: a plain JDK HTTP server on 127.0.0.1:80
 * that answers every endpoint the app calls, whatever the host (stubs/hosts maps the app's
 * .example hosts here). It dispatches on the request's method name: the m=api/module/obj.method
 * of index.php, the act= of the group-buy API, the method= of the signed order API (/rest), the
 * JSON key of the account API (form field data on pass.*), the get of the
 * /Api/index/project_id/7/ form (field parameter), plain .json files, and images under /img/.
 * The work is done over an in-memory store seeded from stubs/data/seed.json: what one request
 * stores, later requests read back. SMS and e-mail codes are only printed to System.out and kept
 * for tests (lastCode). Payments always stay unpaid.
 */
public final class StubServer {
	interface H {
		Object on(Req r) throws Exception;
	}

	static final Map<String, H> routes = new HashMap<String, H>();
	static final String IMG = "http://img.wine.example/img/";
	static Store db;

	static void on(String key, H h) {
		routes.put(key, h);
	}

	/**
	 * The running server's codes and reset, kept in the system properties so that a copy of this
	 * class in another class loader (Robolectric makes one per sandbox) finds the server already
	 * bound to port 80 and shares it.
	 */
	private static final String SHARED = "com.melriNor.stubserver.shared";
	private static Map<String, String> codes;
	/** The order API's app keys and their secrets (the app's placeholders). */
	static final Map<String, String> ORDER_SECRETS = Map.of("YOUR_ORDER_APP_KEY", "YOUR_ORDER_APP_SECRET");
	private static Runnable resetter;

	/** Starts the server once per JVM; later calls, from any class loader, do nothing. */
	@SuppressWarnings("unchecked")
	public static synchronized void ensureStarted() {
		if (codes != null)
			return;
		synchronized (System.getProperties()) {
			Object shared = System.getProperties().get(SHARED);
			if (shared instanceof Map) {
				codes = (Map<String, String>) ((Map<String, Object>) shared).get("codes");
				resetter = (Runnable) ((Map<String, Object>) shared).get("reset");
				return;
			}
			try {
				AccountApi.register();
				JiupingApi.register();
				WineApi.register();
				ShopApi.register();
				TuanApi.register();
				OrderApi.register();
				Map<String, String> c = new ConcurrentHashMap<String, String>();
				db = new Store(dataDir().resolve("seed.json"), c);
				// Listens where stubs/hosts (the JVM's jdk.net.hosts.file) points the app's hosts: 127.0.0.1.
				InetSocketAddress at = new InetSocketAddress(java.net.InetAddress.getByName("api.wine.example"), 80);
				HttpServer s = HttpServer.create(at, 50);
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newFixedThreadPool(8, r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				codes = c;
				resetter = StubServer::reload;
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("codes", codes);
				m.put("reset", resetter);
				System.getProperties().put(SHARED, m);
				System.out.println("[stub-server] listening on " + at);
			} catch (Exception e) {
				throw new IllegalStateException("stub server failed to start", e);
			}
		}
	}

	/** Throws away everything stored since the start and reloads the seed. */
	public static void reset() {
		ensureStarted();
		resetter.run();
	}

	private static void reload() {
		try {
			Store fresh = new Store(dataDir().resolve("seed.json"), codes);
			synchronized (StubServer.class) {
				codes.clear();
				db = fresh;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last SMS or e-mail code the server made for this mobile or e-mail, or null. */
	public static String lastCode(String mobileOrEmail) {
		ensureStarted();
		return codes.get(mobileOrEmail);
	}

	static Path dataDir() {
		return Paths.get("stubs", "data").toAbsolutePath();
	}

	private static void handle(HttpExchange ex) {
		byte[] out;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		try {
			Req r = new Req(ex);
			Object res;
			if (r.path.startsWith("/img/")) {
				res = image(r.path.substring(5));
				type = r.path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (r.path.endsWith(".apk")) {
				// The update package named by checkVn's url (stubs/data/app/).
				Path p = dataDir().resolve("app").resolve(r.path.substring(r.path.lastIndexOf('/') + 1));
				res = Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
				type = "application/vnd.android.package-archive";
			} else {
				String key = r.routeKey();
				H h = key == null ? null : routes.get(key);
				if (h == null) {
					System.out.println("[stub-server] no handler: " + ex.getRequestMethod() + " " + r.host
							+ ex.getRequestURI() + " key=" + key);
					res = null;
				} else {
					synchronized (StubServer.class) {
						r.db = db;
						res = h.on(r);
					}
				}
			}
			if (res == null) {
				code = 404;
				out = "{\"errno\":\"404\",\"err\":\"not found\",\"rst\":\"\",\"status\":\"0\",\"message\":\"not found\"}"
						.getBytes(StandardCharsets.UTF_8);
			} else if (res instanceof byte[]) {
				out = (byte[]) res;
			} else {
				out = (res instanceof String ? (String) res : Json.write(res)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			code = 500;
			out = "{\"errno\":\"500\",\"err\":\"server error\",\"rst\":\"\",\"status\":\"0\",\"message\":\"server error\"}"
					.getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			// the client went away
		}
	}

	private static byte[] image(String name) throws Exception {
		synchronized (StubServer.class) {
			byte[] b = db.uploads.get(name);
			if (b != null)
				return b;
		}
		Path p = dataDir().resolve("img").resolve(name.replace("..", "")).normalize();
		return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	/** One request: its host, path and parameters (query and form body alike). */
	static final class Req {
		final String method, host, path;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		Store db;
		/** For account calls the condition object, for order calls the data object. */
		Map<String, Object> body;

		@SuppressWarnings("unchecked")
		Req(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceAll(":\\d+$", "");
			path = ex.getRequestURI().getRawPath();
			parse(ex.getRequestURI().getRawQuery());
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				bo.write(buf, 0, n);
			if (bo.size() > 0)
				parse(new String(bo.toByteArray(), StandardCharsets.ISO_8859_1));
		}

		private void parse(String q) {
			if (q == null || q.isEmpty())
				return;
			for (String kv : q.split("&")) {
				if (kv.isEmpty())
					continue;
				int e = kv.indexOf('=');
				String k = e < 0 ? kv : kv.substring(0, e);
				String v = e < 0 ? "" : kv.substring(e + 1);
				p.put(decode(k), decode(v));
			}
		}

		/** Percent-decoding into UTF-8 that also accepts raw bytes and raw characters. */
		static String decode(String s) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '+') {
					b.write(' ');
				} else if (c == '%' && i + 2 < s.length()
						&& Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
					b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
				} else if (c < 256) {
					b.write(c);
				} else {
					byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
					b.write(u, 0, u.length);
				}
			}
			return new String(b.toByteArray(), StandardCharsets.UTF_8);
		}

		@SuppressWarnings("unchecked")
		String routeKey() {
			String m = p.get("m");
			if (m != null && m.startsWith("api/"))
				return "m:" + m.substring(m.lastIndexOf('/') + 1);
			if ("openapi".equals(p.get("mod")) && p.containsKey("act"))
				return "act:" + p.get("act");
			if (path.endsWith("/weixinpay/wxpay.php"))
				return "act:wxpay";
			if (path.equals("/rest") && p.containsKey("method")) {
				Object d = Json.tryParse(p.get("data"));
				body = d instanceof Map ? (Map<String, Object>) d : new LinkedHashMap<String, Object>();
				return signed() ? "rest:" + p.get("method") : "rest:bad_sign";
			}
			if (p.containsKey("parameter")) {
				Object d = Json.tryParse(p.get("parameter"));
				if (d instanceof Map) {
					body = (Map<String, Object>) d;
					return "proj:" + Store.s(body.get("get"));
				}
			}
			if (p.containsKey("data")) {
				Object d = Json.tryParse(p.get("data"));
				if (d instanceof Map && ((Map<String, Object>) d).containsKey("key")) {
					Object c = ((Map<String, Object>) d).get("condition");
					body = c instanceof Map ? (Map<String, Object>) c : new LinkedHashMap<String, Object>();
					return "pass:" + ((Map<String, Object>) d).get("key");
				}
			}
			if (path.endsWith(".json"))
				return "file:" + path.substring(path.lastIndexOf('/') + 1);
			return null;
		}

		/** The order API's signature: MD5(secret + the parameters' names and values in name order + secret), upper case. */
		private boolean signed() {
			String secret = ORDER_SECRETS.get(p("appkey"));
			if (secret == null)
				return false;
			StringBuilder b = new StringBuilder(secret);
			for (String k : new java.util.TreeSet<String>(p.keySet()))
				if (!k.equals("sign"))
					b.append(k).append(p.get(k));
			try {
				byte[] h = java.security.MessageDigest.getInstance("MD5")
						.digest(b.append(secret).toString().getBytes(StandardCharsets.UTF_8));
				return String.format("%032X", new java.math.BigInteger(1, h)).equals(p("sign"));
			} catch (Exception e) {
				return false;
			}
		}

		/** A parameter, "" when missing. For account and order calls the JSON body counts too. */
		String p(String k) {
			String v = p.get(k);
			if (v == null && body != null && body.get(k) != null && !(body.get(k) instanceof Map)
					&& !(body.get(k) instanceof java.util.List))
				v = body.get(k).toString();
			return v == null ? "" : v;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(p(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** Starts the server and keeps it running until the process is stopped. */
	public static void main(String[] args) throws Exception {
		ensureStarted();
		Thread.currentThread().join();
	}
}
