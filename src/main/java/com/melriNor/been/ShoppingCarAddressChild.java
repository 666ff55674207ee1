/*
 * One cart item inside an address group. It holds the item's text fields and a checked flag that
 * stays in step with its group through java.util.Observable. changeChecked flips the flag and
 * tells registered observers; update copies the group's flag when a ShoppingCarAddressGroup is the
 * notifier.
 */
package com.melriNor.been;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * 购物车里按地址分组下的一件商品。与所属的分组互为观察者：
 * 勾选状态变化时通知分组，分组勾选或取消时跟着改变。
 */
public class ShoppingCarAddressChild extends Observable implements Observer, Serializable {

	/**
	 * Observable is not Serializable, so its observer list and changed flag are not written out. A
	 * deserialized child starts with no observers and has to be linked again with addObserver.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * setChecked changes this flag silently, while changeChecked also informs the observers.
	 */
	private boolean checked;
	private String cart_item_id;
	private String delivery;
	private String delivery_up;
	private String goods_id;
	private String goods_name;
	private String name;
	private String pic;
	private String price;
	private String quantity;
	private String type;
	private String goods_sn;
	private String shop_id;
	private String wine_caname_id;

	public String getCart_item_id() {
		return cart_item_id;
	}

	public void setCart_item_id(String cart_item_id) {
		this.cart_item_id = cart_item_id;
	}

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

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public void setWine_caname_id(String wine_caname_id) {
		this.wine_caname_id = wine_caname_id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** 切换勾选并通知所属分组 **/
	public void changeChecked() {
		checked = !checked;
		// Observable.notifyObservers does nothing unless setChanged was called first, so without
		// this line the group never hears about the change.
		setChanged();
		notifyObservers();
	}

	/** 分组勾选状态变化：跟着分组 **/
	public void update(Observable observable, Object data) {
		if (observable instanceof ShoppingCarAddressGroup) {
			// Only the field is assigned and nothing is notified again, so an update from the
			// group never echoes back to it and the two can't loop.
			checked = ((ShoppingCarAddressGroup) observable).isChecked();
		}
	}
}
