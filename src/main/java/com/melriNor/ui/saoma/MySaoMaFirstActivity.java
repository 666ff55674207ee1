/*
 * Fetches the logged-in user's scan records and lists them, opening MySaoMaActivity with the uid
 * of the tapped entry. onCreate builds the views and calls getRecord, which runs the request on a
 * worker thread and stores the parsed list in a shared field. The worker posts message 1 on a
 * non-empty response or 0 otherwise, and the handler on the main thread sets the count and adapter
 * or shows a toast, then closes the progress dialog. onDestroy drops pending messages so the
 * handler does not touch the finished screen.
 */
package com.melriNor.ui.saoma;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.MySaoMaFirstListAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.SaoMaInfo;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySaoMaFirstActivity extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	ImageButton imbtn_back;
	Button btn_go;

	ProgressDialog pd;

	ListView listView;

	/**
	 * Written by the worker thread and read by the handler and the item click listener; stays null
	 * until the first successful load.
	 */
	List<SaoMaInfo> list = null;

	MySaoMaFirstListAdapter adapter;

	Logininfo logininfo;

	private TextView tv_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saoma_my_first);

		initView();

		getRecord(getUrl());

	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending message of this handler, including a late result from
		// the worker thread.
		handler.removeCallbacksAndMessages(null);
		cancelDialog();
		super.onDestroy();
	}

	private void initView() {
		logininfo = new Logininfo(MySaoMaFirstActivity.this);

		imbtn_back = (ImageButton) findViewById(R.id.imbtn_back);
		btn_go = (Button) findViewById(R.id.btn_saoma_first_go);
		listView = (ListView) findViewById(R.id.listview_saoma_my_first);
		tv_count = (TextView) findViewById(R.id.textview_saoma_find_count);

		imbtn_back.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MySaoMaFirstActivity.this,
						MySaoMaActivity.class);
				// arg2 is the clicked row's position, used directly as an index into list, the
				// same list given to the adapter.
				intent.putExtra("uid", list.get(arg2).getUid());
				startActivity(intent);
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the list size, or "0" when the parser returned null.
				tv_count.setText(list == null ? "0" : String.valueOf(list
						.size()));
				adapter = new MySaoMaFirstListAdapter(
						MySaoMaFirstActivity.this, list);
				listView.setAdapter(adapter);

				break;
			case 0:
				Toast.makeText(MySaoMaFirstActivity.this, "获取数据失败", 0).show();
				break;
			default:
				break;
			}
			// The dialog is closed after either outcome.
			cancelDialog();
		}
	};

	// 获取扫码记录
	public void getRecord(final String url) {
		// When Tools.IsNetWork returns 0 only the net_fail toast is shown; no dialog appears and
		// no request is made.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail), 0).show();
		} else {
			showDiaLog("正在努力为您加载...");
			new Thread() {
				@Override
				public void run() {
					String result = Net.getSaoMaRecord(url);
					// A null or empty response sends message 0, which shows the failure toast.
					if (result != null && !TextUtils.isEmpty(result)) {
						list = JsonParseUtil.getSaomaFirstFirend(result);
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}

	public String getUrl() {
		Map<String, String> map = new HashMap<String, String>();
		// The same uid fills both uid and self, and page is fixed at 1, so only the first page is
		// requested.
		map.put("uid", logininfo.getUid());
		map.put("self", logininfo.getUid());
		map.put("page", "1");
		return MyUtil.getMethodParetemsUrl("scan.get_record", map);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_back:
			finish();
			break;
		case R.id.btn_saoma_first_go:
			Intent intent = new Intent(MySaoMaFirstActivity.this,
					SaoMaActivity.class);
			startActivity(intent);
			break;

		}
	}

	private void showDiaLog(String str) {
		// An existing dialog is reused; cancelDialog sets it to null after dismissing, so the next
		// call creates a new one.
		if (pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage(str);
		pd.setCancelable(true);
		pd.show();
	}

	private void cancelDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

}
