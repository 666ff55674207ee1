/*
 * Carries one user-posted wine entry as a serializable bean. It holds the posting user's profile
 * fields, the wine and post content, lists of image URLs per size, the viewer's praise, like and
 * follow state, and the attached praise and comment lists. Fields are filled one by one through
 * setters and read through getters with no validation, copying or derived values, so a getter
 * hands back the same list object that was set. Most counts and flags are Strings, while
 * wine_praises is an int and hasPrise and hasComment are booleans. toString dumps every field,
 * nested lists included.
 */
package com.melriNor.been;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or retyping a member changes it and makes previously serialized instances unreadable.
 */
public class WineInfo implements Serializable{

	private String		user_name;
	private String		user_nick;
	private String		user_avatar;
	private String		user_auth_per;
	private String		user_auth_exp;
	private String		user_level;
	private String		user_uid;
	private String		user_mid;
	private String		id;
	private String		tid;
	private String		wine_name;
	private String		wine_e_name;
	private String		wine_score;
	private String		wine_year;
	private String		price;
	private String		wine_time;
	/**
	 * Starts at 0 and, unlike wine_likes and wine_replys, is an int, so callers can add to it
	 * without parsing text.
	 */
	private int wine_praises = 0;
	private String 		wine_likes;
	private String		wine_replys;
	private String 		wine_content;
	private String		wine_image;		//列表页面显示的图片
	/**
	 * The four image lists are separate references that all start null; nothing here keeps them
	 * the same length or in matching order, so index i in one list matches index i in another only
	 * if the code filling them keeps it so.
	 */
	private ArrayList<String> wine_imageorg;
	private ArrayList<String> wine_image100;
	private ArrayList<String> wine_image210;
	private ArrayList<String> wine_image640;
	private String		wine_from;
	private String		from_url;
	private String		has_video;					//1、有，0、无
	/**
	 * Kept as the string "false" rather than a boolean, so checks must compare text, and a new
	 * instance reads as not praised instead of null.
	 */
	private String		is_praised = "false";
	private String		is_like;
	private String		is_followed;
	private String		wine_id;
	private String		wine_cname_id;
	private String		video;
	/**
	 * Both flags default to false, so on a new instance the praise and comment buttons start
	 * switched off until a caller sets them.
	 */
	private boolean     hasPrise;//控制是否要显示赞按钮
	private boolean     hasComment;//控制是否要显示评论按钮
	
	/**
	 * Starts as an empty string rather than null, so reading it before any setter call never
	 * yields null.
	 */
	private String have_price = "";//有无价格列表，即是否为店头价
	
	//赞、评论
	private List<PriseInfo> priseInfos;//赞的数据集合
	/**
	 * Both lists start null and are serialized with this object, so their element types, and
	 * whatever List implementation is passed to setPriseInfos, must be serializable too.
	 */
	private ArrayList<TestNoteCommentInfo> testNoteCommentInfos;//评论数据集合
	
	/**
	 * Only runs Object's constructor; every field keeps its declared default, leaving the lists
	 * and most strings null until set.
	 */
	public WineInfo() {
		super();
	}

	public String getWine_image() {
		return wine_image;
	}

