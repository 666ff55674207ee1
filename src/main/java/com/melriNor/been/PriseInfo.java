/*
 * Serializable record of one like: the user's avatar url and file name, nickname, uid and gender,
 * plus an id, all held as Strings.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 赞
 */
public class PriseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String avatar_url;
	private String nickname;
	private String uid;
	/**
	 * avatar_filename is kept apart from avatar_url; nothing here derives one from the other.
	 */
	private String avatar_filename;
	private String gender;
	private String id;

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setAvatar_filename(String avatar_filename) {
		this.avatar_filename = avatar_filename;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setId(String id) {
		this.id = id;
	}
}
