/*
 * Serializable record of one product listing: wine names and year, goods ids and type, image,
 * price and tag, and the shop's id, name and location split into province, city, district, address
 * and position. Every field is a String with no default, so unset fields read as null. Price and
 * year are stored as text, and any arithmetic needs the caller to parse them.
 */
package com.melriNor.been;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodsInfo implements Serializable {

	/**
	 * The fixed serialVersionUID ties the serialized form to this value; changing it makes earlier
	 * serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private String alias_wine_id;
	/**
	 * cart_item_id sits next to goods_id, so one bean can hold a cart line's id as well as the
	 * product's.
	 */
	private String cart_item_id;
	private String city;
	private String cname;
	private String district;
	private String ename;
	private String goods_id;
	private String goods_sn;
	private String goods_type;
	private String img;
	private String position;
	/**
	 * price stays a String, so "12.5" and "12.50" compare unequal as text; parse both before
	 * comparing them.
	 */
	private String price;
	private String province;
	private String shop_id;
	private String shop_name;
	private String tag;
	private String year;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlias_wine_id() {
		return alias_wine_id;
	}

	public void setAlias_wine_id(String alias_wine_id) {
		this.alias_wine_id = alias_wine_id;
	}

	public String getCart_item_id() {
		return cart_item_id;
	}

	public void setCart_item_id(String cart_item_id) {
		this.cart_item_id = cart_item_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_sn() {
		return goods_sn;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public String getGoods_type() {
		return goods_type;
	}

	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
