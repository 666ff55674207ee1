/*
 * Shows a pull-to-refresh list of items fetched from the category_goodslist endpoint with type 3,
 * drawn through Shop_shangou_Adapter. Each refresh waits one second on the handler, checks the
 * network, and then initThread downloads and parses JSON on a background thread and posts the
 * result back to that handler. handleMessage stops the indicators through onLoad and then either
 * swaps in the new items or undoes the page step and shows a toast. init only wires up the list,
 * so the first fetch comes from onResume when the screen width is still unset, or from
 * setFirstData.
 */
package com.melriNor.ui.shangou;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melriNor.R;
import com.melriNor.adapter.Shop_shangou_Adapter;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopShanActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Serves as both keys of the refresh-time record kept by onLoad.
     */
    String activityname = "ShopShanActivity";
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    static ShopShanActivity instance = null;
    private XListView mlistview;
    private Shop_shangou_Adapter adapter;
    private static final int ACT_GET = 10;
    /**
     * Shared with the adapter; only a non-empty fetch result clears and refills it.
     */
    public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
    private static final int MSG_GET_SUCCESS = 1;
    private static final int MSG_GET_FAILED = 0;
    private int page = 1;
    /**
     * Sent unchanged on every fetch; page does not change it.
     */
    private String url = "category_goodslist&type=3";
    FreshTimeDBUtil dbUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daogou_sange);
        instance = this;
        dbUtil = new FreshTimeDBUtil(this);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Const.SCREEN_WEITH is shared static state: if it is still 0, this stores the display
        // width and starts the first header refresh.
        if (Const.SCREEN_WEITH == 0) {
            Const.SCREEN_WEITH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            mlistview.startHeaderRefresh();
        }
    }

    public static ShopShanActivity getInstance() {
        return instance;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            onLoad();
            switch (msg.what) {
                case MSG_GET_FAILED:
                    // Rolls back onLoadMore's increment, e.g. a failed page 3 returns page to 2;
                    // page 1 stays 1.
                    if (page != 1)
                        page--;
                    Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
                    break;
                case MSG_GET_SUCCESS:
                    // Empties the old result object before list_temp is replaced with the new one.
                    list_temp.clear();
                    list_temp = (List<Map<String, String>>) msg.obj;
                    // An empty result keeps the current rows on screen.
                    if (list_temp.size() > 0) {
                        list.clear();
                        list.addAll(list_temp);
                        adapter.setDataChanged(list);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Triggers a header refresh only if the list is empty and no pull refresh is running.
     */
    public void setFirstData() {
        if (list.size() > 0) ;
        else {
            if (list.size() > 0) ;
            else {
                if (!mlistview.mPullRefreshing) {
                    mlistview.startHeaderRefresh();
                }

            }

        }
    }

    private void init() {
        mlistview = (XListView) findViewById(R.id.at_listview1);
        adapter = new Shop_shangou_Adapter(list, this);
        mlistview.setAdapter(adapter);
        mlistview.setPullRefreshEnable(true);
        // Load-more is off here, so onLoadMore is not reached through this setup.
        mlistview.setPullLoadEnable(false);
        mlistview.setOnItemClickListener(this);
        mlistview.setXListViewListener(this);
        // No refresh starts here, only the time label and first timestamp.
        onLoad();
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Tools.IsNetWork(ShopShanActivity.this) == 0) {
                    Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
                    onLoad();
                } else {
                    // Refreshing resets paging to the first page.
                    page = 1;
                    initThread(ACT_GET);
                }
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Offline: stops the indicators and leaves page unchanged.
                if (Tools.IsNetWork(ShopShanActivity.this) == 0) {
                    Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
                    onLoad();
                } else {
                    page++;
                    initThread(ACT_GET);
                }
            }
        }, 1000);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A tap only triggers the offline warning.
        if (Tools.IsNetWork(getApplicationContext()) == 0) {
            Tools.setToast(ShopShanActivity.this, getString(R.string.net_fail));
        }

    }

    private void initThread(final int state) {
        new Thread() {
            public void run() {
                // A fresh message has what = 0, equal to MSG_GET_FAILED, so a state other than
                // ACT_GET is reported as failure.
                Message msg = handler.obtainMessage();
                // 无网络时的显示
                if (Tools.IsNetWork(getApplicationContext()) == 0) {
                    msg.what = MSG_GET_FAILED;
                } else {
                    switch (state) {
                        case ACT_GET:
                            String jsonstr = Net.setNetShangou(url);
                            // A null or empty body is treated as a failure.
                            if (!TextUtils.isEmpty(jsonstr)) {
                                msg.what = MSG_GET_SUCCESS;
                                // handleMessage casts this parsed list back to List<Map<String,
                                // String>>.
                                msg.obj = JsonParseUtil.getshangou_data(jsonstr);
                            } else
                                msg.what = MSG_GET_FAILED;
                            break;
                    }
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows the time saved by the previous call, then saves now, so the label always lags by one
     * call.
     */
    private void onLoad() {
        mlistview.stopRefresh();
        mlistview.stopLoadMore();
        mlistview
                .setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime(
                        activityname,
                        activityname)));
        dbUtil.addRecord(activityname, activityname, String.valueOf(System.currentTimeMillis()));
    }
}
