/*
 * Shows four swipeable pages of smell buttons and reports taps and page changes through the shared
 * BtnListener in Const.btnlister. initView inflates each layout from nose_id and binds its buttons
 * into one 107-slot array, using running offsets 0, 27, 54 and 79. It tags every button with its
 * slot number, and a tap sends one of two labels chosen by that number. A swipe to screen n calls
 * SwitchPage(n + 20). Clicks and swipes go straight to the callback, so Const.btnlister must be
 * set before this activity is created.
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
public class FeelNose extends BaseActivity implements View.OnClickListener {
	//声明序列布局对象
	private FeelScrollLayout curPage;
	
	private FeelScrollLayout.OnScrollToScreenListener scrollListener;

/////序列布局的页数
	int[] nose_id = { R.layout.feel_nose_page1, R.layout.feel_nose_page2,
			R.layout.feel_nose_page3, R.layout.feel_nose_page4 };
/////第四页的按钮id
	int[] nose_btn_id4 = { R.id.nose_80, R.id.nose_81, R.id.nose_82,
			R.id.nose_83, R.id.nose_84, R.id.nose_85, R.id.nose_86,
			R.id.nose_87, R.id.nose_88, R.id.nose_89, R.id.nose_90,
			R.id.nose_91, R.id.nose_92, R.id.nose_93, R.id.nose_94,
			R.id.nose_95, R.id.nose_96, R.id.nose_97, R.id.nose_98,
			R.id.nose_99, R.id.nose_100, R.id.nose_101, R.id.nose_102,
			R.id.nose_103, R.id.nose_104, R.id.nose_105, R.id.nose_106,
			R.id.nose_107 };
/////第三页的按钮id
	int[] nose_btn_id3 = { R.id.nose_55, R.id.nose_56, R.id.nose_57,
			R.id.nose_58, R.id.nose_59, R.id.nose_60, R.id.nose_61,
			R.id.nose_62, R.id.nose_63, R.id.nose_64, R.id.nose_65,
			R.id.nose_66, R.id.nose_67, R.id.nose_68, R.id.nose_69,
			R.id.nose_70, R.id.nose_71, R.id.nose_72, R.id.nose_73,
			R.id.nose_74, R.id.nose_75, R.id.nose_76, R.id.nose_77,
			R.id.nose_78, R.id.nose_79 };
////第二页的按钮id
	int[] nose_btn_id2 = { R.id.nose_28, R.id.nose_29, R.id.nose_30,
			R.id.nose_31, R.id.nose_32, R.id.nose_33, R.id.nose_34,
			R.id.nose_35, R.id.nose_36, R.id.nose_37, R.id.nose_38,
			R.id.nose_39, R.id.nose_40, R.id.nose_41, R.id.nose_42,
			R.id.nose_43, R.id.nose_44, R.id.nose_45, R.id.nose_46,
			R.id.nose_47, R.id.nose_48, R.id.nose_49, R.id.nose_50,
			R.id.nose_51, R.id.nose_52, R.id.nose_53, R.id.nose_54 };
	////第一页的按钮id
	int[] nose_btn_id1 = { R.id.nose_1, R.id.nose_2, R.id.nose_3, R.id.nose_4,
			R.id.nose_5, R.id.nose_6, R.id.nose_7, R.id.nose_8, R.id.nose_9,
			R.id.nose_10, R.id.nose_11, R.id.nose_12, R.id.nose_13,
			R.id.nose_14, R.id.nose_15, R.id.nose_16, R.id.nose_17,
			R.id.nose_18, R.id.nose_19, R.id.nose_20, R.id.nose_21,
			R.id.nose_22, R.id.nose_23, R.id.nose_24, R.id.nose_25,
			R.id.nose_26, R.id.nose_27 };

	/* 用来存储所有的按钮Button */
	Button[] arrBtn = new Button[107];

	Button ben = null;

	BtnListener mybtnlister = null;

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
				// Screens 0 to 3 are reported as 20 to 23, so swiping to the third page sends 22.
				mybtnlister.SwitchPage(whichScreen + 20);
			}
		};
		curPage.setOnScrollToScreen(scrollListener);//将匿名内部类传入到setOnScrollToScreen（）方法中
		curPage.setDefaultScreen(0);
	}

	public void onClick(View v) {//点击事件
		int btnFlag = 0;
		btnFlag = (Integer) v.getTag();//取出initView中用setTag设置的序号
		System.out.println("btnFlag="+btnFlag);
		// Tags 0 to 12, the first 13 buttons of page one, get "嗅觉-强度". Every other tag, including
		// the rest of page one, gets "嗅觉-香气". Tag 12 sends "嗅觉-强度12" and tag 13 sends "嗅觉-香气13".
		if (btnFlag >= 0 && btnFlag < 13){	
		mybtnlister.receiveData("嗅觉-强度"+btnFlag);//获取点击后返回值
		}else{
			mybtnlister.receiveData("嗅觉-香气"+btnFlag);//获取点击后返回值
		}
	}

	private void findViews() {
		curPage = (FeelScrollLayout) findViewById(R.id.scr);//调用控件用FindViewById（id）
		LayoutParams layout = curPage.getLayoutParams();
		// This uses the same 385-pixel reduction from the display height as the other feel
		// screens.
		layout.height = getWindowManager().getDefaultDisplay().getHeight() - 385;
	}

	public void initView() {
		// 初始化页面
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout titlelayout1 = (LinearLayout) inflater.inflate(
				nose_id[0], null);
		for (int i = 0; i < nose_btn_id1.length; ++i) {
			arrBtn[i] = (Button) titlelayout1.findViewById(nose_btn_id1[i]);
			arrBtn[i].setTag(i);
			arrBtn[i].setOnClickListener(this);
		}
		// Adding pages in this order makes page one screen 0, which setDefaultScreen(0) then shows
		// first.
		curPage.addView(titlelayout1);

		LinearLayout titlelayout2 = (LinearLayout) inflater.inflate(
				nose_id[1], null);
		for (int i = 0; i < nose_btn_id2.length; ++i) {
			arrBtn[i + 27] = (Button) titlelayout2//这里开始进行偏移加27
					.findViewById(nose_btn_id2[i]);
			arrBtn[i + 27].setTag(i + 27);
			arrBtn[i + 27].setOnClickListener(this);
		}
		curPage.addView(titlelayout2);

		LinearLayout titlelayout3 = (LinearLayout) inflater.inflate(
				nose_id[2], null);
		for (int i = 0; i < nose_btn_id3.length; ++i) {
			// Offset 54 is 27 + 27, the ids already used by pages one and two.
			arrBtn[i + 54] = (Button) titlelayout3
					.findViewById(nose_btn_id3[i]);
			arrBtn[i + 54].setTag(i + 54);
			arrBtn[i + 54].setOnClickListener(this);
		}
		curPage.addView(titlelayout3);

		LinearLayout titlelayout4 = (LinearLayout) inflater.inflate(
				nose_id[3], null);
		for (int i = 0; i < nose_btn_id4.length; ++i) {
			// Offset 79 is 27 + 27 + 25, so page four's 28 buttons end exactly at slot 106, the
			// last of 107.
			arrBtn[i + 79] = (Button) titlelayout4
					.findViewById(nose_btn_id4[i]);
			arrBtn[i + 79].setTag(i + 79);
			arrBtn[i + 79].setOnClickListener(this);
		}
		curPage.addView(titlelayout4);
	}
}
