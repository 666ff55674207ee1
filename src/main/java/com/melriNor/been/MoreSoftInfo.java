/*
 * Plain holder for one recommended app: content, name, path and url strings, null until set, with
 * no validation.
 */
package com.melriNor.been;

/**
 * 推荐软件
 */
public class MoreSoftInfo {

	private String content;
	private String name;
	private String path;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
