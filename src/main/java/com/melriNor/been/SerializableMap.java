/*
 * Wraps a String map as Serializable; writing it out succeeds only if the held map is also
 * Serializable, as HashMap is.
 */
package com.melriNor.been;

import java.io.Serializable;
import java.util.Map;

/**
 * 用 Intent 传递 Map 的包装
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
