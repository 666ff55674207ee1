/*
 * Plain holder for one comment: author avatar, nickname and uid, content, id, time, root_topic_id,
 * plus mid, to_reply_id and to_uid. It does not implement Serializable, so it cannot be put in an
 * Intent as a Serializable extra as it stands.
 */
package com.melriNor.been;

/**
 * 评论
 */
public class CommentInfo {

	private String avatar;
	private String content;
	private String id;
	private String nickname;
	private String root_topic_id;
	/**
	 * time is kept as the raw string passed to the setter; no parsing or format check happens
	 * here.
	 */
	private String time;
	private String uid;
	private String mid;
	private String to_reply_id;
	private String to_uid;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRoot_topic_id() {
		return root_topic_id;
	}

	public void setRoot_topic_id(String root_topic_id) {
		this.root_topic_id = root_topic_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setTo_reply_id(String to_reply_id) {
		this.to_reply_id = to_reply_id;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}
}
