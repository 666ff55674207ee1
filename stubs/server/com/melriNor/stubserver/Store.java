package com.melriNor.stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's in-memory data: named tables of records (String-valued maps), seeded from the
 * data file, plus sessions, the codes sent by "SMS" or "e-mail" and uploaded images. Callers hold
 * the store's lock for a whole request (StubServer does).
 */
final class Store {
	final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	final Map<String, String> sessions = new HashMap<String, String>(); // sid -> uid
	final Map<String, String> codes; // mobile or email -> code, shared with StubServer.lastCode
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // name -> bytes
	private int seq = 100000;

	@SuppressWarnings("unchecked")
	Store(Path seed, Map<String, String> codes) throws Exception {
		this.codes = codes;
		Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed),
				StandardCharsets.UTF_8));
		for (Map.Entry<String, Object> e : root.entrySet()) {
			if (e.getValue() instanceof List)
				tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
			else
				tables.put(e.getKey(), new ArrayList<Map<String, Object>>(java.util.Collections
						.singletonList((Map<String, Object>) e.getValue())));
		}
		// Seed times are relative: "x_ago" seconds before now, "x_in" seconds after now, both
		// stored as "x" in unix seconds.
		long now = System.currentTimeMillis() / 1000;
		for (List<Map<String, Object>> l : tables.values())
			for (Map<String, Object> r : l)
				for (String k : new ArrayList<String>(r.keySet())) {
					if (k.endsWith("_ago"))
						r.put(k.substring(0, k.length() - 4), String.valueOf(now - Long.parseLong(s(r.remove(k)))));
					else if (k.endsWith("_in"))
						r.put(k.substring(0, k.length() - 3), String.valueOf(now + Long.parseLong(s(r.remove(k)))));
				}
	}

	List<Map<String, Object>> t(String name) {
		List<Map<String, Object>> l = tables.get(name);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			tables.put(name, l);
		}
		return l;
	}

	String newId() {
		return String.valueOf(++seq);
	}

	Map<String, Object> add(String table, Object... kv) {
		Map<String, Object> r = rec(kv);
		t(table).add(r);
		return r;
	}

	Map<String, Object> find(String table, String key, Object value) {
		if (value == null)
			return null;
		for (Map<String, Object> r : t(table))
			if (value.toString().equals(s(r.get(key))))
				return r;
		return null;
	}

	/** Records whose fields equal the given key/value pairs. */
	List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : t(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2)
				if (!s(kv[i + 1]).equals(s(r.get((String) kv[i])))) {
					ok = false;
					break;
				}
			if (ok)
				out.add(r);
		}
		return out;
	}

	int count(String table, Object... kv) {
		return where(table, kv).size();
	}

	boolean remove(String table, Object... kv) {
		return t(table).removeAll(where(table, kv));
	}

	static Map<String, Object> rec(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1] instanceof Integer || kv[i + 1] instanceof Long
					|| kv[i + 1] instanceof Double ? kv[i + 1].toString() : kv[i + 1]);
		return r;
	}

	static String s(Object o) {
		return o == null ? "" : o.toString();
	}
}
