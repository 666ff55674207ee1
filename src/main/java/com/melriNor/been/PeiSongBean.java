/*
 * Serializable delivery option: a text content and an int id that is 0 until setId is called.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 配送方式
 */
public class PeiSongBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private int id;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}
}
