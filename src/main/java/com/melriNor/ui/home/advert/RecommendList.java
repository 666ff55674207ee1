/*
 * Lists recommended wines and opens the detail screen of the wine that is tapped. onCreate reads
 * the "ad" extra and starts a thread whose only job is to post MSG_GET_AD. The handler then builds
 * a RecomendListAdapter on the main thread from getList, which returns the list field as it is and
 * ignores its argument. The same list backs both the adapter and the lookup on click.
 */
package com.melriNor.ui.home.advert;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.RecomendListAdapter;
import com.melriNor.been.AdInfo;
import com.melriNor.manager.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendList extends BaseActivity implements View.OnClickListener {

	private ImageButton mbt_back;
	private ListView listview;
	AdInfo ad = null;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	public static final int MSG_GET_AD = 1;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_AD:
				RecomendListAdapter rlAdapter = new RecomendListAdapter(
						getList(ad), RecommendList.this, "");
				listview.setAdapter(rlAdapter);

				break;

			default:
				break;
			}
		}
	};
	/**
	 * This is a single Thread instance, started once in onCreate; Java does not allow the same
	 * Thread to be started a second time.
	 */
	Thread thread = new Thread() {
		public void run() {
			mHandler.sendEmptyMessage(MSG_GET_AD);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomendlist);
		ad = (AdInfo) this.getIntent().getSerializableExtra("ad");
		initView();
		thread.start();
	}

	private void initView() {
		mbt_back = (ImageButton) findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.recomend_listview11);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is taken modulo the list size, so position 7 over 5 entries reads
				// entry 2.
				Map<String, String> map = list.get(arg2 % list.size());
				String wine_id = map.get("winename_id");
				// The id under the winename_id key is appended to a fixed request string, which
				// WineDetailsView receives as its "url" extra.
				String url = "http://api.wine.example/index.php?m=api/jiuping/wine.wine_info&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&wineid="
						+ wine_id;
				Intent intent = new Intent(RecommendList.this,
						WineDetailsView.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	private List<Map<String, String>> getList(AdInfo ad) {
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomendlist_mbt_back:
			finish();
			break;
		}
	}
}
