/*
 * A plain mutable holder for one shop's listing data. Every field is a String, written through
 * setters and read back through getters, with no validation or conversion.
 */
package com.melriNor.been;

/**
 * 商家
 */
public class ShopInfo {

	private String address;
	private String cm_cn;
	private String complex;
	private String env;
	private String id;
	private String img_middle;
	private String img_small;
	private String name;
	private String service;
	private String distance;
	private String img_big;
	/**
	 * The coordinates are stored as text, so any distance or map calculation must parse them first
	 * and handle a null or non-numeric value there.
	 */
	private String lat;
	private String lng;
	private String total;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCm_cn() {
		return cm_cn;
	}

	public void setCm_cn(String cm_cn) {
		this.cm_cn = cm_cn;
	}

	public String getComplex() {
		return complex;
	}

	public void setComplex(String complex) {
		this.complex = complex;
	}

	public String getEnv() {
		return env;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg_middle() {
		return img_middle;
	}

	public void setImg_middle(String img_middle) {
		this.img_middle = img_middle;
	}

	public String getImg_small() {
		return img_small;
	}

	public void setImg_small(String img_small) {
		this.img_small = img_small;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	/**
	 * distance, img_big, lat, lng and total have setters but no getters, so values written to them
	 * can't be read back through this class's public methods.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setImg_big(String img_big) {
		this.img_big = img_big;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
