/*
 * Plain holder for one user's profile and counters, with a getter and setter per field and no
 * logic or persistence. Every field except is_selected is a String that stays null until set, so
 * counts and flags come back as text for callers to parse.
 */
package com.melriNor.been;

public class Userinfos {
	/**
	 * Nothing here is tied to Logininfo's preferences; setting mid or uid on this object changes
	 * nothing stored.
	 */
	private String mid;
	private String uid;
	private String nickname;
	private String username;
	private String avatar;
	private String gender;
	/**
	 * Counts are kept as strings exactly as set; no field is parsed or checked.
	 */
	private String jiuping_count;
	private String like_count;
	private String follow_count;
	private String fans_count;
	private String follow_wine;
	/**
	 * The new-item counters, such as msg_new, at_new and comment_new, are stored as strings too.
	 */
	private String msg_new;
	private String at_new;
	private String comment_new;
	private String auth_per;
	private String auth_exp;
	private String level;
	/**
	 * is_followed is a String, not a boolean; the class only stores it.
	 */
	private String is_followed;
	/**
	 * The only primitive field and the only one with an initial value, so a new object starts
	 * unselected.
	 */
	private boolean is_selected = false;
	
	/**
	 * These five fields follow the same pattern: null until set and returned unchanged.
	 */
	private String scan_count;
	private String followsp_count;
	private String spcomment_count;
	private String introduction;
	private String praise_new;
	
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getJiuping_count() {
		return jiuping_count;
	}
	public void setJiuping_count(String jiuping_count) {
		this.jiuping_count = jiuping_count;
	}
	
	public String getLike_count() {
		return like_count;
	}
	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}
	
	public String getFollow_count() {
		return follow_count;
	}
	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}
	
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	
	public String getFollow_wine() {
		return follow_wine;
	}
	public void setFollow_wine(String follow_wine) {
		this.follow_wine = follow_wine;
	}
	
	public String getMsg_new() {
		return msg_new;
	}
	public void setMsg_new(String msg_new) {
		this.msg_new = msg_new;
	}
	
	public String getAt_new() {
		return at_new;
	}
	public void setAt_new(String at_new) {
		this.at_new = at_new;
	}
	
	public String getAuth_per() {
		return auth_per;
	}
	public void setAuth_per(String auth_per) {
		this.auth_per = auth_per;
	}
	
	public String getAuth_exp() {
		return auth_exp;
	}
	public void setAuth_exp(String auth_exp) {
		this.auth_exp = auth_exp;
	}
	
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	
	public String getIs_followed() {
		return is_followed;
	}
	public void setIs_followed(String is_followed) {
		this.is_followed = is_followed;
	}
	public String getComment_new() {
		return comment_new;
	}
	public void setComment_new(String comment_new) {
		this.comment_new = comment_new;
	}
	
	/**
	 * The boolean getter adds the is prefix to the field name, which gives isIs_selected.
	 */
	public boolean isIs_selected() {
		return is_selected;
	}
	public void setIs_selected(boolean is_selected) {
		this.is_selected = is_selected;
	}
	public String getScan_count() {
		return scan_count;
	}
	public void setScan_count(String scan_count) {
		this.scan_count = scan_count;
	}
	public String getFollowsp_count() {
		return followsp_count;
	}
	public void setFollowsp_count(String followsp_count) {
		this.followsp_count = followsp_count;
	}
	public String getSpcomment_count() {
		return spcomment_count;
	}
	public void setSpcomment_count(String spcomment_count) {
		this.spcomment_count = spcomment_count;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getPraise_new() {
		return praise_new;
	}
	public void setPraise_new(String praise_new) {
		this.praise_new = praise_new;
	}
}
