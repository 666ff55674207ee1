/*
 * Single-method callback that hands four strings to whichever class implements it.
 */
package com.melriNor.util;

/**
 * 筛选格子点选后的回调
 */
public interface GridViewListener {
	public void upData(String data, String type, String name, String france);
}
