/*
 * Serializable record of one wine note: names, year, price, score, audio, text, owner and wine ids
 * as strings, plus a list of remote image strings and a list of local ImgInfo records. Every
 * string field starts empty rather than null, and both lists start empty, so a fresh instance
 * returns no null until a setter passes one in.
 */
package com.melriNor.been;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条酒评（含草稿）：酒名、年份、价格、评分、内容和图片
 */
public class BasicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This id is an int, 0 until set, unlike the string ids user_id and wine_id.
	 */
	private int id;
	private String cname = "";
	private String ename = "";
	private String wyear = "";
	private String price = "";
	private String score = "";
	private String audio = "";
	private String contens = "";
	private String user_id = "";
	private String wine_id = "";
	/**
	 * The getters hand back these live lists, so a caller that adds to them changes this object
	 * directly.
	 */
	private List<String> img_list = new ArrayList<String>();
	private List<ImgInfo> local_img = new ArrayList<ImgInfo>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getWyear() {
		return wyear;
	}

	public void setWyear(String wyear) {
		this.wyear = wyear;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getContens() {
		return contens;
	}

	public void setContens(String contens) {
		this.contens = contens;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getWine_id() {
		return wine_id;
	}

	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}

	public List<String> getImg_list() {
		return img_list;
	}

	public void setImg_list(List<String> img_list) {
		this.img_list = img_list;
	}

	public List<ImgInfo> getLocal_img() {
		return local_img;
	}

	public void setLocal_img(List<ImgInfo> local_img) {
		this.local_img = local_img;
	}
}
