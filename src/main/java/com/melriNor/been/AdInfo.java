/*
 * Serializable holder for one ad's ad_path, ad_url and id strings, read and written through plain
 * accessors with no checks.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 广告
 */
public class AdInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ad_path;
	private String ad_url;
	private String id;

	public String getAd_path() {
		return ad_path;
	}

	public void setAd_path(String ad_path) {
		this.ad_path = ad_path;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
