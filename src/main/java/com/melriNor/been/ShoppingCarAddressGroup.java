/*
 * Cart items grouped under one delivery address. It holds the address fields, the child list and a
 * group checked flag kept in step with the children through Observable. changeChecked flips the
 * flag and notifies the registered children, which copy it; update recomputes the flag whenever a
 * child notifies.
 */
package com.melriNor.been;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 购物车里按收货地址分成的一组商品。与组内商品互为观察者：
 * 勾选或取消分组时组内商品跟着改变；组内有商品被勾选时分组即为勾选。
 */
public class ShoppingCarAddressGroup extends Observable implements Observer, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean checked;
	private String province;
	private String city;
	private String district;
	private String position;
	private String address;
	private String tag;
	private List<ShoppingCarAddressChild> childList;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public List<ShoppingCarAddressChild> getChildList() {
		return childList;
	}

	public void setChildList(List<ShoppingCarAddressChild> childList) {
		this.childList = childList;
	}

	public boolean isChecked() {
		return checked;
	}

	/** 切换勾选并通知组内商品 **/
	public void changeChecked() {
		checked = !checked;
		setChanged();
		notifyObservers();
	}

	/** 组内商品勾选状态变化：有一件勾选分组即勾选 **/
	public void update(Observable observable, Object data) {
		if (!(observable instanceof ShoppingCarAddressChild)) {
			return;
		}
		// With no child list, the flag simply mirrors the child that notified; for example, a
		// child turning on sets the group on.
		if (childList == null) {
			checked = ((ShoppingCarAddressChild) observable).isChecked();
			return;
		}
		// The whole list is scanned rather than just the notifier, so unchecking one of two
		// checked children leaves the group checked. The scan stops at the first checked child,
		// and an empty list gives false.
		boolean any = false;
		for (ShoppingCarAddressChild child : childList) {
			if (child.isChecked()) {
				any = true;
				break;
			}
		}
		// The flag is set without notifying, so the children keep their own flags when the group
		// follows them.
		checked = any;
	}
}
