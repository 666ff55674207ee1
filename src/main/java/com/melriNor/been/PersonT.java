/*
 * A user suggested for following: avatar URL, nickname, uid and a contention flag.
 */
package com.melriNor.been;

/**
 * 推荐关注的用户
 */
public class PersonT {

	private String avatar_url_small;
	private String nickname;
	private String uid;
	private boolean contention;

	public String getAvatar_url_small() {
		return avatar_url_small;
	}

	public void setAvatar_url_small(String avatar_url_small) {
		this.avatar_url_small = avatar_url_small;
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

	/**
	 * The flag defaults to false; it is read through getIsContention and written through
	 * setContention.
	 */
	public boolean getIsContention() {
		return contention;
	}

	public void setContention(boolean contention) {
		this.contention = contention;
	}
}
