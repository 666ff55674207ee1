/*
 * Serializable link from one local image path to its note via note_id, with its own int id.
 * BasicInfo keeps a list of these.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 酒评草稿的本地图片
 */
public class ImgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String note_id;
	private String path;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNote_id() {
		return note_id;
	}

	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
