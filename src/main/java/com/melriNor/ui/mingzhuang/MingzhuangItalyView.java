/*
 * Lists Italian wineries from rows handed in from outside. onCreate inflates the layout, stores
 * the activity in a static field and finds the list view; callers reach it through getInstance and
 * pass rows to refreshData, which builds the adapter.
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

/**
 * 意大利系列酒庄
 */
public class MingzhuangItalyView extends BaseActivityGroup {
	private ListView listview;
	/**
	 * Holds the most recently created activity; getInstance returns null until onCreate has run.
	 */
	static MingzhuangItalyView instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mingzhuang_america);
		instance = this;
		initView();
	}

	public static MingzhuangItalyView getInstance() {
		return instance;
	}

	/**
	 * Needs onCreate first, since listview is only found in initView; each call builds a new
	 * adapter and attaches the click listener again.
	 */
	public void refreshData(List<JiuZhuangDetailInfo> list) {
		JiuzhuangListAdapter adapter_listview = new JiuzhuangListAdapter(list,
				MingzhuangItalyView.this);
		listview.setAdapter(adapter_listview);
		listview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						JiuZhuangDetailInfo info = (JiuZhuangDetailInfo) listview
								.getItemAtPosition(arg2);
						Intent intent = new Intent(MingzhuangItalyView.this,
								MingzhuangDetail.class);
						Bundle mBundle = new Bundle();
						// Only the winery is passed; unlike the other lists, no "jiuzhuang"
						// heading is put in the bundle.
						mBundle.putSerializable("detail_Info", info);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.jiuzhuang_meiguo_listview);

	}
}
