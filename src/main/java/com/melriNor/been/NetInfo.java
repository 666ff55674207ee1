/*
 * One request parameter as a name-value pair of Strings, both null until set; nothing here encodes
 * or checks them.
 */
package com.melriNor.been;

/**
 * 请求参数：参数名与参数值
 */
public class NetInfo {
	private String parameter;
	private String value;

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
