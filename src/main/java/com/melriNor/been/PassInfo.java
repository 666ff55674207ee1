/*
 * Holds an account call's result as two Strings, status and message, without parsing either.
 */
package com.melriNor.been;

/**
 * 账户接口的结果
 */
public class PassInfo {

	private String message;
	private String status;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
