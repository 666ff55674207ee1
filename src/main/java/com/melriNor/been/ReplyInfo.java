/*
 * One reply holding its own id, tid, uid, avatar, content and time, a second set of reply_ fields,
 * and root_topic_id. All are Strings, null until set, and the class does no parsing.
 */
package com.melriNor.been;

/**
 * 回复
 */
public class ReplyInfo {

	private String avatar;
	private String content;
	private String id;
	/**
	 * The reply_ fields form a second set of content, nickname, tid and uid next to the object's
	 * own set. Nothing here keeps the two sets consistent with each other.
	 */
	private String reply_content;
	private String reply_nickname;
	private String reply_tid;
	private String tid;
	private String time;
	private String uid;
	private String reply_uid;
	private String root_topic_id;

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

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getReply_nickname() {
		return reply_nickname;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

	public String getReply_tid() {
		return reply_tid;
	}

	public void setReply_tid(String reply_tid) {
		this.reply_tid = reply_tid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public void setReply_uid(String reply_uid) {
		this.reply_uid = reply_uid;
	}

	public void setRoot_topic_id(String root_topic_id) {
		this.root_topic_id = root_topic_id;
	}
}
