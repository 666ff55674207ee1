/*
 * Shows three swipeable pages of face images and reports which image is tapped. onCreate takes the
 * shared callback from Const.btnlister, sizes the FeelScrollLayout, inflates the three page
 * layouts into it, then hooks scroll notifications and starts on the first screen. Each image is
 * tagged with its position in arrBtn, counted across all pages, so a tap sends "face:" plus that
 * index. A swipe sends SwitchPage with the screen number offset by 40. Clicks and swipes go
 * straight to the callback, so Const.btnlister must be set before this activity starts.
 */
package com.melriNor.ui.testnote.add.feel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;

/**
 * 表情选择页面，三页表情图片，点击后把表情序号传出
 */
public class FeelFace extends BaseActivity implements View.OnClickListener {
	private FeelScrollLayout curPage;
	
	private FeelScrollLayout.OnScrollToScreenListener scrollListener;


	/**
	 * Page three's 25 ids fill arrBtn slots 80 to 104, and those slot numbers are also their tags.
	 */
	int[] face_btn_id3 = {//第三页的表情按钮
	R.id.face_81, R.id.face_82, R.id.face_83, R.id.face_84, R.id.face_85,
			R.id.face_86, R.id.face_87, R.id.face_88, R.id.face_89,
			R.id.face_90, R.id.face_91, R.id.face_92, R.id.face_93,
			R.id.face_94, R.id.face_95, R.id.face_96, R.id.face_97,
			R.id.face_98, R.id.face_99, R.id.face_100, R.id.face_101,
			R.id.face_102, R.id.face_103, R.id.face_104, R.id.face_105 };
//第二页的表情按钮
	int[] face_btn_id2 = {
			R.id.face_41, R.id.face_42, R.id.face_43, R.id.face_44, R.id.face_45, R.id.face_46, R.id.face_47,
			R.id.face_48, R.id.face_49, R.id.face_50, R.id.face_51, R.id.face_52, R.id.face_53, R.id.face_54,
			R.id.face_55, R.id.face_56, R.id.face_57, R.id.face_58, R.id.face_59, R.id.face_60, R.id.face_61,
			R.id.face_62, R.id.face_63, R.id.face_64, R.id.face_65, R.id.face_66, R.id.face_67, R.id.face_68,
			R.id.face_69, R.id.face_70, R.id.face_71, R.id.face_72, R.id.face_73, R.id.face_74, R.id.face_75,
			R.id.face_76, R.id.face_77, R.id.face_78, R.id.face_79, R.id.face_80 };
//第一页的表情按钮
	int[] face_btn_id1 = {
			R.id.face_1, R.id.face_2, R.id.face_3, R.id.face_4, R.id.face_5, R.id.face_6, R.id.face_7,
			R.id.face_8, R.id.face_9, R.id.face_10, R.id.face_11, R.id.face_12, R.id.face_13, R.id.face_14,
			R.id.face_15, R.id.face_16, R.id.face_17, R.id.face_18, R.id.face_19, R.id.face_20, R.id.face_21,
			R.id.face_22, R.id.face_23, R.id.face_24, R.id.face_25, R.id.face_26, R.id.face_27, R.id.face_28,
			R.id.face_29, R.id.face_30, R.id.face_31, R.id.face_32, R.id.face_33, R.id.face_34, R.id.face_35,
			R.id.face_36, R.id.face_37, R.id.face_38, R.id.face_39, R.id.face_40 };

	/* 用来存储所有的表情按钮 */
	ImageView[] arrBtn = new ImageView[105];

	Button ben = null;
//声明回调函数变量
	BtnListener mybtnlister = null;

	public void onCreate(Bundle savedInstanceState) {// 初始化表情
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feel_nose);//复用feel_nose布局中的序列布局
		if (Const.btnlister != null) {//回调已设置时才取用
			mybtnlister = Const.btnlister;
		}
		findViews();//绑定控件
		initView();//填充完数据
		//滑动到某一屏时通知回调切换页面，表情页从40开始编号
		scrollListener = new FeelScrollLayout.OnScrollToScreenListener() {
			public void doAction(int whichScreen) {
				// Screens 0, 1 and 2 are reported as 40, 41 and 42, apart from the 20 and 30
				// offsets the nose and taste screens use.
				mybtnlister.SwitchPage(whichScreen + 40);
			}
		};
		curPage.setOnScrollToScreen(scrollListener);
		// initView has already added the pages, so screen 0 here is the page-one layout.
		curPage.setDefaultScreen(0);
	}

	public void onClick(View v) {//点击事件
		int btnFlag = 0;
		// The tag is the cross-page index set in initView: the third image on page two has tag 42
		// and sends "face:42".
		btnFlag = (Integer) v.getTag();
		System.out.println("btnFlag="+btnFlag);
		mybtnlister.receiveData("face:"+btnFlag);
	}

	private void findViews() {
		curPage = (FeelScrollLayout) findViewById(R.id.scr);
		LayoutParams layout = curPage.getLayoutParams();
		// The pager height becomes the display height in pixels minus a fixed 385, so a
		// 1280-pixel-tall display gives 895.
		layout.height = getWindowManager().getDefaultDisplay().getHeight() - 385;
	}

	public void initView() {
		// 初始化页面
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout titlelayout1 = (LinearLayout) inflater.inflate(R.layout.feel_face_page1, null);// 脸部表情1
		// Page one's 40 images take slots and tags 0 to 39. The three loops fill all 105 slots of
		// arrBtn (40 + 40 + 25), so the array size must change if a page gains or loses ids.
		for (int i = 0; i < face_btn_id1.length; ++i) {
			arrBtn[i] = (ImageView) titlelayout1.findViewById(face_btn_id1[i]);
			arrBtn[i].setTag(i);
			arrBtn[i].setOnClickListener(this);
		}
		// The order of addView calls sets the screen order, so page one is screen 0, page two is
		// screen 1 and page three is screen 2.
		curPage.addView(titlelayout1);

		LinearLayout titlelayout2 = (LinearLayout) inflater.inflate(R.layout.feel_face_page2, null);//脸部表情2
		for (int i = 0; i < face_btn_id2.length; ++i) {
			// Offset 40 continues the numbering after page one, so page two covers slots and tags
			// 40 to 79.
			arrBtn[i + 40] = (ImageView) titlelayout2.findViewById(face_btn_id2[i]);
			arrBtn[i + 40].setTag(i + 40);//设置按钮所含的值
			arrBtn[i + 40].setOnClickListener(this);//采用点击监听传入的事件
		}
		curPage.addView(titlelayout2);//加入序列布局

		LinearLayout titlelayout3 = (LinearLayout) inflater.inflate(R.layout.feel_face_page3, null);//脸部表情3
		for (int i = 0; i < face_btn_id3.length; ++i) {
			arrBtn[i + 80] = (ImageView) titlelayout3.findViewById(face_btn_id3[i]);
			arrBtn[i + 80].setTag(i + 80);
			arrBtn[i + 80].setOnClickListener(this);
		}
		curPage.addView(titlelayout3);
	}
}
