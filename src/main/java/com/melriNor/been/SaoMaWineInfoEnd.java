/*
 * Serializable wine summary nested in SaoMaInfo: names, id, wine_id, price, average score and
 * comment count, all Strings and written through setters only.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 扫码识别出的酒
 */
public class SaoMaWineInfoEnd implements Serializable {

	/**
	 * With an explicit serialVersionUID, this class and SaoMaInfo round-trip together as long as
	 * the value stays 1L.
	 */
	private static final long serialVersionUID = 1L;

	private String avg_score;
	private String cname;
	private String fname;
	private String id;
	private String price;
	private String total_comments;
	private String wine_id;

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTotal_comments(String total_comments) {
		this.total_comments = total_comments;
	}

	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}
}
