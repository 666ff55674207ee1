/*
 * One shop review: reviewer name, comment text, time, id and shop_id, three sub-scores c_score,
 * e_score and s_score, and a total.
 */
package com.melriNor.been;

/**
 * 商家点评
 */
public class ShopCommentInfo {

	private String c_score;
	private String comment;
	private String e_score;
	private String id;
	private String name;
	private String s_score;
	private String shop_id;
	private String time;
	/**
	 * total is stored as given. No code here derives it from c_score, e_score and s_score, so it
	 * may differ from their sum or mean.
	 */
	private String total;

	public String getC_score() {
		return c_score;
	}

	public void setC_score(String c_score) {
		this.c_score = c_score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getE_score() {
		return e_score;
	}

	public void setE_score(String e_score) {
		this.e_score = e_score;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getS_score() {
		return s_score;
	}

	public void setS_score(String s_score) {
		this.s_score = s_score;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
