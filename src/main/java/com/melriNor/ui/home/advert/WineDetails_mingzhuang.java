/*
 * Shows one winery: a header with its name and introduction, then a paged, pull-to-refresh list of
 * its wines. A refresh resets the page to 1 and fetches the introduction on a worker thread. The
 * handler then fills the header and requests the first wine page, whether the introduction
 * succeeded or failed, unless that request got no response at all. Load-more requests the next
 * page, and the handler advances page only when rows come back. All network results reach the UI
 * through handler messages, and the parsed rows live in list_new, the list the adapter shows.
 */
package com.melriNor.ui.home.advert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.RecomendListAdapter;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒庄页面
 */
public class WineDetails_mingzhuang extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Endpoint URLs that already carry the token, so callers append further parameters with '&'.
	 */
	final static String URL_Intro = Net.url + "/wine.winery_info"
			+ Const.token;

	// 列表
	final static String URL_List = Net.url + "/wine.get_wines_by_winery"
			+ Const.token;
	private XListView listView;
	private RecomendListAdapter adapter;

	/**
	 * One-based number of the last wine page merged into list_new; only onRefresh and handler case
	 * 3 change it.
	 */
	int page = 1;
	/**
	 * Page size sent as count, and the threshold for deciding whether more pages may exist.
	 */
	final static int page_count = 10;

	private Intent intent;
	private String id;
	/**
	 * The adapter holds this exact list object, so it must be changed in place and never replaced
	 * with a new list.
	 */
	private List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();

	/**
	 * Description from the introduction request, written on the worker thread and read by the
	 * handler and by the intro click.
	 */
	private String introStr = "";
	private String intro_url = "";
	private TextView tView_intro;
	private TextView tView_goto_detail;
	private View header_view;
	/**
	 * Stores the last refresh time shown in the list header.
	 */
	private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);
	private RelativeLayout rel_introduce;
	private String name;
	private TextView tv_name;
	private LinearLayout lin_no_introduce;
	private LinearLayout lin_no_wines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list_detail);
		intent = getIntent();
		titleManager();
		if (intent != null) {
			id = intent.getStringExtra("winery_id");
			// 取得酒庄名称
			name = intent.getStringExtra("name");
			initView();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**************************** 解析生成Map列表数据 **************************/
	private List<Map<String, String>> jsonWine(String data) {
		// Parses a list response into row maps appended to list_new, and returns that same list.
		try {
			// Only the first page starts a new list; later pages append. The clear happens even
			// when data is null.
			if (page == 1)
				list_new.clear();
			if (data != null) {
				JSONObject object = new JSONObject(data);
				// A non-zero errno leaves the list as it is, which is empty on page 1.
				if (object.getString("errno").equals("0")) {

					JSONArray arry = object.getJSONObject("rst").getJSONArray(
							"data");
					int len = arry.length();
					for (int i = 0; i < len; i++) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject object3 = arry.getJSONObject(i);
						map.put("price", object3.getString("price"));
						map.put("comment_num",
								object3.getString("comment_num"));
						map.put("wine_score", object3.getString("wine_score"));
						map.put("winename_id",
								object3.getString("winename_id"));
						map.put("cname", object3.getString("cname"));
						map.put("fname", object3.getString("fname"));
						map.put("wine_id", object3.getString("wine_id"));
						map.put("img", object3.getString("img"));
						map.put("type", "1");
						list_new.add(map);

					}
				}
			}
		} catch (Exception e) {
			// A missing key stops the loop, but rows added before it stay in the list.
			e.printStackTrace();
		}
		return list_new;
	}

	/*************************************** 数据获取结束 **********************************************/


	/*************************************** 获取简介内容 *************************************/
	public void getInTroData(final String url) {
		// Without a network the refresh ends at once, so the pull indicator does not stay open.
		if (Tools.IsNetWork(this) != 0) {
			new Thread() {

				@Override
				public void run() {
					String intro_str = Net.getHttpResult(url);
					try {
						if (intro_str != null) {
							JSONObject object = new JSONObject(intro_str);
							// The text of rst must be longer than ten characters, so an empty or
							// near-empty value counts as no introduction and goes to -99.
							if (object.has("rst")
									&& !object.getString("rst").equals("") && object.getString("rst").length()>10) {
								JSONObject object3 = object
										.getJSONObject("rst").getJSONObject(
												"info");
								introStr = object3.getString("description");
								handler.sendEmptyMessage(99);
							} else {
								handler.sendEmptyMessage(-99);
							}

						} else {
							// No response at all is reported as a timeout, and case -100 does not
							// go on to load the wine list.
							handler.sendEmptyMessage(-100);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-99);
					}
				}

			}.start();
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
			onLoad();
		}
	}

	/**************************** 标题管理 ********************************/
	private void titleManager() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView tView_title = (TextView) findViewById(R.id.textview_title);
		// The shared title bar's delete button is hidden and made inert here.
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tView_title.setText("酒庄介绍");
		btn_delete.setVisibility(View.INVISIBLE);
		btn_delete.setFocusable(false);
		btn_delete.setClickable(false);

	}

	public void initListData(int page) {

		// For page 1 this appends &winery_id=<id>&page=1&count=10 to URL_List.
		final String list_url = URL_List + "&winery_id=" + id + "&page="
				+ page + "&count=" + page_count;
		new Thread() {

			@Override
			public void run() {
				String result = Net.getHttpResult(list_url);
				// An empty result becomes message 0; otherwise the raw text is passed on and
				// parsed on the main thread.
				if (TextUtils.isEmpty(result)) {

					handler.sendEmptyMessage(0);
				} else {
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}

		}.start();

	}

	/************************* 加载更多 *****************************************/
	public void listLoadMore(int page) {
		final String list_url = URL_List + "&winery_id=" + id + "&page=" + page
				+ "&count=" + page_count;
		new Thread() {
			public void run() {
				String result = Net.getHttpResult(list_url);
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("errno").equals("0")) {
							JSONArray array = jsonObject.getJSONObject("rst")
									.getJSONArray("data");
							// A successful but empty page, or a non-zero errno, is reported as no
							// more data (message 2), which turns load-more off.
							if (array == null || array.length() == 0) {
								handler.sendEmptyMessage(2);
							} else {

								Message msg = Message.obtain();
								msg.obj = result;
								msg.what = 3;
								// The JSON is only checked here; case 3 parses it again to fill
								// the list.
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						handler.sendEmptyMessage(-100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-100);
				}
			}
		}.start();
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.listview_brand_detail_list);
		// 添加头信息
		header_view = getLayoutInflater().inflate(
				R.layout.winedetail_mingzhang_headview, null);
		// The header is added as a non-selectable item, so taps on it are not handled as list
		// clicks.
		listView.addHeaderView(header_view, null, false);
		tView_intro = (TextView) header_view
				.findViewById(R.id.wine_jiuzhuang_description);
		tv_name = (TextView) header_view.findViewById(R.id.wine_jiuzhuang_name);
		rel_introduce = (RelativeLayout) header_view
				.findViewById(R.id.wine_jiuzhuang_has_introduce);
		lin_no_introduce = (LinearLayout) header_view
				.findViewById(R.id.wine_jiuzhuang_no_introduce);
		rel_introduce.setOnClickListener(this);
		lin_no_wines = (LinearLayout) header_view.findViewById(R.id.lin_no_wines);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a full first page arrives.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new RecomendListAdapter(list_new, this, "");
		listView.setAdapter(adapter);
		// Sets the refresh-time label before any data is loaded.
		onLoad();
		// The header refresh starts only with a network; offline, the list stays empty until a
		// manual pull.
		if (Tools.IsNetWork(this) != 0)
			listView.startHeaderRefresh();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wine_jiuzhuang_has_introduce:

			Intent intent = new Intent(WineDetails_mingzhuang.this,
					Wine_jiuzhuang_IntroDetailView.class);
			 // introStr may still be empty if the introduction request has not succeeded.
			 intent.putExtra("intro", introStr);
			intent.putExtra("name", name);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (Tools.IsNetWork(this) != 0) {
			// Resetting page makes the next jsonWine call clear the list before adding the first
			// page.
			page = 1;
			intro_url = URL_Intro + "&winery_id=" + id;
			// The wine list is requested from the handler once the introduction result arrives, so
			// the two requests run one after the other.
			getInTroData(intro_url);// 获取简介的数据
		} else {
			Tools.setToast(this, getString(R.string.net_fail));
			onLoad();
		}

	}

	@Override
	public void onLoadMore() {
		// The page number is advanced once the requested page has arrived.
		if (Tools.IsNetWork(this) != 0) {
			// page itself does not change here, so a failed or empty request leaves it where it
			// was.
			listLoadMore(page + 1);
		} else {

			Tools.setToast(this, getString(R.string.net_fail));
			onLoad();
		}
	}

	private void onLoad() {

		// All three indicators are stopped because this call ends both refresh and load-more.
		listView.stopHeaderRefresh();
		listView.stopRefresh();
		listView.stopLoadMore();
		// The label is read before the new time is stored, so it shows the previous refresh, not
		// this one.
		listView.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
				"WineDetails_mingzhuang", "WineDetails_mingzhuang")));
		dbUtil.addRecord("WineDetails_mingzhuang", "WineDetails_mingzhuang",
				String.valueOf(System.currentTimeMillis()));

	}

	/**
	 * Created on the main thread, so messages posted from the worker threads are handled there,
	 * and the list and views change only on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 简介数据获取失败时，仍加载列表:
			case -99: {
				// -99 covers a short or missing rst and JSON that cannot be parsed.
				Tools.setToast(WineDetails_mingzhuang.this, "简介加载失败");
				initListData(page);
				break;
			}
			// 简介数据获取成功后，再加载列表:
			case 99: {
				// An empty description hides the intro panel and shows the placeholder.
				if (TextUtils.isEmpty(introStr)) {
					rel_introduce.setVisibility(View.GONE);
					lin_no_introduce.setVisibility(View.VISIBLE);
				} else {
					tView_intro.setText(introStr);

					// A description under nine characters is set into the view but still shown as
					// no introduction.
					if (introStr.length() < 9) {
						lin_no_introduce.setVisibility(View.VISIBLE);
						rel_introduce.setVisibility(View.GONE);
					} 
				}
				tv_name.setText(name);
				header_view.setVisibility(View.VISIBLE);
				// page is 1 here after onRefresh, so this loads the first page.
				initListData(page);
				break;
			}
			// 获取数据成功
			case 1:
				onLoad();
				header_view.setVisibility(View.VISIBLE);
				String result = (String) msg.obj;
				list_new = jsonWine(result);
				// Fewer than page_count rows means this is the last page. For example, 7 rows turn
				// load-more off, 0 rows also show the no-wines panel, and exactly 10 rows turn
				// load-more on.
				if (list_new != null && list_new.size() < page_count) {
					if(list_new.size()<=0){
						lin_no_wines.setVisibility(View.VISIBLE);
					}else{
						lin_no_wines.setVisibility(View.GONE);
						
					}
					listView.setPullLoadEnable(false);
				} else {
					lin_no_wines.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
				}
				tView_intro.getLineCount();
			
				adapter.notifyDataSetChanged();
				// The listener is set again on every first-page load, replacing the previous one.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						if (Tools.IsNetWork(WineDetails_mingzhuang.this) != 0) {	
						// The position is resolved through the list itself, so the header offset
						// is taken into account. winename_id, not wine_id, is passed on as id.
						String id = ((Map) listView
								.getItemAtPosition(position)).get("winename_id")
								.toString();
						Intent it = new Intent(WineDetails_mingzhuang.this,
								WineDetailsView.class);
						it.putExtra("from", "other");
						it.putExtra("id",id);
						startActivity(it);	
						} else {
							Tools.setToast(WineDetails_mingzhuang.this,
									getString(R.string.net_fail));
						}
						
					}
				});
				break;
			case 0:
				onLoad();
				// The list keeps whatever rows it had before.
				Toast.makeText(WineDetails_mingzhuang.this, "加载失败，请重试", 0)
						.show();
				break;
			case 2:
				onLoad();
				Toast.makeText(WineDetails_mingzhuang.this, "没有更多数据!",
						Toast.LENGTH_SHORT).show();
				listView.setPullLoadEnable(false);
				break;
			case 3:
				onLoad();
				String result_more = (String) msg.obj;
				// page must advance before parsing; if page were still 1, jsonWine would clear the
				// first page. For example, load-more asks for page 2, page becomes 2, and the new
				// rows are appended.
				page++;
				int size_before = list_new.size();
				list_new = jsonWine(result_more);
				// Only the rows this page added are counted. For example, going from 10 rows to 17
				// adds 7, which is below 10, so load-more turns off.
				if (list_new != null && list_new.size() - size_before < page_count) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				break;
			case -100:

				// Used when either request gets a null response and when load-more JSON cannot be
				// parsed.
				Tools.setToast(WineDetails_mingzhuang.this, "请求超时，请检查网络或重试");
				onLoad();

				break;

			default:
				break;

			}
		}

	};

}