	public void setWine_image(String wine_image) {
		this.wine_image = wine_image;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it are seen by every
	 * holder of this WineInfo.
	 */
	public List<PriseInfo> getPriseInfos() {
		return priseInfos;
	}

	/**
	 * Stores the caller's list reference without copying; later changes the caller makes to that
	 * list show up here.
	 */
	public void setPriseInfos(List<PriseInfo> priseInfos) {
		this.priseInfos = priseInfos;
	}

	public ArrayList<TestNoteCommentInfo> getTestNoteCommentInfos() {
		return testNoteCommentInfos;
	}

	public void setTestNoteCommentInfos(
			ArrayList<TestNoteCommentInfo> testNoteCommentInfos) {
		this.testNoteCommentInfos = testNoteCommentInfos;
	}

	public boolean getHasComment() {
		return hasComment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	public boolean getHasPrise() {
		return hasPrise;
	}

	public void setHasPrise(boolean hasPrise) {
		this.hasPrise = hasPrise;
	}

	public String getUser_name() {
		return user_name;
	}
	
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	public String getUser_nick() {
		return user_nick;
	}
	
	public void setUser_nick(String user_nick) {
		this.user_nick = user_nick;
	}
	
	public String getUser_avatar() {
		return user_avatar;
	}
	
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	
	public String getUser_auth_per() {
		return user_auth_per;
	}
	
	public void setUser_auth_per(String user_auth_per) {
		this.user_auth_per = user_auth_per;
	}
	
	public String getUser_auth_exp() {
		return user_auth_exp;
	}
	
	public void setUser_auth_exp(String user_auth_exp) {
		this.user_auth_exp = user_auth_exp;
	}
	
	public String getUser_level() {
		return user_level;
	}
	
	public void setUser_level(String user_level) {
		this.user_level = user_level;
	}
	
	public String getUser_uid() {
		return user_uid;
	}
	
	public void setUser_uid(String user_uid) {
		this.user_uid = user_uid;
	}
	
	public String getUser_mid() {
		return user_mid;
	}
	
	public void setUser_mid(String user_mid) {
		this.user_mid = user_mid;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTid() {
		return tid;
	}
	
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public String getWine_name() {
		return wine_name;
	}
	
	public void setWine_name(String wine_name) {
		this.wine_name = wine_name;
	}
	
	public String getWine_e_name() {
		return wine_e_name;
	}
	
	public void setWine_e_name(String wine_e_name) {
		this.wine_e_name = wine_e_name;
	}
	
	public String getWine_score() {
		return wine_score;
	}
	
	public void setWine_score(String wine_score) {
		this.wine_score = wine_score;
	}
	
	public String getWine_year() {
		return wine_year;
	}
	
	public void setWine_year(String wine_year) {
		this.wine_year = wine_year;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getWine_time() {
		return wine_time;
	}
	
	public void setWine_time(String wine_time) {
		this.wine_time = wine_time;
	}
	
	public String getWine_likes() {
		return wine_likes;
	}

	public void setWine_likes(String wine_likes) {
		this.wine_likes = wine_likes;
	}

	public String getWine_replys() {
		return wine_replys;
	}
	
	public void setWine_replys(String wine_replys) {
		this.wine_replys = wine_replys;
	}
	
	public String getWine_from() {
		return wine_from;
	}
	
	public void setWine_from(String wine_from) {
		this.wine_from = wine_from;
	}
	
	public String getFrom_url() {
		return from_url;
	}
	
	public void setFrom_url(String from_url) {
		this.from_url = from_url;
	}
	
	public String getHas_video() {
		return has_video;
	}
	
	public void setHas_video(String has_video) {
		this.has_video = has_video;
	}
	
	public String getIs_like() {
		return is_like;
	}
	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}
	public String getVideo() {
		return video;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}
	
	public String getIs_followed() {
		return is_followed;
	}
	
	public void setIs_followed(String is_followed) {
		this.is_followed = is_followed;
	}
	
	public String getWine_id() {
		return wine_id;
	}
	
	public void setWine_id(String wine_id) {
		this.wine_id = wine_id;
	}
	
	public String getWine_content() {
		return wine_content;
	}

	public void setWine_content(String wine_content) {
		this.wine_content = wine_content;
	}

	public String getWine_cname_id() {
		return wine_cname_id;
	}

	public void setWine_cname_id(String wine_cname_id) {
		this.wine_cname_id = wine_cname_id;
	}

	/**
	 * Returns the live list, which is null if no setter call has filled it.
	 */
	public ArrayList<String> getWine_imageorg() {
		return wine_imageorg;
	}

	public void setWine_imageorg(ArrayList<String> wine_imageorg) {
		this.wine_imageorg = wine_imageorg;
	}

	public ArrayList<String> getWine_image100() {
		return wine_image100;
	}

	public void setWine_image100(ArrayList<String> wine_image100) {
		this.wine_image100 = wine_image100;
	}

	public ArrayList<String> getWine_image210() {
		return wine_image210;
	}

	public void setWine_image210(ArrayList<String> wine_image210) {
		this.wine_image210 = wine_image210;
	}

	public ArrayList<String> getWine_image640() {
		return wine_image640;
	}

	public void setWine_image640(ArrayList<String> wine_image640) {
		this.wine_image640 = wine_image640;
	}

	public String getIs_praised() {
		return is_praised;
	}

	public void setIs_praised(String is_praised) {
		this.is_praised = is_praised;
	}

	public int getWine_praises() {
		return wine_praises;
	}
	
	/**
	 * No range check; a negative or oversized count is stored as given.
	 */
	public void setWine_praises(int wine_praises) {
		this.wine_praises = wine_praises;
	}

	public String getHave_price() {
		return have_price;
	}

	public void setHave_price(String have_price) {
		this.have_price = have_price;
	}

	@Override
	public String toString() {
		// Includes every field; each list prints through its own toString, so nested PriseInfo and
		// TestNoteCommentInfo entries appear as their toString output, and unset lists print as
		// null.
		return "WineInfo [user_name=" + user_name + ", user_nick=" + user_nick
				+ ", user_avatar=" + user_avatar + ", user_auth_per="
				+ user_auth_per + ", user_auth_exp=" + user_auth_exp
				+ ", user_level=" + user_level + ", user_uid=" + user_uid
				+ ", user_mid=" + user_mid + ", id=" + id + ", tid=" + tid
				+ ", wine_name=" + wine_name + ", wine_e_name=" + wine_e_name
				+ ", wine_score=" + wine_score + ", wine_year=" + wine_year
				+ ", price=" + price + ", wine_time=" + wine_time
				+ ", wine_praises=" + wine_praises + ", wine_likes="
				+ wine_likes + ", wine_replys=" + wine_replys
				+ ", wine_content=" + wine_content + ", wine_image="
				+ wine_image + ", wine_imageorg=" + wine_imageorg
				+ ", wine_image100=" + wine_image100 + ", wine_image210="
				+ wine_image210 + ", wine_image640=" + wine_image640
				+ ", wine_from=" + wine_from + ", from_url=" + from_url
				+ ", has_video=" + has_video + ", is_praised=" + is_praised
				+ ", is_like=" + is_like + ", is_followed=" + is_followed
				+ ", wine_id=" + wine_id + ", wine_cname_id=" + wine_cname_id
				+ ", video=" + video + ", hasPrise=" + hasPrise
				+ ", hasComment=" + hasComment + ", have_price=" + have_price
				+ ", priseInfos=" + priseInfos + ", testNoteCommentInfos="
				+ testNoteCommentInfos + "]";
	}
	
}
