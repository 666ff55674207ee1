/*
 * Shows yearly critic scores for one wine alias. onCreate builds the request URL from the
 * alias_wine_id extra, shows a progress dialog and starts a worker thread. The thread parses the
 * response into list_score and then messages mHandler. The handler either builds the adapter or
 * shows a network error, and in both cases dismisses the dialog.
 */
package com.melriNor.ui.home.advert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.adapter.LinearLayoutForYsdScore;
import com.melriNor.adapter.YsdWineDetailsScoreAdapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ysd 用户评分详情 页面
 */
public class WineDetails_pingfen extends BaseActivity {
	/**
	 * Full request URL, fixed in onCreate.
	 */
	private String url;
	private String alias_wine_id;

	// 酒款评分专用参数
	private LinearLayoutForYsdScore listview_score;
	private List<String> list_paixu = new ArrayList<String>();
	private LinearLayout lin_no_pingfen;
	private LinearLayout lin_pingfen_biaotou;

	// 评分专用Map, adapter, list
	private List<Map<String, String>> list_score = new ArrayList<Map<String, String>>();
	/**
	 * Created only in setDataScore, after jsonScore has filled list_score.
	 */
	private YsdWineDetailsScoreAdapter adapter_score = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winedetails_pingfen);
		// 接口1带参url
		alias_wine_id = getIntent().getStringExtra("alias_wine_id");
		// The endpoint path follows Net.url_dzjp directly, with the token and the alias id added
		// as query parameters.
		url = new StringBuilder(String.valueOf(Net.url_dzjp))
				.append("wine.jk_alias_wine_detail_score").append(Const.token)
				.append("&alias_wine_id=").append(alias_wine_id).toString();

		initview();
		// The dialog opened here is closed by mHandler after either message.
		Tools.setDialog(this);
		myThread();
	}

	protected void initview() {

		listview_score = (LinearLayoutForYsdScore) findViewById(R.id.winedetails_listview_pingfen);
		lin_no_pingfen = (LinearLayout) findViewById(R.id.lin_no_pingfen);
		lin_pingfen_biaotou = (LinearLayout) findViewById(R.id.winedetails_lin_pingfen_biaotou);
		findViewById(R.id.winedetails_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});

	}

	private void myThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				String data = Net.getHttpResult(url);
				// Parsing runs on this worker thread before the message is sent, so the handler
				// receives a finished list.
				if (!TextUtils.isEmpty(data)) {
					jsonScore(data);
					mHandler.sendEmptyMessage(0);
				} else {
					// A null or empty response becomes -1.
					mHandler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	private void setDataScore() {
		adapter_score = new YsdWineDetailsScoreAdapter(list_score, this);
		listview_score.setAdapter(adapter_score);
		// An empty list, which is also what JSON that cannot be parsed leaves, hides the table
		// header and rows and shows the no-score panel.
		if (list_score.size() <= 0) {
			lin_no_pingfen.setVisibility(View.VISIBLE);
			lin_pingfen_biaotou.setVisibility(View.GONE);
			listview_score.setVisibility(View.GONE);
		} else {
			lin_no_pingfen.setVisibility(View.GONE);
			lin_pingfen_biaotou.setVisibility(View.VISIBLE);
			listview_score.setVisibility(View.VISIBLE);
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				setDataScore();

				break;

			case -1:
				Tools.setToast(getApplicationContext(),
						getString(R.string.net_fail));
				break;
			default:
				break;
			}
			// Runs for every message, so the dialog closes on success and on failure.
			Tools.dismissProgressDialog();

		}
	};

	/* ======================= 数据解析 ====================== */

	private void jsonScore(String data) {

		// Cleared first so that a repeated call does not duplicate rows.
		list_score.clear();
		try {
			JSONObject obj = new JSONObject(data);
			// rst must be an array of per-year objects; each row keeps year and the three score
			// fields as strings.
			JSONArray rstarray = obj.getJSONArray("rst");
			for (int i = 0; i < rstarray.length(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("year", rstarray.getJSONObject(i).getString("year"));
				map.put("rp_score",
						rstarray.getJSONObject(i).getString("rp_score"));
				map.put("ws_score",
						rstarray.getJSONObject(i).getString("ws_score"));
				map.put("jr_score",
						rstarray.getJSONObject(i).getString("jr_score"));
				list_score.add(map);
			}

		} catch (JSONException e) {
			// A parse error keeps the rows read before it.
			e.printStackTrace();
		}

	}

}
