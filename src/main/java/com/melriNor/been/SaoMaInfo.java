/*
 * Serializable scan result that mixes wine fields (names, label image, price, year, average score,
 * comment count, wine_id) with user fields (uid, uname, avatar_url), plus id, filename, status and
 * create and update times. The nested SaoMaWineInfoEnd has its own avg_score, cname, fname, id,
 * price, total_comments and wine_id. Setting one set leaves the other unchanged.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 扫码识别结果与扫码好友
 */
public class SaoMaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar_url;
	/**
	 * avg_score and total_comments are Strings, so sort or sum them only after parsing; as text,
	 * "9" sorts after "10".
	 */
	private String avg_score;
	private String cn;
	private String cname;
	private String fname;
	private String label_img;
	private String price;
	private String total_comments;
	private String uid;
	private String uname;
	private String wine_id;
	private String create_time;
	private String filename;
	private String id;
	/**
	 * infoEnd's type implements Serializable; otherwise writing out this object with a non-null
	 * infoEnd would throw NotSerializableException.
	 */
	private SaoMaWineInfoEnd infoEnd;
	private String status;
	private String update_time;
	private String year;

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLabel_img() {
		return label_img;
	}

	public void setLabel_img(String label_img) {
		this.label_img = label_img;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal_comments() {
		return total_comments;
	}

	public void setTotal_comments(String total_comments) {
		this.total_comments = total_comments;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getWine_id() {
		return wine_id;
	}

	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInfoEnd(SaoMaWineInfoEnd infoEnd) {
		this.infoEnd = infoEnd;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
