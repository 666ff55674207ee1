/*
 * Process-wide holder for a first-read flag and a BasicInfo, created on the first getInstance call
 * and kept in a static field.
 */
package com.melriNor.been;

public class ListInfo {

	private static ListInfo instance = null;

	/**
	 * Public and mutable, and true until a caller changes it.
	 */
	public boolean isFirsRead = true;
	private ListInfo() {
		instance = this;
	}

	public static ListInfo getInstance() {

		if (instance == null) {
			synchronized (Userinfos.class) {
				instance = new ListInfo();
			}
		}
		return instance;
	}
	
	BasicInfo addbasicInfo = null;
	public BasicInfo getAddbasicInfo() {
		return addbasicInfo;
	}
	public void setAddbasicInfo(BasicInfo addbasicInfo) {
		this.addbasicInfo = addbasicInfo;
	}
}
