/*
 * One chat message: id, text, time, sender avatar and nickname, and the from_uid and to_uid. All
 * of these are Strings, so time and ids keep whatever format the caller passes in. It is not
 * Serializable.
 */
package com.melriNor.been;

/**
 * 私信对话的一条消息
 */
public class MsgChatInfo {

	private String avatar_image;
	/**
	 * from_uid together with to_uid tells which side of the chat a message came from.
	 */
	private String from_uid;
	private String id;
	private String message;
	private String time;
	private String nickname;
	private String to_uid;

	public String getAvatar_image() {
		return avatar_image;
	}

	public void setAvatar_image(String avatar_image) {
		this.avatar_image = avatar_image;
	}

	public String getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(String from_uid) {
		this.from_uid = from_uid;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTo_uid(String to_uid) {
		this.to_uid = to_uid;
	}
}
