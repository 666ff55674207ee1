/*
 * A Serializable holder for one comment: its content, nickname, the to_nickname/to_uid pair and
 * several ids, all Strings. Setters fill every field, but getters expose only the first four.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 酒评的评论
 */
public class TestNoteCommentInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String content;
	private String nickname;
	private String to_nickname;
	private String to_uid;
	private String avatar_filename;
	private String avatar_url;
	private String gender;
	private String id;
	private String root_topic_id;
	private String to_reply_id;
	private String uid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}

	public String getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}

	/**
	 * avatar_filename, avatar_url, gender, id, root_topic_id, to_reply_id and uid are set-only
	 * here, with setters but no getters.
	 */
	public void setAvatar_filename(String avatar_filename) {
		this.avatar_filename = avatar_filename;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRoot_topic_id(String root_topic_id) {
		this.root_topic_id = root_topic_id;
	}

	public void setTo_reply_id(String to_reply_id) {
		this.to_reply_id = to_reply_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
