/*
 * Shows the wineries of one French classification, chosen by title, either as a flat list or as an
 * expandable list grouped by level. onCreate reads the title extra. getListOrExpandList then runs
 * getList on a background thread, which fills list_detail, or list_fu together with list, and sets
 * isParent. When getList is done the thread posts message 1 to mHandler, which hides one of the
 * two views and builds the adapter for the other. Tapping an entry in either view opens
 * MingzhuangDetail with the chosen winery and a heading.
 */
package com.melriNor.ui.mingzhuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.JiuzhuangListAdapter;
import com.melriNor.adapter.NotAdapter;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.been.datainfo.Jiuzhuang_level;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 法国列级酒庄
 * 1855梅多克列级酒庄----5
 * 格拉夫列级酒庄-----4
 * 波美候知名酒庄-----15
 * 苏玳和巴萨克列级酒庄---11
 * 圣爱美容列级酒庄--1
 * */
public class MingzhuangFranceBEDListView extends BaseActivity {
	ListView listview;
	ExpandableListView ex_listview;
	private String str_title;
	TextView tv_title;
	ImageButton mbt_back;
	/**
	 * Only getList sets this, to true once at least one level row is found; mHandler reads it to
	 * choose the expandable view over the flat one.
	 */
	private boolean isParent = false;// false 为列表显示 true---为扩展显示
	/**
	 * Holds one child list per entry of list_fu, at the same index, so the wineries of group i are
	 * list.get(i).
	 */
	List<List<JiuZhuangDetailInfo>> list = new ArrayList<List<JiuZhuangDetailInfo>>();
	List<Jiuzhuang_level> list_fu = new ArrayList<Jiuzhuang_level>();
	/**
	 * Flat rows used while isParent stays false; if the level query returns no rows this stays
	 * empty and an empty list is shown.
	 */
	List<JiuZhuangDetailInfo> list_detail = new ArrayList<JiuZhuangDetailInfo>();
	NotAdapter ex_adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mingzhuanglist);
		str_title = getIntent().getStringExtra("mingzhuang");
		tv_title = (TextView) findViewById(R.id.textview1);
		tv_title.setText(str_title);
		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getListOrExpandList();
	}

	// list_fuCount为0就是ListView,反之为ExpandableListView
	private void getListOrExpandList() {
		listview = (ListView) findViewById(R.id.jiuzhuang_listview);
		ex_listview = (ExpandableListView) findViewById(R.id.jiuzhuanglist_e);
		// The queries run off the main thread, and the message is sent only after getList returns,
		// so the handler reads filled lists and the final isParent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getList(str_title);
				mHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (isParent) {
					//显示扩展列表
					listview.setVisibility(View.GONE);
					initExpandable();
				} else {
					//显示列表
					ex_listview.setVisibility(View.GONE);
					initListView();
				}
				break;
			default:
				break;
			}
		}

	};

	private void initListView() {
		JiuzhuangListAdapter adapter_listview = new JiuzhuangListAdapter(
				list_detail, MingzhuangFranceBEDListView.this);
		listview.setAdapter(adapter_listview);
		listview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						JiuZhuangDetailInfo info = (JiuZhuangDetailInfo) listview
								.getItemAtPosition(arg2);
						Intent intent = new Intent(
								MingzhuangFranceBEDListView.this,
								MingzhuangDetail.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("detail_Info", info);
						// The heading passed on is the classification title itself.
						mBundle.putString("jiuzhuang", str_title);
						intent.putExtras(mBundle);
						startActivity(intent);
					}
				});
	}

	private void initExpandable() {
		ex_adapter = new NotAdapter(list_fu, list, str_title, this);
		ex_listview.setGroupIndicator(null);
		ex_listview.setDivider(null);
		ex_listview.setAdapter(ex_adapter);
		ex_listview
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Jiuzhuang_level info_level = list_fu.get(groupPosition);
						JiuZhuangDetailInfo info = list.get(groupPosition).get(
								childPosition);
						Intent intent = new Intent(
								MingzhuangFranceBEDListView.this,
								MingzhuangDetail.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("detail_Info", info);
						// Unlike the flat list, the heading here is the name of the level the
						// tapped winery belongs to.
						mBundle.putString("jiuzhuang", info_level.getName());
						intent.putExtras(mBundle);
						startActivity(intent);
						return false;
					}
				});
		// Group 0 exists here because isParent is only set when list_fu is non-empty; the expand
		// listener is attached afterwards, so this first expansion does not trigger it.
		ex_listview.expandGroup(0);
		ex_adapter.notifyDataSetChanged();
		ex_listview
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// For each other group i, collapseGroup(i) is called whenever the tapped
						// group reports itself expanded; the selection then moves to that group's
						// first child.
						for (int i = 0; i < ex_adapter.getGroupCount(); i++) {
							if (i != groupPosition) {
								// 非选择的Group选项 调用默认的列表缩起方法collapseGroup()
								if (ex_listview.isGroupExpanded(groupPosition)) {
									ex_listview.collapseGroup(i);
								}
							}
						}
						ex_listview.setSelectedChild(groupPosition, 0, true);
					}
				});
	}

	/**
	 * 获取list
	 * 
	 * @param titlename
	 *            菜单名称
	 * @return 展示类型
	 */
	private boolean getList(String titlename) {
		// Maps the title to a parent level id, for example str3 gives 15; any other title leaves
		// id at 0, so the level query below runs with pid = 0.
		int id = 0;
        if(titlename.equals(MingzhuangFranceBEDView.str1)){
        	id = 5;
        }else if(titlename.equals(MingzhuangFranceBEDView.str2)){
        	id = 4;
        }else if(titlename.equals(MingzhuangFranceBEDView.str3)){
        	id = 15;
        }else if(titlename.equals(MingzhuangFranceBEDView.str4)){
        	id=11;
        }else if(titlename.equals(MingzhuangFranceBEDView.str5)){
        	id = 1;
        }
		// Ids 4 and 15 load one flat list through Tools and leave isParent false.
		if (id == 4 || id==15) {
			list_detail = Tools.getMingzhuangChildList(this, id);
		} else {
			String sql = "SELECT * FROM level WHERE pid = " + id
					+ " ORDER BY queue ASC";
			list_fu = new SQList(this).getJiuzhuangFuList(sql);
			// 根据父节点查询子节点
			int fu_size = list_fu.size();
			if (fu_size > 0) {
				// Loads the wineries linked to each level through join_level_winery and appends
				// them in list_fu order, keeping the two lists index-aligned.
				for (int i = 0; i < fu_size; i++) { // 将id取出查询是否有子节点
					Jiuzhuang_level level_info = list_fu.get(i);
					int level_id = level_info.getId();
					String sql_de = "SELECT * FROM winery WHERE id IN (SELECT winery_id FROM join_level_winery WHERE level_id = "
							+ level_id + ");";
					List<JiuZhuangDetailInfo> list_de = new ArrayList<JiuZhuangDetailInfo>();
					list_de.addAll(new SQList(MingzhuangFranceBEDListView.this)
							.getJiuZhuangDetailList(sql_de));
					list.add(list_de);
				}
				isParent = true;
			}
		}
		return isParent;
	}
}
