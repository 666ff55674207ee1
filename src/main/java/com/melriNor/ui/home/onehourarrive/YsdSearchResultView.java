/*
 * Shows paged goods search results, either across all shops or inside one shop when the launching
 * intent carries a shop id. The keyword, coordinates and address parts come from the intent, and
 * the search view's keyword callback can replace the keyword later. The list's refresh and
 * load-more callbacks set the page counter, and a worker thread fetches the URL that getUrl builds
 * from that state. The raw JSON comes back to the main thread through mHandler, which parses it
 * into the shared list_new rows, updates the adapter, switches the empty-state layouts and decides
 * whether load-more stays on. A broadcast with the action "com.publicWine.close" finishes the
 * activity.
 */
package com.melriNor.ui.home.onehourarrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melriNor.R;
import com.melriNor.adapter.YsdWineDetailsAdapter;
import com.melriNor.been.GoodsInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.view.SearchViewForYsd;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邑上到搜索页面
 */
public class YsdSearchResultView extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        SearchViewForYsd.callBackYsdListener {
    private XListView listview;
    private RelativeLayout rl_nodata, rl_nodata_shop;// 列表为空布局、店铺为空布局
    private YsdWineDetailsAdapter adapter_wine;
    private SearchViewForYsd search;

    /**
     * Both endpoints are the shared base URL plus a method name and the token, and getUrl appends
     * the query parameters to them.
     */
    String url_base = Net.url_dzjp + "goods.ysd_goods_list" + Const.token;
    String url_shop = Net.url_dzjp + "goods.ysd_shop_goods_list" + Const.token;

    /**
     * Message codes for mHandler: a failed load-more, a refresh result, a load-more result, and a
     * refresh that returned null.
     */
    protected static final int MSG_GET_FAIL = 0;
    protected static final int MSG_GET_REFRESH = 1;
    protected static final int MSG_GET_LOADMORE = 2;
    protected static final int MSG_NO_DATA = 3;

    /**
     * Both are written on worker threads: the refresh handler reads its data from the message
     * object, while the load-more handler reads data_loadmore directly.
     */
    private String data_refresh;
    private String data_loadmore;
    /**
     * Starts at 0 and is set to 1 by a new keyword or a refresh; jsonWine clears list_new only
     * when page is 1, so later pages are appended to it.
     */
    private int page;
    private double longitude, latitude;
    private String province, city, district, address, position;

    private String kw = null;// 搜索关键字
    private String shop_id;// 店铺id
    private Receiver myreceiver;

