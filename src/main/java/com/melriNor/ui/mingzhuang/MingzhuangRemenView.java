/*
 * Shows popular wineries whose rows arrive through refreshData. The click listener is attached
 * once in initView, so refreshData only swaps the adapter. The activity is kept in a static field
 * for getInstance.
 */
package com.melriNor.ui.mingzhuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.MingzhuangRemenAdapter;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.manager.BaseActivity;

import java.util.List;

/**
 * 热门酒庄列表
 */
public class MingzhuangRemenView extends BaseActivity {
	private ListView listview;
	static MingzhuangRemenView mingzhuangRemenView;
	MingzhuangRemenAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mingzhuang_remen);
		initView();
		// Assigned after initView, so once getInstance returns this activity its list view and
		// listener are already in place.
		mingzhuangRemenView = this;
	}

	public static MingzhuangRemenView getInstance() {
		return mingzhuangRemenView;
	}

	public void refreshData(List<JiuZhuangDetailInfo> list) {
		adapter = new MingzhuangRemenAdapter(this, list);
		listview.setAdapter(adapter);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.jiuzhuang_remen_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JiuZhuangDetailInfo info = (JiuZhuangDetailInfo) listview
						.getItemAtPosition(arg2);
				Intent intent = new Intent(MingzhuangRemenView.this,
						MingzhuangDetail.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("detail_Info", info);
				// The heading passed on is the tapped winery's own getCname value rather than a
				// list title.
				mBundle.putString("jiuzhuang", info.getCname());
				intent.putExtras(mBundle);
				MingzhuangRemenView.this.startActivity(intent);
			}
		});
	}
}
