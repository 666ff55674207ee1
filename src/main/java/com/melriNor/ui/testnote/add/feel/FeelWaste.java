/*
 * Shows two swipeable pages of taste buttons and reports taps and page changes through the
 * BtnListener held in Const.btnlister. initView binds page one's 21 buttons to arrBtn slots 0 to
 * 20 and page two's 12 buttons to slots 21 to 32, tagging each button with its slot. It adds page
 * one before page two, so they become screens 0 and 1. onClick maps a tag to one of five labelled
 * groups, and a swipe to screen n calls SwitchPage(n + 30).
 */
package com.melriNor.ui.testnote.add.feel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;

//在序列布局中实现页面切换，以及多条目填充。
public class FeelWaste extends BaseActivity implements View.OnClickListener {
	private FeelScrollLayout curPage;
	
	private FeelScrollLayout.OnScrollToScreenListener scrollListener;

	LinearLayout waste_page1;

	/**
	 * 味觉的两页布局
	 */
	int[] nose_id = { R.layout.feel_waste_page1, R.layout.feel_waste_page2, };

	int[] nose_btn_id2 = { R.id.waste_22, R.id.waste_23, R.id.waste_24,
			R.id.waste_25, R.id.waste_26, R.id.waste_27, R.id.waste_28,
			R.id.waste_29, R.id.waste_30, R.id.waste_31, R.id.waste_32,
			R.id.waste_33 };

	int[] nose_btn_id1 = { R.id.waste_1, R.id.waste_2, R.id.waste_3,
			R.id.waste_4, R.id.waste_5, R.id.waste_6, R.id.waste_7,
			R.id.waste_8, R.id.waste_9, R.id.waste_10, R.id.waste_11,
			R.id.waste_12, R.id.waste_13, R.id.waste_14, R.id.waste_15,
			R.id.waste_16, R.id.waste_17, R.id.waste_18, R.id.waste_19,
			R.id.waste_20, R.id.waste_21 };

	/* 用来存储所有的按钮Button */
	Button[] arrBtn = new Button[33];

	BtnListener mybtnlister = null;

	LinearLayout waste_page2 = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feel_nose);
		if (Const.btnlister != null) {
			mybtnlister = Const.btnlister;
		}
		findViews();
		initView();
		//用匿名内部类实现滑屏监听接口
		scrollListener = new FeelScrollLayout.OnScrollToScreenListener() {//此处的监听器交给FeelScrollLayout
			public void doAction(int whichScreen) {
				// Screen 0 reports 30 and screen 1 reports 31.
				mybtnlister.SwitchPage(whichScreen + 30);
			}
		};
		curPage.setOnScrollToScreen(scrollListener);//将匿名内部类传入到setOnScrollToScreen（）方法中
		curPage.setDefaultScreen(0);
	}

	private void findViews() {
		curPage = (FeelScrollLayout) findViewById(R.id.scr);
		LayoutParams layout = curPage.getLayoutParams();
		layout.height = getWindowManager().getDefaultDisplay().getHeight() - 385;
	}

	//点击事件
	public void onClick(View v) {
		int btnFlag = (Integer) v.getTag();//按序号所在的区间分类处理
		// The five ranges 0–4, 5–14, 15–20, 21–28 and 29–32 cover every tag from 0 to 32 exactly
		// once, so each button sends exactly one label. Tag 23 falls in 21–28 and sends "味觉-酒体23".
		// Page one holds the first three groups and page two the last two.
		if (btnFlag >= 0 && btnFlag < 5) {
			mybtnlister.receiveData("味觉-口感" + btnFlag);
		} else if (btnFlag >= 5 && btnFlag < 15) {
			mybtnlister.receiveData("味觉-酸度" + btnFlag);
		} else if (btnFlag >= 15 && btnFlag < 21) {
			mybtnlister.receiveData("味觉-单宁" + btnFlag);
		} else if (btnFlag >= 21 && btnFlag < 29) {
			mybtnlister.receiveData("味觉-酒体" + btnFlag);
		} else if (btnFlag >= 29 && btnFlag < 33) {
			mybtnlister.receiveData("味觉-回味" + btnFlag);
		}

	}

	public void initView() {
		// 初始化页面
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		waste_page1 = (LinearLayout) inflater.inflate(
				R.layout.feel_waste_page1, null);

		waste_page2 = (LinearLayout) inflater.inflate(
				R.layout.feel_waste_page2, null);
		// Page two is bound first, but its slots 21 to 32 do not overlap page one's, so the
		// binding order has no effect. Screen order comes only from the addView calls below.
		for (int i = 0; i < nose_btn_id2.length; ++i) {
			arrBtn[i + 21] = (Button) waste_page2.findViewById(nose_btn_id2[i]);
			arrBtn[i + 21].setTag(i + 21);
			arrBtn[i + 21].setOnClickListener(this);
		}

		for (int i = 0; i < nose_btn_id1.length; ++i) {
			arrBtn[i] = (Button) waste_page1.findViewById(nose_btn_id1[i]);
			arrBtn[i].setTag(i);
			arrBtn[i].setOnClickListener(this);
		}
		curPage.addView(waste_page1);
		curPage.addView(waste_page2);
	}

}
