/*
 * One seller's offer for a wine: shop id, name and phone, the wine's names and year, price,
 * distance, total, yc_count, coordinate_city and an id, all as Strings. It is not Serializable.
 */
package com.melriNor.been;

/**
 * 卖家
 */
public class Sellers {

	private String cname;
	/**
	 * distance is text as received, with no unit attached here. Convert it before sorting, since
	 * "12" sorts before "2" as strings.
	 */
	private String distance;
	private String price;
	private String shop_id;
	private String shop_name;
	/**
	 * tel is held as given, with no format check or normalising here.
	 */
	private String tel;
	private String total;
	private String yc_count;
	private String coordinate_city;
	private String fname;
	private String id;
	private String year;

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getYc_count() {
		return yc_count;
	}

	public void setYc_count(String yc_count) {
		this.yc_count = yc_count;
	}

	public void setCoordinate_city(String coordinate_city) {
		this.coordinate_city = coordinate_city;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
