/*
 * Callback the feel screens use to send tap labels and page numbers.
 */
package com.melriNor.ui.testnote.add.feel;

/**
 * 回调接口，用来把按钮点击结果和页面切换传出去
 */
public interface BtnListener {
	public void receiveData(String msg);//传出点击的感觉结果
	
	public void SwitchPage(int pageId);//切换页面
}
