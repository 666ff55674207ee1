/*
 * A mutable holder for one wine of a 酒庄. cname, fname, type and yield are Strings, and id is an
 * int that reads 0 until setId is called; no field is checked or converted.
 */
package com.melriNor.been.datainfo;

/**
 * 酒庄的酒
 */
public class JIuzhuangwineInfo {

	private String cname;
	private String fname;
	private int id;
	private String type;
	private String yield;

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYield() {
		return yield;
	}

	public void setYield(String yield) {
		this.yield = yield;
	}
}
