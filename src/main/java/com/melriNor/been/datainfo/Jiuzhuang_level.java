/*
 * Holds one 酒庄 level as an int id, a name and an int pid; pid has a setter but no getter.
 */
package com.melriNor.been.datainfo;

/**
 * 酒庄级别
 */
public class Jiuzhuang_level {

	private int id;
	private String name;
	private int pid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
