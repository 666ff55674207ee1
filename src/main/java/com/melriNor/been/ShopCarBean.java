/*
 * One shopping-cart line: goods id, names, picture, price, quantity, type and delivery strings,
 * plus cart ids, goods_sn, shop_id, addtime and wine_caname_id. Price and quantity are Strings, so
 * a line total needs both parsed; for example, "25.5" times "2" gives 51.0. It is not
 * Serializable.
 */
package com.melriNor.been;

/**
 * 购物车商品
 */
public class ShopCarBean {

	private String delivery;
	/**
	 * delivery and delivery_up are two independent Strings; nothing here compares them with price.
	 */
	private String delivery_up;
	private String goods_id;
	private String goods_name;
	private String name;
	private String pic;
	private String price;
	/**
	 * quantity is null until set, and Integer.parseInt(null) throws NumberFormatException, so
	 * check for null before parsing.
	 */
	private String quantity;
	private String type;
	private String addtime;
	private String cart_id;
	private String cart_item_id;
	private String goods_sn;
	private String shop_id;
	private String wine_caname_id;

	public String getDelivery() {
		return delivery;
	}

	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}

	public String getDelivery_up() {
		return delivery_up;
	}

	public void setDelivery_up(String delivery_up) {
		this.delivery_up = delivery_up;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public void setCart_item_id(String cart_item_id) {
		this.cart_item_id = cart_item_id;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setWine_caname_id(String wine_caname_id) {
		this.wine_caname_id = wine_caname_id;
	}
}