    /**
     * One list of rows shared by the parser, the adapter and the item click handler, changed only
     * on the main thread.
     */
    List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
    private Context context;
    /**
     * Number of rows in the most recently parsed response, reset to 0 on each parse and used to
     * decide whether load-more stays enabled.
     */
    private int len;
    private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysd_searchresult);
        Intent intent = getIntent();
        kw = intent.getStringExtra("kw");// 搜索关键字
        shop_id = intent.getStringExtra("shop_id");// 店铺id
        longitude = intent.getDoubleExtra("longitude", 0);// 经度
        latitude = intent.getDoubleExtra("latitude", 0);// 纬度
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        district = intent.getStringExtra("district");
        address = intent.getStringExtra("address");
        position = intent.getStringExtra("position");
        context = this;
        myreceiver = new Receiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        this.registerReceiver(myreceiver, new IntentFilter("com.publicWine.close"));
        initView();
    }

    private void initView() {
        listview = (XListView) findViewById(R.id.recomend_listview11);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(false);
        listview.setHeaderDividersEnabled(false);
        listview.setFooterDividersEnabled(false);
        listview.setXListViewListener(this);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        rl_nodata_shop = (RelativeLayout) findViewById(R.id.rl_nodata_shop);

        search = (SearchViewForYsd) findViewById(R.id.searchResultForYsd);
        search.setListener(this);

        try {
            // The keyword is kept as received for the request URL and decoded only for display; if
            // decoding throws, the exception is printed and the search box is left as it is.
            String kw_decode = URLDecoder.decode(kw, "utf-8");
            search.et_search.setText(kw_decode);// 将搜索的关键字显示在搜索框
            search.et_search.setSelection(kw_decode.length());
            search.hideSearchList();// 隐藏搜索历史列表、取消键
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // The adapter is built on list_new itself together with the decoded keyword, and later
            // setDataChanged calls pass the same list again.
            adapter_wine = new YsdWineDetailsAdapter(list_new, context, URLDecoder.decode(kw, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listview.setAdapter(adapter_wine);
        listview.startHeaderRefresh();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent it = new Intent(YsdSearchResultView.this, Ysd_WineDetailsView.class);
                GoodsInfo goods = new GoodsInfo();
                // Positions are shifted by one, so the first data row at position 1 maps to
                // list_new index 0, with position 0 taken by the list header.
                goods.setGoods_id(list_new.get(pos - 1).get("goods_id"));// 商品id
                goods.setPosition(position);
                goods.setAddress(address);
                goods.setCity(city);
                goods.setProvince(province);
                goods.setDistrict(district);
                goods.setGoods_type(list_new.get(pos - 1).get("standa_wine_type"));
                it.putExtra("goods", goods);
                startActivity(it);
            }
        });
    }

    /**
     * Created as an activity field, so it handles messages on the main thread; every change to
     * list_new and to the views goes through it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_FAIL:
                    Tools.setToast(YsdSearchResultView.this, getString(R.string.net_fail));
                    onLoad();
                    break;
                case MSG_GET_REFRESH:
                    // A refresh runs with page set to 1, so this parse replaces the old rows
                    // instead of appending to them.
                    jsonWine((String) msg.obj);
                    if (kw != null) {
                        if (list_new.size() > 0) {
                            try {
                                listview.setVisibility(View.VISIBLE);
                                search.lin_search_history.setVisibility(View.GONE);// 搜索历史记录、取消布局
                                rl_nodata.setVisibility(View.GONE);
                                rl_nodata_shop.setVisibility(View.GONE);
                                adapter_wine.setDataChanged(list_new, URLDecoder.decode(kw, "utf-8"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Load-more is offered only when the first page has more than 9 rows:
                            // 10 rows enable it, 9 rows disable it.
                            if (list_new.size() > 9) {
                                listview.setPullLoadEnable(true);
                            } else {
                                listview.setPullLoadEnable(false);
                            }
                        } else {
                            // With no rows the list is hidden and the empty layout that matches
                            // the search scope is shown: the general one without a shop id, the
                            // shop one with it.
                            search.lin_search_history.setVisibility(View.GONE);// 搜索历史记录、取消布局
                            listview.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(shop_id)) {// 判断是否有店铺id，若没有，显示暂无对应商品布局
                                rl_nodata.setVisibility(View.VISIBLE);
                            } else {// 否则显示店铺暂无对应商品
                                rl_nodata_shop.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (list_new.size() > 0) {// 列表加载数据
                            try {
                                // This branch runs only when kw is null, so decoding throws and is
                                // caught; the load-more flag below is still updated.
                                adapter_wine.setDataChanged(list_new, URLDecoder.decode(kw, "utf-8"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if (list_new.size() > 9) {
                                listview.setPullLoadEnable(true);
                            } else {
                                listview.setPullLoadEnable(false);
                            }
                        } else {
                            try {
                                adapter_wine.setDataChanged(list_new, URLDecoder.decode(kw, "utf-8"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            listview.setPullLoadEnable(false);
                            Tools.setToast(context, "无相应记录,请重新筛选");
                        }
                    }
                    onLoad();
                    break;
                case MSG_GET_LOADMORE:
                    jsonWine(data_loadmore);
                    if (list_new.size() > 0) {
                        try {
                            adapter_wine.setDataChanged(list_new, URLDecoder.decode(kw, "utf-8"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // After a load-more, a page with fewer than 20 rows ends paging: 15 rows
                        // turn load-more off, 20 rows keep it on. The size check above counts the
                        // whole list, not the new page.
                        if (len < 20) {
                            listview.setPullLoadEnable(false);
                        } else {
                            listview.setPullLoadEnable(true);
                        }
                    } else {
                        try {
                            adapter_wine.setDataChanged(list_new, URLDecoder.decode(kw, "utf-8"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        listview.setPullLoadEnable(false);
                    }
                    onLoad();
                    break;
                case MSG_NO_DATA:
                    // Sent only when a refresh returned null; the empty layout is shown, but the
                    // list's own visibility is not changed here.
                    if (TextUtils.isEmpty(shop_id)) {// 判断是否有店铺id，若没有，显示暂无对应商品布局
                        rl_nodata.setVisibility(View.VISIBLE);
                    } else {// 否则显示店铺暂无对应商品
                        rl_nodata_shop.setVisibility(View.VISIBLE);
                    }
                    onLoad();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Parses rows only when errno is "0"; any other code adds nothing and leaves len at 0. A
     * missing key throws a JSONException, which is caught, so rows parsed before it stay in the
     * list. Callers use the shared list_new rather than the returned reference.
     */
    private List<Map<String, String>> jsonWine(String data) {
        len = 0;
        try {
            if (page == 1) {
                list_new.clear();
            }
            JSONObject object = new JSONObject(data);
            if (object.getString("errno").equals("0")) {
                JSONArray arry = object.getJSONObject("rst").getJSONArray("data");
                len = arry.length();
                for (int i = 0; i < len; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject item = arry.getJSONObject(i);
                    map.put("goods_id", item.getString("goods_id"));// 商品id
                    map.put("goods_cname", item.getString("goods_cname"));// 酒名名称
                    map.put("goods_year", item.getString("goods_year"));// 年份
                    map.put("goods_price", item.getString("goods_price"));// 现价
                    map.put("goods_re_price", item.getString("goods_re_price"));// 原价
                    map.put("standa_wine_type", item.getString("standa_wine_type"));// 商品类型
                    map.put("standa_wine_img", item.getString("standa_wine_img"));// 图片
                    map.put("standa_wine_comment_num", item.getString("standa_wine_comment_num"));// 评论数
                    map.put("shop_is_warrant", item.getString("shop_is_warrant"));// 商家可信度
                    map.put("shop_delivery", item.getString("shop_delivery"));// 送货速度
                    map.put("shop_distance", item.getString("shop_distance"));// 距离
                    map.put("shop_dely_text", item.getString("shop_dely_text"));// 配送说明
                    list_new.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_new;
    }

    /**
     * Both indicators are stopped whichever load finished. The stored time is read before the new
     * one is written, so the header shows when the previous refresh happened, not the current one.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("YsdSearchResultView", "ResultWineDetails")));
        dbUtil.addRecord("YsdSearchResultView", "ResultWineDetails", String.valueOf(System.currentTimeMillis()));// 记录刷新时间
    }

    /**
     * 开线程刷新
     */
    private void threadRefresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The response is stored in a field and also carried in the message, and the
                // handler reads it from the message on the main thread.
                String result = Net.getHttpResult(getUrl());
                data_refresh = result;
                if (result != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_REFRESH, result));
                } else {
                    // A null refresh result shows the empty layout instead of the network-failure
                    // toast.
                    mHandler.sendEmptyMessage(MSG_NO_DATA);
                }

            }
        }).start();
    }

    /**
     * 开线程加载更多
     */
    private void threadLoadMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page was already incremented in onLoadMore before this request was built.
                data_loadmore = Net.getHttpResult(getUrl());
                if (data_loadmore != null) {
                    mHandler.sendEmptyMessage(MSG_GET_LOADMORE);
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_FAIL);
                    // On failure the increment is undone on the main thread, so the next try asks
                    // for the same page: page 3 fails, drops back to 2, and the next load-more
                    // requests 3 again.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            page--;
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * 获取页面地址
     */
    private String getUrl() {
        // Returns null when there is no keyword. Otherwise, with no shop id it builds, for
        // example, the goods list URL with &lng=, &lat=, &kw= and &page=1; with a shop id it uses
        // the shop endpoint and adds &shop_id=.
        String url = null;
        if (kw != null) {
            if (TextUtils.isEmpty(shop_id)) {
                url = url_base + "&lng=" + longitude + "&lat=" + latitude + "&kw=" + kw + "&page=" + page;
            } else {// 如果店铺id不为空，请求店铺内的商品列表
                url = url_shop + "&lng=" + longitude + "&lat=" + latitude + "&kw=" + kw + "&page=" + page + "&shop_id=" + shop_id;
            }
        }
        return url;
    }

    /**
     * Finishes the activity on the close broadcast it was registered for in onCreate.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(myreceiver);
        myreceiver = null;
    }

    /**
     * 搜索页面返回
     */
    @Override
    public void finishActivity() {
        // Called by the search view when the user leaves the search.
        finish();
    }

    /**
     * 搜索回调,搜索关键字
     */
    @Override
    public void getKeywordResult(String keyword) {
        // A new keyword resets the page to 1 so the list is replaced, and it fetches right away,
        // without the one-second delay that the list callbacks use.
        kw = keyword;
        page = 1;
        threadRefresh();// 请求数据
    }

    /**
     * 列表刷新
     */
    @Override
    public void onRefresh() {
        // The reset and fetch run after one second on the main thread, so page is changed on the
        // same thread that reads it when parsing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                threadRefresh();
            }
        }, 1000);
    }

    /**
     * 列表加载更多
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is advanced before the fetch; threadLoadMore rolls it back if the request
                // fails.
                page++;
                threadLoadMore();
            }
        }, 1000);
    }

    /**
     * Required by the search view callback; it does nothing on this screen.
     */
    @Override
    public void hideWineShow() {
    }

    /**
     * Required by View.OnClickListener; no click handling is done here.
     */
    @Override
    public void onClick(View v) {
    }
}
