/*
 * Shows wine search results for a keyword passed in the launching intent, fetching pages from a
 * remote search endpoint on background threads and handing each response back to the UI thread
 * through mHandler. onCreate and onNewIntent take the keyword and keep a display copy, URL-encode
 * the keyword and start the first fetch. The handler parses the response with jsonWine into
 * list_wine and then either shows a no-match panel with suggestions or fills the XListView.
 * Load-more and refresh reuse the same URL with the shared page counter, appending to or replacing
 * list_total. Worker threads write the data_refresh and data_loadmore fields, and the handler
 * reads them once the matching message arrives.
 */
package com.melriNor.ui.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.LinearLayoutForSearchNoData;
import com.melriNor.adapter.RecomendListAdapter;
import com.melriNor.adapter.RecomendListAdapter1;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.jiuku.JiukulistActivity;
import com.melriNor.ui.view.XListView;
import com.melriNor.ui.view.searchView;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own button click listener, XListView refresh and load-more listener, and
 * searchView callback, which closes the screen.
 */
public class SearchWineResultView extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        searchView.callBackListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchview);
        // The keyword is stored raw here and encoded inside initView, so it must be read before
        // initView runs.
        searchContent = this.getIntent().getStringExtra("searchContent");
        if (searchContent != null) {
            // Display copy: a 25-character keyword becomes its first 19 characters plus "...",
            // which is 22 characters. A keyword of 20 characters or fewer is kept whole.
            if (searchContent.length() > 20) {
                searchContent_noEndode = searchContent.substring(0, 19) + "...";
            } else {
                searchContent_noEndode = searchContent;
            }
        }
        // initView encodes searchContent and starts the first request, so it has to run after
        // setContentView and after the extra is read.
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new search delivered to the running instance repeats onCreate's truncation, then
        // encodes and fetches here directly, because initView is not run again.
        searchContent = intent.getStringExtra("searchContent");
        if (searchContent != null) {
            if (searchContent.length() > 20) {
                searchContent_noEndode = searchContent.substring(0, 19) + "...";
            } else {
                searchContent_noEndode = searchContent;
            }
            try {
                searchContent = URLEncoder.encode(searchContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // An empty keyword makes the check below skip the request.
                searchContent = "";
            }
            if (!searchContent.equals("")) {
                // The dialog opened here is closed by Tools.dismissProgressDialog in the handler's
                // MSG_GET_SUCCESS and MSG_GET_FAIL1 branches.
                Tools.setDialog(this);
                mythread();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Handler message codes. Codes 3 and 4 are taken by refresh and load-more, so the second
     * failure code is 5.
     */
    public final static int MSG_GET_SUCCESS = 1;
    public final static int MSG_GET_FAIL1 = 2;
    public final static int MSG_GET_FAIL2 = 5;
    public final static int MSG_GET_REFRESH = 3;
    public final static int MSG_GET_LOADMORE = 4;
    private EditText edittext_saoma_notfind_search2;
    LinearLayout lin_data;
    Button bt_loadmore;
    TextView txt_hasdata_tishi;
    TextView txt_nodata_tishi;
    private XListView listview;
    private searchView searchView;
    LinearLayoutForSearchNoData listview_nodate;
    /**
     * Set by jsonWine from rst.type. "0" selects the no-match panel and "1" selects the result
     * list.
     */
    private String type = "";
    /**
     * Total match count from rst.total, shown in the result header.
     */
    String amount;
    ScrollView src_nodata;
    LinearLayout lin_search_again;
    String searchContent = "";
    String searchContent_noEndode = "";
    /**
     * getUrl appends the encoded keyword and "&page=" to this base.
     */
    String url = "http://api.shop-service.example/index.php?m=api/jk/jk.search&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&keyword=";
    /**
     * Raw response bodies are written by the worker threads and read on the UI thread in mHandler.
     */
    String data_refresh = "";
    String data_loadmore = "";
    /**
     * One-based page number. onRefresh resets it to 1, onLoadMore increments it, and a failed
     * load-more decrements it.
     */
    int page = 1;
    /**
     * Stays null until the first "1" response creates it, and onLoadMore checks for that.
     */
    RecomendListAdapter adapter_wine = null;
    RecomendListAdapter1 adapter_nodata;
    /**
     * list_wine holds only the page most recently parsed, and jsonWine clears it each time.
     * list_total is the accumulated data shown by adapter_wine.
     */
    List<Map<String, String>> list_wine = new ArrayList<Map<String, String>>();
    List<Map<String, String>> list_total = new ArrayList<Map<String, String>>();

    private void initView() {
        lin_data = (LinearLayout) findViewById(R.id.lin_data);
        txt_hasdata_tishi = (TextView) findViewById(R.id.txt_data_tishi);
        src_nodata = (ScrollView) findViewById(R.id.scr_nodata);
        txt_nodata_tishi = (TextView) findViewById(R.id.txt_tishi_nodata);
        bt_loadmore = (Button) findViewById(R.id.loadmore_wine);
        bt_loadmore.setOnClickListener(this);
        listview_nodate = (LinearLayoutForSearchNoData) findViewById(R.id.listview_nodate);
        lin_search_again = (LinearLayout) findViewById(R.id.search_again);
        lin_search_again.setOnClickListener(this);
        searchView = (searchView) findViewById(R.id.search);
        searchView.setListener(this);
        searchView.setEdittextFoucsed();
        edittext_saoma_notfind_search2 = (EditText) findViewById(R.id.edittext_saoma_notfind_search2);

        listview = (XListView) findViewById(R.id.recomend_listview11);
        // Pull-to-refresh starts off and load-more starts on. The handler turns load-more off when
        // a page brings fewer than 10 rows.
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(true);
        listview.setHeaderDividersEnabled(false);
        listview.setFooterDividersEnabled(false);
        listview.setXListViewListener(this);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // A nonzero result from Tools.IsNetWork lets the detail screen open. Otherwise a
                // net_fail toast is shown.
                if (Tools.IsNetWork(getApplicationContext()) != 0) {
                    // Rows are maps built by jsonWine, so winename_id holds the wine id string
                    // passed to WineDetailsView.
                    String id = ((String) ((Map) listview.getItemAtPosition(position)).get("winename_id")).toString();
                    String type = ((String) ((Map) listview.getItemAtPosition(position)).get("type")).toString();
                    Intent it = new Intent(SearchWineResultView.this, WineDetailsView.class);
                    it.putExtra("id", id);
                    startActivity(it);
                } else {
                    Tools.setToast(SearchWineResultView.this, getString(R.string.net_fail));
                }
            }
        });
        // The keyword is encoded once for the URL while searchContent_noEndode stays readable. For
        // example, "red wine" becomes "red+wine".
        if (searchContent != null) {
            try {
                searchContent = URLEncoder.encode(searchContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                searchContent = "";
            }
            if (!searchContent.equals("")) {
                Tools.setDialog(this);
                mythread();
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and can touch views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_SUCCESS:
                    Tools.dismissProgressDialog();
                    // jsonWine sets type, amount and list_wine. If the body is not valid JSON,
                    // type keeps its earlier value, so on a first search ("" ) neither branch
                    // below runs.
                    jsonWine(data_refresh);
                    if (type.equals("0")) { // 没有数据
                        MobclickAgent.onEvent(SearchWineResultView.this, "HOME_SEARCH_NO_RESULT");
                        // "com" is a placeholder replaced by the keyword padded with a space on
                        // each side.
                        String textInfo = "抱歉,没有找到与\"com\"相关的酒款";
                        String textInfoChange = MyUtil.replace(textInfo, "com", " " + searchContent_noEndode + " ");
                        edittext_saoma_notfind_search2.setText(searchContent_noEndode);
                        edittext_saoma_notfind_search2.setSelection(searchContent_noEndode.length());
                        searchView.hideSearchList();
                        SpannableStringBuilder style = new SpannableStringBuilder(textInfoChange);
                        // The span starts at index 10 because the nine characters before the
                        // placeholder plus the padding space occupy indices 0 to 9. For the
                        // keyword "abc", indices 10 to 13 are colored.
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.pass_red)),
                                // 设置指定位置文字的前景颜色
                                10, // 起始位置
                                10 + searchContent_noEndode.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        txt_nodata_tishi.setText(style);
                        src_nodata.setVisibility(View.VISIBLE);
                        lin_data.setVisibility(View.GONE);
                        // In the no-match case the "data" array holds suggested wines, and they
                        // are listed here instead of in the XListView.
                        adapter_nodata = new RecomendListAdapter1(list_wine, SearchWineResultView.this, "searchwine");
                        listview_nodate.setOnclickLinstener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (list_wine != null) {
                                    Intent it = new Intent(SearchWineResultView.this, WineDetailsView.class);
                                    // v.getId() is used as the index into list_wine, so each
                                    // suggestion row must carry its position as its view id.
                                    String winename_id = list_wine.get(v.getId()).get("winename_id");
                                    it.putExtra("from", "other");
                                    it.putExtra("id", winename_id);
                                    startActivity(it);
                                }
                            }
                        });
                        listview_nodate.setAdapter(adapter_nodata);
                    } else if (type.equals("1")) { // 有数据
                        src_nodata.setVisibility(View.GONE);
                        lin_data.setVisibility(View.VISIBLE);
                        // Here the keyword starts at index 3: the two characters before "com" plus
                        // the padding space come first.
                        String textInfo = "与\"com\"相关的酒款共有" + amount + "款";
                        edittext_saoma_notfind_search2.setText(searchContent_noEndode);
                        searchView.hideSearchList();
                        edittext_saoma_notfind_search2.setSelection(searchContent_noEndode.length());
                        String textInfoChange = MyUtil.replace(textInfo, "com", " " + searchContent_noEndode + " ");
                        SpannableStringBuilder style = new SpannableStringBuilder(textInfoChange);
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.red)),
                                // 设置指定位置文字的前景颜色
                                3, // 起始位置
                                3 + searchContent_noEndode.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        txt_hasdata_tishi.setText(style);

                        // A new search replaces the accumulated rows instead of appending to them.
                        list_total.clear();
                        list_total.addAll(list_wine);
                        if (list_wine.size() > 0) {
                            adapter_wine = new RecomendListAdapter(list_total, SearchWineResultView.this,
                                    searchContent_noEndode);
                            listview.setAdapter(adapter_wine);
                            // Fewer than 10 rows is treated as the last page. For example, 7 rows
                            // disable load-more and 10 rows keep it enabled.
                            if (list_total.size() < 10) {
                                listview.setPullLoadEnable(false);
                            } else {
                                listview.setPullLoadEnable(true);
                            }
                        } else {
                            Tools.setToast(SearchWineResultView.this, "无搜索结果");
                            listview.setPullLoadEnable(false);
                        }
                        // Stops the list's refresh and load-more indicators and stamps the refresh
                        // time.
                        SearchWineResultView.this.onLoad();
                    }
                    break;
                // Refresh replaces list_total and reuses the existing adapter instead of creating
                // a new one.
                case MSG_GET_REFRESH:
                    Tools.dismissProgressDialog();
                    jsonWine(data_refresh);
                    if (list_wine != null && list_wine.size() > 0) {
                        list_total.clear();
                        list_total.addAll(list_wine);
                        adapter_wine.setDataChanged2(list_total);
                        if (list_wine.size() < 10) {
                            listview.setPullLoadEnable(false);
                        } else {
                            listview.setPullLoadEnable(true);
                        }
                    } else {
                        listview.setPullLoadEnable(false);
                    }
                    SearchWineResultView.this.onLoad();
                    break;
                // Load-more shows no progress dialog, so none is dismissed. New rows are appended
                // to list_total.
                case MSG_GET_LOADMORE:
                    jsonWine(data_loadmore);
                    if (list_wine != null && list_wine.size() > 0) {
                        list_total.addAll(list_wine);
                        adapter_wine.setDataChanged2(list_total);
                        if (list_wine.size() < 10) {
                            listview.setPullLoadEnable(false);
                        } else {
                            listview.setPullLoadEnable(true);
                        }
                    } else {
                        listview.setPullLoadEnable(false);
                    }
                    SearchWineResultView.this.onLoad();
                    break;
                // The initial fetch returned nothing, so only the dialog is closed and the screen
                // is left unchanged.
                case MSG_GET_FAIL1:
                    Tools.dismissProgressDialog();
                    break;
                // A refresh or load-more fetch failed, so only the list indicators are stopped.
                case MSG_GET_FAIL2: // 刷新和加载失败
                    SearchWineResultView.this.onLoad();
                    break;
            }
        }
    };

    /**
     * Runs the first-page request off the UI thread. A null result from Net.getHttpResult is
     * treated as failure.
     */
    public void mythread() {
        new Thread() {

            @Override
            public void run() {
                // This field write happens before sendEmptyMessage, and the handler reads the
                // field on the UI thread.
                data_refresh = Net.getHttpResult(getUrl());
                if (data_refresh != null) {
                    mHandler.sendEmptyMessage(MSG_GET_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_FAIL1);
                }
            }
        }.start();
    }

    /**
     * Refreshes the current page and reports through MSG_GET_REFRESH or MSG_GET_FAIL2.
     */
    private void threadRefresh() {
        new Thread(new Runnable() {
            public void run() {
                data_refresh = Net.getHttpResult(getUrl());
                if (data_refresh != null) {
                    mHandler.sendEmptyMessage(MSG_GET_REFRESH);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_FAIL2);
                }
            }
        }).start();
    }

    private void threadLoadMore() {
        new Thread(new Runnable() {
            public void run() {
                data_loadmore = Net.getHttpResult(getUrl());
                if (data_loadmore != null) {
                    mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
                } else {
                    // The decrement is posted to the UI thread ahead of the failure message. If
                    // page 3 fails, page goes back to 2 and the next load-more asks for page 3
                    // again.
                    mHandler.post(new Runnable() {
                        public void run() {
                            page--;
                        }
                    });
                    mHandler.sendEmptyMessage(MSG_GET_FAIL2);
                }
            }
        }).start();
    }

    private String getUrl() {
        // Example: with keyword "red+wine" and page 2, the base URL ends with
        // "keyword=red+wine&page=2".
        return url + searchContent + "&page=" + page;
    }

    /**
     * Called after every refresh and load-more outcome so the list's footer and header indicators
     * stop.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime();
    }

    /**
     * Clears list_wine first, so when errno is not "0" the list comes back empty and type and
     * amount keep their earlier values. On a JSONException, such as a missing field in any row, it
     * returns null, and rows parsed before the bad one stay in list_wine. The handler ignores the
     * return value and reads list_wine directly.
     */
    private List<Map<String, String>> jsonWine(String data_wine) {
        try {
            list_wine.clear();
            JSONObject object = new JSONObject(data_wine);
            // Only errno "0" is parsed. Any other value yields an empty list.
            if (object.getString("errno").equals("0")) { // 请求成功
                JSONObject object_a = object.getJSONObject("rst");
                type = object_a.getString("type");
                amount = object_a.getString("total");
                JSONArray jsonArray = object_a.getJSONArray("data");
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject object1 = jsonArray.getJSONObject(i);
                    // price
                    map.put("price", object1.getString("price"));
                    // comment_num
                    map.put("comment_num", object1.getString("comment_num"));
                    // wine_score
                    map.put("wine_score", object1.getString("wine_score"));
                    // winename_id
                    map.put("winename_id", object1.getString("winename_id"));
                    // 中文名
                    map.put("cname", object1.getString("cname"));
                    // 法文名
                    map.put("fname", object1.getString("fname"));
                    // 英文名
                    map.put("ename", object1.getString("ename"));
                    // 备注
                    map.put("mark", object1.getString("mark"));
                    // 图片
                    map.put("img", object1.getString("img"));
                    // type
                    map.put("type", object1.getString("type"));

                    // is_t "0" maps to "false" and "1" maps to "true". Any other value leaves the
                    // is_t key absent from the row.
                    if (object1.getString("is_t").equals("0")) {
                        map.put("is_t", "false");
                    } else if (object1.getString("is_t").equals("1")) {
                        map.put("is_t", "true");
                    }
                    map.put("tc_shop_count", object1.getString("tc_shop_count"));
                    list_wine.add(map);
                }
                return list_wine;
            } else {
                return list_wine;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from the first page.
        page = 1;
        threadRefresh();
    }

    @Override
    public void onLoadMore() {
        // Before any result list exists there is nothing to page through, so the indicator is
        // stopped and no request is made.
        if (adapter_wine == null) {
            onLoad();
            return;
        }
        page++;
        // Logs the first row of the current list to standard output.
        System.out.println("onLoadMore==" + adapter_wine.getItem(0).toString());
        threadLoadMore();
    }

    @Override
    public void onClick(View v) {
        // The search-again and back ids close the screen. The load-more button opens
        // JiukulistActivity instead of paging.
        switch (v.getId()) {
            case R.id.search_again:
                finish();
                break;
            case R.id.recomendlist_mbt_back:
                finish();
                break;
            case R.id.loadmore_wine: // 跳转到酒库列表页面
                Intent intent = new Intent(this, JiukulistActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
