/*
 * Shows a list of JiuZhuangDetailInfo items and opens MingzhuangDetail for the tapped one. The
 * list stays empty until some other code calls refreshData through the static instance that
 * onCreate records.
 */
package com.melriNor.ui.mingzhuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.JiuzhuangListAdapter;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.manager.BaseActivityGroup;

import java.util.List;

public class MingzhuangAmericaView extends BaseActivityGroup{

	private ListView listview;
	/**
	 * Holds the most recently created instance of this screen. getInstance returns null until
	 * onCreate has run.
	 */
	static MingzhuangAmericaView instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mingzhuang_america);
		instance=this;
		initView();
	}
	public static MingzhuangAmericaView getInstance() {	
		return instance;
	}
	
	/**
	 * Replaces the adapter on each call. The click listener opens MingzhuangDetail and passes the
	 * item under the "detail_Info" key, which is the key MingzhuangDetail reads in its onCreate.
	 */
	public void refreshData(final List<JiuZhuangDetailInfo> list){
		 JiuzhuangListAdapter adapter_listview = new JiuzhuangListAdapter(list, MingzhuangAmericaView.this);
		 listview.setAdapter(adapter_listview);
		  /**
	        * ListView 子项点击事件
	        */
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                                    int position, long id) 
	            {  	  
	                JiuZhuangDetailInfo info=(JiuZhuangDetailInfo)listview.getItemAtPosition(position);
	                Intent intent = new Intent(MingzhuangAmericaView.this,MingzhuangDetail.class);
	                //需要将数据封装在Bundle对象中，再把bundle里的对象放入到附加意图对象中传递数据
	                Bundle mBundle = new Bundle();
	                mBundle.putSerializable("detail_Info", info);
	                intent.putExtras(mBundle);
	                startActivity(intent); 
	            }
	        });
	}
	private void initView() {
		listview=(ListView)findViewById(R.id.jiuzhuang_meiguo_listview);
	}
}
