/*
 * Lists the logged-in user's saved drafts from the local note table and lets the user either open
 * one for editing or switch the list into delete mode. onResume reloads the rows through SQList
 * and then builds a new DraftAdapter, so edits made in AddView appear on return. The del flag and
 * the adapter's delectStatus are flipped together and decide whether a tap opens the editor.
 * Leaving through the back button or the back key sets the app's personal-refresh flag before
 * finishing.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.DraftAdapter;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.util.JiupingApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的草稿
 * 
 * */
public class DraftView extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private ImageButton mbt_back;
	private Button mbt_delect;
	LinearLayout layout_no_data;

	/**
	 * Replaced on each onResume by the list that SQList returns.
	 */
	List<BasicInfo> list = new ArrayList<BasicInfo>();
	DraftAdapter adapter = null;
	/**
	 * True while delete mode is on; setData copies it into each new adapter, so the mode survives
	 * a resume.
	 */
	boolean del = false;
	private Logininfo logininfo;
	JiupingApp app = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft);
		app = (JiupingApp) getApplication();

		initView();
	}

	/**
	 * 设置适配器
	 */
	private void setData() {
		// A new adapter is built on every resume, over the list that selectData just loaded.
		adapter = new DraftAdapter(list, DraftView.this);
		adapter.delectStatus = del;
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// In delete mode, taps are ignored here.
				if (!del) {
					BasicInfo b = (BasicInfo) listview.getItemAtPosition(arg2);
					Intent it = new Intent(DraftView.this, AddView.class);
					// upORadd set to 1 opens AddView in edit mode, with the draft passed as the
					// Serializable extra "basic".
					it.putExtra("upORadd", 1);// 修改模式
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("basic", b);
					it.putExtras(mBundle);
					startActivity(it);
				}
			}
		});
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();// 更改
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		mbt_delect = (Button) findViewById(R.id.recomendlist_mbt_delect);
		mbt_delect.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.recomendmerchant_listview);
		layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomendlist_mbt_back:
			app.setPersonalFresh(true);
			finish();
			break;
		case R.id.recomendlist_mbt_delect:
			// del and adapter.delectStatus are flipped on the same click so that they stay equal;
			// the adapter is only touched once it exists.
			if (del) {
				del = false;
			} else {
				del = true;
			}
			if (adapter != null) {
				if (adapter.delectStatus) {
					adapter.delectStatus = false;
				} else {
					adapter.delectStatus = true;
				}
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择数据
	 */
	private void selectData() {
		list.clear();// 必须清除，否则添加多条数据
		logininfo = new Logininfo(getApplicationContext());
		// Selects this user's notes with the highest id first.
		String sql = "select * from note where user_id = " + logininfo.getUid()+" order by id desc";
		SQList sq = new SQList(this);
		list = sq.getNoteList(sql);
		// When there are no drafts, the no-data layout is shown and the delete button is hidden.
		if(null != list && list.size()!=0){
			layout_no_data.setVisibility(View.GONE);
			mbt_delect.setVisibility(View.VISIBLE);
		}else{//设置无数据图片显示
			layout_no_data.setVisibility(View.VISIBLE);
			mbt_delect.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must run before setData, because setData hands the list to the new adapter.
		selectData();
		setData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Returning true consumes the back key, so only this path sets the refresh flag and
		// finishes; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键：通知个人页刷新并关闭
			app.setPersonalFresh(true);
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
