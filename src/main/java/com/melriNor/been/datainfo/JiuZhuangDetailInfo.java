/*
 * A Serializable, mutable holder for one 酒庄's details. Every field except the int id is a String,
 * and each has a plain getter and setter with no checks.
 */
package com.melriNor.been.datainfo;

import java.io.Serializable;

/**
 * 酒庄详情
 */
public class JiuZhuangDetailInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * acreage and plant_age are text, so callers must parse them before doing any arithmetic.
	 */
	private String acreage;
	private String address;
	private String cname;
	private String content;
	private String description;
	private String fname;
	/**
	 * This defaults to 0 until setId is called, so 0 can't be told apart from an id that was never
	 * set.
	 */
	private int id;
	private String img;
	/**
	 * The parentNmae spelling is part of the getter and setter names, so renaming the field also
	 * changes the public accessors.
	 */
	private String parentNmae;
	private String plant_age;
	private String tel;
	private String url;

	public String getAcreage() {
		return acreage;
	}

	public void setAcreage(String acreage) {
		this.acreage = acreage;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getParentNmae() {
		return parentNmae;
	}

	public void setParentNmae(String parentNmae) {
		this.parentNmae = parentNmae;
	}

	public String getPlant_age() {
		return plant_age;
	}

	public void setPlant_age(String plant_age) {
		this.plant_age = plant_age;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
