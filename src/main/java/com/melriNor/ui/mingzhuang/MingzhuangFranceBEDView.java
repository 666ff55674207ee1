/*
 * Menu of five French classifications, in which each row opens MingzhuangFranceBEDListView with
 * its own title string as the "mingzhuang" extra.
 */
package com.melriNor.ui.mingzhuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;

/**
 * 法国列级酒庄
 * 1855梅多克列级酒庄----5
 * 格拉夫列级酒庄-----4
 * 波美候知名酒庄-----15
 * 苏玳和巴萨克列级酒庄---11
 * 圣爱美容列级酒庄--1
 * */
public class MingzhuangFranceBEDView extends BaseActivity  implements View.OnClickListener{
	/**
	 * Each string is both the title shown on the list screen and the key its getList compares to
	 * choose a level id, e.g. str1 gives 5 and str2 gives 4; a title that matches none of them
	 * there falls back to id 0.
	 */
	public static final String str1="1855梅多克列级酒庄";
	public final static String str2="格拉夫列级酒庄";
	public static final String str3="波美候知名酒庄";
	public static final String str4="苏玳和巴萨克列级酒庄";
	public static final String str5="圣爱美容列级酒庄";
	private LinearLayout lin1,lin2,lin3,lin4,lin5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.mingzhuang_france);
		initView();
	}
	
	private void initView(){
		lin1 = (LinearLayout) findViewById(R.id.lin1);
		lin2 = (LinearLayout) findViewById(R.id.lin2);
		lin3=(LinearLayout)findViewById(R.id.lin3);
		lin4 = (LinearLayout) findViewById(R.id.lin4);
		lin5 = (LinearLayout) findViewById(R.id.lin5);
		lin1.setOnClickListener(this);
		lin2.setOnClickListener(this);
		lin3.setOnClickListener(this);
		lin4.setOnClickListener(this);
		lin5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case starts the same activity and differs only in the string passed, so a new row
		// needs a case here and a matching branch in getList.
		switch (v.getId()) {
		case R.id.lin1:
			Intent intent = new Intent(this, MingzhuangFranceBEDListView.class);
			intent.putExtra("mingzhuang", str1);
			startActivity(intent);
			break;
		case R.id.lin2:
			Intent intent2 = new Intent(this, MingzhuangFranceBEDListView.class);
			intent2.putExtra("mingzhuang", str2);
			startActivity(intent2);
			break;
		case R.id.lin3:
			Intent intent3 = new Intent(this, MingzhuangFranceBEDListView.class);
			intent3.putExtra("mingzhuang", str3);
			startActivity(intent3);
			break;
		case R.id.lin4:
			Intent intent4 = new Intent(this, MingzhuangFranceBEDListView.class);
			intent4.putExtra("mingzhuang", str4);
			startActivity(intent4);
			break;
		case R.id.lin5:
			Intent intent5 = new Intent(this, MingzhuangFranceBEDListView.class);
			intent5.putExtra("mingzhuang", str5);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}
}
