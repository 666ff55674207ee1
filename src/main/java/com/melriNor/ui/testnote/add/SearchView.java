/*
 * Shows wines parsed from a JSON string that the launching intent passes under "jsonstr", and lets
 * the user pick one. initview parses the string with JsonParseUtil into list, and that list backs
 * both the adapter and the click handler. Tapping a row returns that wine under the extra "wine"
 * with result code 1 and closes the screen. The back image closes the screen without calling
 * setResult.
 */
package com.melriNor.ui.testnote.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.Newtestnote_searchAdapter;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchView extends BaseActivity {
	private ListView listview;//储存查询信息
	private ImageView back;//查询返回按钮
	private Handler handler;
	private String jsonstr;//用于接收传入的json的值
	private WineInfo wine;
	private static final int MSG_SEARCH=2;
	private static final int ACT_SEARCH=1;
	private static final int MSG_NET_FAILE=0;
	private List<WineInfo> list=null;//存放查询酒的信息
	private String keyword="";//关键字
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {//加载
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtest_search);
		initview();
	}
/**
 * 初始化页面
 */
	private void initview() {
		jsonstr=this.getIntent().getStringExtra("jsonstr");//通过Intent来接收json的值
		back=(ImageView) findViewById(R.id.search_back);//根据控件找到ImageView的id
		listview=(ListView)findViewById(R.id.search_list);//根据控件得到ListView的ID
        list=new ArrayList<WineInfo>();//分配内存空间
        list=JsonParseUtil.get_newtestnote_serach(jsonstr,"");//对json的值调用JsonParseUtil中的解析方法，返回给list
        // The adapter has to show this same list object, because onItemClick reads
        // list.get(position) to find the wine for the tapped row.
        Newtestnote_searchAdapter adp=new Newtestnote_searchAdapter(this, list, "");//新建Newtestnote_searchAdapter对象
        listview.setAdapter(adp);//显示所有适配后的list中的值
        back.setOnClickListener(new View.OnClickListener() {//返回按钮监听器
			@Override
			public void onClick(View v) {//给按钮添加监听事件
				finish();
			}
			});
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {//条目点击监听器
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {//短点击
				Intent it=new Intent(SearchView.this,AddView.class);//创建携带结果的意图
				// The cast picks putExtra's Serializable overload, so each WineInfo in the list
				// needs to implement Serializable or the cast fails at runtime.
				it.putExtra("wine",(Serializable)list.get(position));//把选中的酒传回
				SearchView.this.setResult(1, it);//返回结果码1和携带数据的意图
				finish();//关闭当前页面
				}
			});
	}
}
