/*
 * One message-list entry. It holds a user's avatar, nickname, uid, gender and personal domain,
 * together with a message's text and time and the ids id, m_id and msg_rel_uid. All are Strings,
 * null until set.
 */
package com.melriNor.been;

/**
 * 私信列表的一项
 */
public class MsgInfo {

	private String avatar_image;
	private String id;
	private String message;
	private String nickname;
	private String time;
	private String uid;
	private String gender;
	/**
	 * id, m_id and msg_rel_uid are three separate string ids, and this class ties them by no rule.
	 */
	private String m_id;
	private String msg_rel_uid;
	private String personal_domain;

	public String getAvatar_image() {
		return avatar_image;
	}

	public void setAvatar_image(String avatar_image) {
		this.avatar_image = avatar_image;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setM_id(String m_id) {
		this.m_id = m_id;
	}

	public void setMsg_rel_uid(String msg_rel_uid) {
		this.msg_rel_uid = msg_rel_uid;
	}

	public void setPersonal_domain(String personal_domain) {
		this.personal_domain = personal_domain;
	}
}
