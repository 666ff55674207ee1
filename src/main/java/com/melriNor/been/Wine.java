/*
 * Holds one wine's catalogue data as a serializable bean, with one private field per value and a
 * plain getter and setter for each, doing no checks or conversion. Every value except the
 * contention flag is kept as a String, so numeric values such as price, scores and counts must be
 * parsed by callers. Setters accept null or any text as given. toString joins the fields into a
 * single debug line.
 */
package com.melriNor.been;

import java.io.Serializable;

public class Wine implements Serializable{
	
	/**
	 * Fixed at 1, so serialized copies stay readable after recompiling as long as field names and
	 * types are kept; renaming or retyping a field breaks reading copies written earlier.
	 */
	private static final long serialVersionUID = 1L;
	
	private String price;//价格

	private String comment_num;
	private String country_id;
	private String wine_score;
	private String grape_id;
	private String winetype_id;
	private String winename_id;
	private String cname;
	private String fname;
	private String ename;
	private String wine_id;
	private String wine_hid;//酒庄id
	private String mark;//酒的分类标记
	private String img;
	private String has_score;//是否有研磨点评分
	private String has_honor_group;//是否有大赛得奖
	private String total_comments;//总共评论总数：研磨点评+论坛注释数量
	private String avg_score;//均分
	private String honor_id;
	/**
	 * Starts false on every new instance and is the only non-String field; it is also the one
	 * field toString leaves out.
	 */
	private boolean contention = false;
	
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		// Stored exactly as passed, with no parsing, so an empty string, a range or null is kept
		// unchanged and any numeric handling falls to the reader.
		this.price = price;
	}
	public String getComment_num() {
		return comment_num;
	}
	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}
	public String getCountry_id() {
		return country_id;
	}
	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}
	public String getWine_score() {
		return wine_score;
	}
	public void setWine_score(String wine_score) {
		this.wine_score = wine_score;
	}
	public String getGrape_id() {
		return grape_id;
	}
	public void setGrape_id(String grape_id) {
		this.grape_id = grape_id;
	}
	public String getWinetype_id() {
		return winetype_id;
	}
	public void setWinetype_id(String winetype_id) {
		this.winetype_id = winetype_id;
	}
	public String getWinename_id() {
		return winename_id;
	}
	public void setWinename_id(String winename_id) {
		this.winename_id = winename_id;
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
	public String getEname() {
		return ename;
	}
	public void setEname(String ename) {
		this.ename = ename;
	}
	public String getWine_id() {
		return wine_id;
	}
	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}
	public String getWine_hid() {
		return wine_hid;
	}
	public void setWine_hid(String wine_hid) {
		this.wine_hid = wine_hid;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getHas_score() {
		return has_score;
	}
	public void setHas_score(String has_score) {
		this.has_score = has_score;
	}
	public String getHas_honor_group() {
		return has_honor_group;
	}
	public void setHas_honor_group(String has_honor_group) {
		this.has_honor_group = has_honor_group;
	}
	public String getTotal_comments() {
		return total_comments;
	}
	public void setTotal_comments(String total_comments) {
		this.total_comments = total_comments;
	}
	public String getAvg_score() {
		return avg_score;
	}
	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}
	public String getHonor_id() {
		return honor_id;
	}
	public void setHonor_id(String honor_id) {
		this.honor_id = honor_id;
	}
	/**
	 * The getter name does not match the setter's: JavaBeans introspection reads this as a
	 * property named isContention, separate from the setter's contention, so code that binds by
	 * property name must call getIsContention directly.
	 */
	public boolean getIsContention() {
		return contention;
	}
	public void setContention(boolean contention) {
		this.contention = contention;
	}
	@Override
	public String toString() {
		// Lists every field except contention in declaration order; a null field prints as the
		// text null, so the output cannot tell a null from the string "null".
		return "Wine [price=" + price + ", comment_num=" + comment_num
				+ ", country_id=" + country_id + ", wine_score=" + wine_score
				+ ", grape_id=" + grape_id + ", winetype_id=" + winetype_id
				+ ", winename_id=" + winename_id + ", cname=" + cname
				+ ", fname=" + fname + ", ename=" + ename + ", wine_id="
				+ wine_id + ", wine_hid=" + wine_hid + ", mark=" + mark
				+ ", img=" + img + ", has_score=" + has_score
				+ ", has_honor_group=" + has_honor_group + ", total_comments="
				+ total_comments + ", avg_score=" + avg_score + ", honor_id="
				+ honor_id + "]";
	}
	
}
