/*
 * Shows a pull-to-refresh list of items fetched from the category_goodslist endpoint with type 9,
 * drawn through Shop_shangou_Adapter. A refresh waits one second on the handler, checks the
 * network, and then initThread fetches and parses JSON on a background thread and sends the result
 * back to the same handler. handleMessage ends the refresh indicators through onLoad, then either
 * replaces the shown list or rolls back the page counter and shows a network-failure toast. onLoad
 * also stores the refresh time in FreshTimeDBUtil under the activity's name. init runs from
 * onCreate and starts the first header refresh itself.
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

public class ShopShan2Activity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
    /**
     * Used as both keys of the refresh-time record that onLoad reads and writes.
     */
    String activityname = "ShopShan2Activity";
    /**
     * Set in onCreate and returned by getInstance, so it is null until the first onCreate.
     */
    static ShopShan2Activity instance = null;
    private XListView mlistview;
    private Shop_shangou_Adapter adapter;
    private static final int ACT_GET = 10;
    /**
     * Backing list shared with the adapter; only a non-empty fetch result clears and refills it.
     */
    public List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> list_temp = new ArrayList<Map<String, String>>();
    private static final int MSG_GET_SUCCESS = 1;
    private static final int MSG_GET_FAILED = 0;
    private int page = 1;
    /**
     * Passed unchanged to Net.setNetShangou on every fetch; page is not part of it.
     */
    private String url = "category_goodslist&type=9";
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
        // Const.SCREEN_WEITH is shared static state, so only a resume that finds it still 0
        // records the width and starts another header refresh.
        if (Const.SCREEN_WEITH == 0) {
            Const.SCREEN_WEITH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            mlistview.startHeaderRefresh();
        }
    }

    public static ShopShan2Activity getInstance() {
        return instance;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            onLoad();
            switch (msg.what) {
                case MSG_GET_FAILED:
                    // Undoes the increment from onLoadMore, so a failed load of page 2 sets page
                    // back to 1; page 1 is never lowered.
                    if (page != 1)
                        page--;
                    Tools.setToast(ShopShan2Activity.this, getString(R.string.net_fail));
                    break;
                case MSG_GET_SUCCESS:
                    // Clears the previous result object before list_temp is pointed at the new
                    // one.
                    list_temp.clear();
                    list_temp = (List<Map<String, String>>) msg.obj;
                    // An empty result leaves the shown list as it was.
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
     * Starts a header refresh only when nothing is loaded and no pull refresh is already running.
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
        // Load-more is switched off here, so onLoadMore is not reached through this setup.
        mlistview.setPullLoadEnable(false);
        mlistview.setOnItemClickListener(this);
        mlistview.setXListViewListener(this);
        // Sets the time label and stores a first timestamp before the initial refresh begins.
        onLoad();
        mlistview.startHeaderRefresh();
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Offline: only the indicators are stopped, and page keeps its value.
                if (Tools.IsNetWork(ShopShan2Activity.this) == 0) {
                    Tools.setToast(ShopShan2Activity.this, getString(R.string.net_fail));
                    onLoad();
                } else {
                    // A refresh always starts again from page 1.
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
                if (Tools.IsNetWork(ShopShan2Activity.this) == 0) {
                    Tools.setToast(ShopShan2Activity.this, getString(R.string.net_fail));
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
        // Only warns when offline; a tap does nothing else.
        if (Tools.IsNetWork(getApplicationContext()) == 0) {
            Tools.setToast(ShopShan2Activity.this, getString(R.string.net_fail));
        }
    }

    private void initThread(final int state) {
        new Thread() {
            public void run() {
                // obtainMessage gives what = 0, which equals MSG_GET_FAILED, so any state other
                // than ACT_GET is reported as a failure.
                Message msg = handler.obtainMessage();
                // 无网络时的显示
                if (Tools.IsNetWork(getApplicationContext()) == 0) {
                    msg.what = MSG_GET_FAILED;
                } else {
                    switch (state) {
                        case ACT_GET:
                            String jsonstr = Net.setNetShangou(url);
                            // An empty or null response counts as a failure.
                            if (!TextUtils.isEmpty(jsonstr)) {
                                msg.what = MSG_GET_SUCCESS;
                                // The parsed list travels in obj and is cast back to
                                // List<Map<String, String>> in handleMessage.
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
     * The label shows the previously stored time, and only then is the current time saved, so each
     * call displays the time of the call before it.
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
