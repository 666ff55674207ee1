/*
 * Shows one shop's detail page. The shop id comes from the launching intent, and a worker thread
 * fetches the shop's info into map_shop and at most one picture. It then posts message 1 to the
 * main-thread handler, which fills the header views and starts a second worker thread for the
 * first five goods. That thread parses the goods into list_new and posts MSG_GOODS_LOADED, whose
 * handler binds the list and decides whether the all-goods entry shows. Clicks on the picture,
 * introduction, comments, all-goods entry, a goods row or a search keyword open other screens with
 * data from map_shop, list_imgs, list_new or goodsinfo, and onResume re-enables the clicked
 * entries and reloads when application-wide refresh flags ask for it.
 */
package com.melriNor.ui.shops;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.YsdWineDetailsAdapter;
import com.melriNor.been.GoodsInfo;
import com.melriNor.been.ShopInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.Ysd_WineDetailsView;
import com.melriNor.ui.home.jiuku.ShopJiukuDetails;
import com.melriNor.ui.home.onehourarrive.YsdSearchResultView;
import com.melriNor.ui.view.SearchViewForYsd;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.melriNor.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 */
public class ShopsDetailActivity extends Activity implements View.OnClickListener, SearchViewForYsd.callBackYsdListener {

    /**
     * MSG_NET_FAILE shows a network-failure toast. Every message, this one included, also
     * dismisses the progress dialog at the end of handleMessage. A successful shop load is posted
     * as the literal 1.
     */
    private static final int MSG_NET_FAILE = 0;
    private static final int MSG_FOLLOW = 3;

    /**
     * Posted by initGoodslist's worker after jsonWine returns, even when parsing failed, so the
     * list is then bound with whatever list_new holds at that moment.
     */
    private static final int MSG_GOODS_LOADED = 2;
    private ImageView imgView_shop;
    private TextView tv_img_nums;
    private TextView tv_shop_name;
    private TextView tv_shop_comments_count;
    private TextView tv_shop_ordernum;
    private TextView tv_allgoods;

    private RatingBar ratingBar_shop;
    private Dialog dialog;
    private TextView local;
    private TextView info;
    private TextView close;
    private TextView other;
    private TextView cancle;
    private View v_shopintr;
    private View v_cmt;
    private View v_allgoods;
    private ListView mlistview;

    private SearchViewForYsd search;
    /**
     * Holds the last shop-info URL built by getUrl.
     */
    private String method = "";
    private Intent intent = null;
    /**
     * Shared goods descriptor. It is built in onCreate, then modified in place by the goods-row
     * click, passed to the all-goods screen and read by the search callback.
     */
    GoodsInfo goodsinfo;

    /**
     * Read by both request URLs and by the search callback. It is set once in onCreate, before
     * initData runs.
     */
    private String shop_id;
    /**
     * Shop fields as strings. The initData worker writes them, and the main thread reads them only
     * after message 1 is posted. A reload replaces values; keys are never removed.
     */
    private HashMap<String, String> map_shop = new HashMap<String, String>();
    private HashMap<String, String> map_ysd = new HashMap<String, String>();
    /**
     * Each list holds at most one entry: the first small/large image pair, and the first small
     * URL.
     */
    private List<ShopInfo> imgstrlist = new ArrayList<ShopInfo>();
    private List<String> list_imgs = new ArrayList<String>();
    private ImageLoader loader;
    private boolean flag_tel = true;
    private View homeview;
    /**
     * Goods rows for the list adapter, one map per goods with keys such as goods_id and
     * standa_wine_type. Rows are indexed by list position on click.
     */
    List<Map<String, String>> list_new = new ArrayList<Map<String, String>>();
    private ImageView icon_phone, icon_address, label_img1, label_img2, label_img3;
    private TextView label_tv1, label_tv2, label_tv3;
    private LinearLayout lin_wuliu;
    private String shop_intro, shop_intro2;
    private TextView tView_title;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Worker threads
     * only post empty messages to it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NET_FAILE:
                    Tools.setToast(ShopsDetailActivity.this, getString(R.string.net_fail));
                    break;
                // Shop info loaded. This starts the goods request first, then fills the header
                // from map_shop. Every key read below was put before message 1 was sent, so get
                // returns non-null here.
                case 1: {
                    initGoodslist();
                    homeview.setVisibility(View.VISIBLE);
                    // With no picture, the view keeps the default background and the counter is
                    // hidden.
                    if (imgstrlist == null || imgstrlist.size() == 0) {
                        imgView_shop.setBackgroundResource(R.drawable.bg_shops_detail_default);
                        tv_img_nums.setVisibility(View.GONE);
                    } else {
                        tv_img_nums.setVisibility(View.GONE);
                        tv_img_nums.setVisibility(View.VISIBLE);
                        // The counter shows the list size, which is at most 1 because initData
                        // keeps only the first image.
                        tv_img_nums.setText(imgstrlist.size() + "");
                        loader.DisplayImage(imgstrlist.get(0).getImg_small(), imgView_shop, false);
                    }
                    // The label shows only when the mode string is exactly "1"; any other value
                    // hides it.
                    if (map_shop.get("shop_delibery_mode").equals("1")) {
                        label_img1.setVisibility(View.VISIBLE);
                        label_tv1.setVisibility(View.VISIBLE);
                    } else {
                        label_img1.setVisibility(View.GONE);
                        label_tv1.setVisibility(View.GONE);
                    }
                    if (map_shop.get("shop_is_warrant").equals("1")) {
                        label_img2.setVisibility(View.VISIBLE);
                        label_tv2.setVisibility(View.VISIBLE);
                    } else {
                        label_img2.setVisibility(View.GONE);
                        label_tv2.setVisibility(View.GONE);
                    }
                    // Any quota other than the string "0" shows the minimum-order label, e.g. "50"
                    // gives "50元起送". This is a string compare, so "0.00" also counts as nonzero.
                    if (!map_shop.get("shop_free_delivery_quota").equals("0")) {
                        label_img3.setVisibility(View.VISIBLE);
                        label_tv3.setText(map_shop.get("shop_free_delivery_quota") + "元起送");
                    } else {
                        label_img3.setVisibility(View.GONE);
                        label_tv3.setVisibility(View.GONE);
                    }

                    tv_shop_name.setText(map_shop.get("shop_name"));
                    // Double.valueOf throws NumberFormatException on the main thread for a
                    // non-numeric score. Example: 7.6 floors to 7.0 and is halved to 3.5 stars on
                    // the rating bar.
                    double avgScore = Double.valueOf(map_shop.get("shop_comment_avg_score"));
                    float stars = (float) Math.floor(avgScore) / 2;//取下
                    ratingBar_shop.setRating(stars);
                    tv_shop_ordernum.setText(map_shop.get("shop_order_goods_deal_count"));
                    tv_shop_comments_count.setText(map_shop.get("shop_comment_count"));
                    tv_allgoods.setText(map_shop.get("shop_goods_count"));
                }
                break;
                case MSG_GOODS_LOADED: {
                    // A fresh adapter is built over list_new on each load.
                    // Utility.setListViewHeightBasedOnChildren runs after setAdapter so it sees
                    // the new rows.
                    YsdWineDetailsAdapter adapter_wine = new YsdWineDetailsAdapter(list_new,
                            getApplicationContext(), "");
                    mlistview.setAdapter(adapter_wine);
                    Utility.setListViewHeightBasedOnChildren(mlistview);
                    // The request asks for at most five goods, so the all-goods entry shows only
                    // when the shop's total is 5 or more: "3" hides it, "12" shows it. A
                    // non-integer count throws NumberFormatException.
                    int num = Integer.valueOf(map_shop.get("shop_goods_count"));
                    if (num < 5) {
                        v_allgoods.setVisibility(View.GONE);
                    } else {
                        v_allgoods.setVisibility(View.VISIBLE);
                    }
                }
                break;

                default:
                    break;
            }
            // Runs after every message, including message 1, so the progress dialog closes while
            // the goods request is still running.
            Tools.dismissProgressDialog();
        }
    };

    private TextView tv_infoall;
    int error_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops_detail);
        intent = getIntent();
        if (null != intent) {
            // A GoodsInfo under "goods" (a wine's page), or the shop's "id" and "name" (shop lists).
            goodsinfo = (GoodsInfo) intent.getSerializableExtra("goods");
            if (goodsinfo == null) {
                goodsinfo = new GoodsInfo();
                goodsinfo.setShop_id(intent.getStringExtra("id"));
                goodsinfo.setShop_name(intent.getStringExtra("name"));
            }
            // shop_id must be set here, before initData, because getUrl and getUrl_ysd read it.
            shop_id = goodsinfo.getShop_id();
        }
        // The loader must exist before message 1 arrives, since the handler displays the first
        // picture with it.
        loader = new ImageLoader(ShopsDetailActivity.this);
        titleManager();
        // initView assigns the views that setListener and the handler use, so it must run before
        // both.
        initView();
        setListener();
        Tools.setDialog(this);
        // Starts the shop request. The goods request follows only after it succeeds, from the
        // handler.
        initData();
    }

    /**
     * Fetches shop info on a worker thread and posts message 1 on success. It posts MSG_NET_FAILE
     * on no response, a missing or empty rst, or any JSONException, such as a missing field, since
     * getString throws.
     */
    private void initData() {
        // Without a network no thread starts and the page stays hidden, because homeview only
        // becomes visible on message 1.
        if (Tools.IsNetWork(this) == 0) {
            Tools.setToast(this, getString(R.string.net_fail));
            Tools.dismissProgressDialog();
        } else {
            new Thread() {
                public void run() {
                    String result = Net.getHttpResult(getUrl());
                    if (result == null) {
                        handler.sendEmptyMessage(MSG_NET_FAILE);
                    } else {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // An rst that is present but not an object makes getJSONObject throw,
                            // which lands in the catch below as a failure.
                            if (jo.has("rst") && !jo.get("rst").equals("")) {
                                JSONObject rst = jo.getJSONObject("rst");
                                map_shop.put("shop_id", rst.getString("shop_id"));
                                map_shop.put("shop_name", rst.getString("shop_name"));
                                map_shop.put("shop_lat", rst.getString("shop_lat"));
                                map_shop.put("shop_lng", rst.getString("shop_lng"));
                                map_shop.put("shop_comment_avg_score", rst.getString("shop_comment_avg_score"));
                                map_shop.put("shop_tel", rst.getString("shop_tel"));
                                map_shop.put("shop_address", rst.getString("shop_address"));
                                map_shop.put("shop_distance", rst.getString("shop_distance"));
                                map_shop.put("shop_description", rst.getString("shop_description"));
                                map_shop.put("shop_comment_count", rst.getString("shop_comment_count"));
                                map_shop.put("shop_goods_count", rst.getString("shop_goods_count"));
                                map_shop.put("shop_order_goods_deal_count", rst.getString("shop_order_goods_deal_count"));
                                map_shop.put("shop_business_time_text", rst.getString("shop_business_time_text"));
                                map_shop.put("shop_delivery_time_text", rst.getString("shop_delivery_time_text"));
                                map_shop.put("shop_is_delivery_now", rst.getString("shop_is_delivery_now"));
                                map_shop.put("shop_is_business_now", rst.getString("shop_is_business_now"));
                                map_shop.put("shop_is_warrant", rst.getString("shop_is_warrant"));
                                map_shop.put("shop_free_delivery_quota", rst.getString("shop_free_delivery_quota"));
                                map_shop.put("shop_delibery_mode", rst.getString("shop_delibery_mode"));
                                // Only the first small and first large image are kept. The picture
                                // count shown is therefore at most 1, and list_imgs holds only
                                // small-image URLs. An entry without small images is skipped. A
                                // shop_img_list that is not a JSON object throws and the whole
                                // response counts as a failure.
                                if (rst.has("shop_img_list") && rst.getJSONObject("shop_img_list").optJSONArray("s") != null
                                        && rst.getJSONObject("shop_img_list").getJSONArray("s").length() != 0) {
                                    // The lists are cleared only when a new image is present, so a
                                    // reload without images keeps the previous picture.
                                    imgstrlist.clear();
                                    list_imgs.clear();
                                    JSONObject array = rst.getJSONObject("shop_img_list");
                                    ShopInfo info = new ShopInfo();
                                    info.setImg_small(array.getJSONArray("s").getString(0));
                                    // getJSONArray("l") throws if the large list is missing, and
                                    // getString(0) throws if it is empty. Either way the whole
                                    // response counts as a failure, even with a small image
                                    // present.
                                    info.setImg_big(array.getJSONArray("l").getString(0));
                                    list_imgs.add(array.getJSONArray("s").getString(0));
                                    imgstrlist.add(info);
                                }
                                // Posted only after every map_shop key is written, which lets the
                                // handler read them without null checks.
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(MSG_NET_FAILE);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(MSG_NET_FAILE);
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Fetches the first page of goods on a worker thread; the handler calls this once shop info is
     * shown. A null response posts MSG_NET_FAILE; otherwise MSG_GOODS_LOADED is posted whether or
     * not parsing succeeded.
     */
    private void initGoodslist() {
        if (Tools.IsNetWork(this) == 0) {
            Tools.setToast(this, getString(R.string.net_fail));
            Tools.dismissProgressDialog();
        } else {
            new Thread() {
                public void run() {
                    String result = Net.getHttpResult(getUrl_ysd());
                    if (result == null) {
                        handler.sendEmptyMessage(MSG_NET_FAILE);
                    } else {
                        // jsonWine is synchronized, so two overlapping loads parse one at a time.
                        // Each still posts its own MSG_GOODS_LOADED.
                        jsonWine(result);
                        handler.sendEmptyMessage(MSG_GOODS_LOADED);
                    }
                }
            }.start();
        }
    }

    /**
     * Parses the goods response into list_new, and only errno "0" touches the list. Exceptions are
     * caught and printed, so a bad row stops the loop and keeps the rows added before it.
     */
    private synchronized void jsonWine(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            String errno = jo.getString("errno");
            if (errno.equals("0")) {
                JSONArray arry = jo.getJSONObject("rst").getJSONArray("data");
                // a reload replaces the previous goods instead of appending to them
                // (synchronized: onCreate and onResume may both load, and their goods must not mix)
                list_new.clear();
                int len = arry.length();
                for (int i = 0; i < len; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject jo_obj = arry.getJSONObject(i);
                    map.put("goods_id", jo_obj.getString("goods_id"));
                    // A non-empty year is prefixed to the display name, e.g. year "2010" and name
                    // "X" give "2010年X". goods_year is still stored separately.
                    if (!jo_obj.getString("goods_year").equals("")) {
                        map.put("goods_cname", jo_obj.getString("goods_year") + "年" + jo_obj.getString("goods_cname"));
                    } else
                        map.put("goods_cname", jo_obj.getString("goods_cname"));
                    map.put("goods_year", jo_obj.getString("goods_year"));
                    map.put("goods_price", jo_obj.getString("goods_price"));
                    map.put("goods_re_price", jo_obj.getString("goods_re_price"));
                    map.put("standa_wine_type", jo_obj.getString("standa_wine_type"));
                    map.put("standa_wine_img", jo_obj.getString("standa_wine_img"));
                    map.put("standa_wine_comment_num", jo_obj.getString("standa_wine_comment_num"));
                    map.put("shop_is_warrant", jo_obj.getString("shop_is_warrant"));
                    map.put("shop_delivery", jo_obj.getString("shop_delivery"));
                    map.put("shop_distance", jo_obj.getString("shop_distance"));
                    map.put("shop_dely_text", jo_obj.getString("shop_dely_text"));
                    list_new.add(map);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up every view the handler and listeners use and hides homeview until shop info
     * arrives. It also wires the search callbacks to this activity.
     */
    private void initView() {
        search = (SearchViewForYsd) findViewById(R.id.searchForYsd);
        search.setListener(this);
        search.et_search.setHint("店内搜索");
        lin_wuliu = (LinearLayout) findViewById(R.id.lin_wuliu);
        homeview = findViewById(R.id.shops_detail_ScrollView);
        homeview.setVisibility(View.GONE);
        imgView_shop = (ImageView) findViewById(R.id.imageview_shops_detail_img);
        tv_img_nums = (TextView) findViewById(R.id.textview_shops_detail_pictrue_counts);
        tv_shop_name = (TextView) findViewById(R.id.textview_shops_detail_shopName);
        tv_shop_name.setFocusable(true);
        tv_shop_name.requestFocus();
        tv_shop_comments_count = (TextView) findViewById(R.id.shops_detail_user_comments_counts);
        tv_allgoods = (TextView) findViewById(R.id.shops_detail_goods_counts);
        ratingBar_shop = (RatingBar) findViewById(R.id.ratingbar_shops_detail_shopsScore);
        tv_shop_ordernum = (TextView) findViewById(R.id.shops_detail_ordersnum);
        v_shopintr = findViewById(R.id.shops_detail_layout_introduce);
        v_cmt = findViewById(R.id.shops_detail_layout_comment);
        v_allgoods = findViewById(R.id.shops_detail_allgoodsV);
        label_img1 = (ImageView) findViewById(R.id.lin_label_img1);
        label_img2 = (ImageView) findViewById(R.id.lin_label_img2);
        label_img3 = (ImageView) findViewById(R.id.lin_label_img3);
        label_tv1 = (TextView) findViewById(R.id.lin_label_tv1);
        label_tv2 = (TextView) findViewById(R.id.lin_label_tv2);
        label_tv3 = (TextView) findViewById(R.id.lin_label_tv3);
        mlistview = (ListView) findViewById(R.id.shops_detail_recomend_listview1);
        mlistview.setFooterDividersEnabled(true);
        // No header view is added to this list, so position arg2 maps one-to-one to list_new.
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (Tools.IsNetWork(getApplicationContext()) == 0) {
                    Tools.setToast(ShopsDetailActivity.this,
                            getString(R.string.net_fail));
                } else {
                    Intent it = new Intent(ShopsDetailActivity.this, Ysd_WineDetailsView.class);
                    // goodsinfo is updated in place, not copied. The shop fields go along with the
                    // chosen goods id and type, and later uses of goodsinfo see these values.
                    goodsinfo.setGoods_id(list_new.get(arg2).get("goods_id"));
                    goodsinfo.setGoods_type(list_new.get(arg2).get("standa_wine_type"));
                    it.putExtra("goods", goodsinfo);
                    startActivity(it);
                }
            }

        });
    }

    /**
     * Every clickable entry routes to onClick, which switches on the view id.
     */
    private void setListener() {
        imgView_shop.setOnClickListener(this);
        v_shopintr.setOnClickListener(this);
        v_cmt.setOnClickListener(this);
        v_allgoods.setOnClickListener(this);
    }

    private void titleManager() {
    }

    /**
     * Also stores the URL in method. Location is read from Const.latitude and Const.longitude at
     * call time, so a reload uses the current values.
     */
    private String getUrl() {
        method = Net.url_dzjp + "shop.get_info" + Const.token + "&shop_id=" + shop_id + "&lat=" + Const.latitude
                + "&lng=" + Const.longitude + "&need=1,2,3,4";
        return method;
    }

    /**
     * Always requests page 1 with limit 5, which matches the threshold of 5 used to decide whether
     * the all-goods entry shows.
     */
    private String getUrl_ysd() {
        return Net.url_dzjp + "goods.ysd_shop_goods_list" + Const.token + "&lng="
                + Const.longitude + "&lat=" + Const.latitude + "&shop_id=" + shop_id
                + "&t=1&o=1&p=1&limit=5" + "&page=" + 1;
    }

    /**
     * The introduction, comment and all-goods entries disable themselves on click so a quick
     * second tap cannot open a screen twice. onResume turns them back on, and comment branches
     * that open nothing re-enable at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_shops_detail_img:
                // The picture opens only when initData found an image. The cast holds because
                // list_imgs is created as an ArrayList.
                if (list_imgs.size() > 0) {
                    MobclickAgent.onEvent(this, "HOME_NEAR_MERCHANT_PHOTOS");
                    Intent intent_pic = new Intent(this, ShopPictureActivity.class);
                    intent_pic.putStringArrayListExtra("imgs", (ArrayList<String>) list_imgs);
                    intent_pic.putExtra("name", map_shop.get("shop_name"));
                    startActivity(intent_pic);
                }
                break;
            case R.id.shops_detail_layout_introduce:
                v_shopintr.setClickable(false);
                Intent intent_intro = new Intent(this, ShopsDetailIntroduceAcitvity.class);
                // Passes the whole map_shop, a Serializable HashMap, so the introduction screen
                // receives every shop field loaded here.
                intent_intro.putExtra("shop_info", map_shop);
                startActivity(intent_intro);
                break;
            case R.id.shops_detail_layout_comment:
                v_cmt.setClickable(false);
                // Compared as a string, so only exactly "0" counts as no comments.
                if (map_shop.get("shop_comment_count").equals("0")) {
                    Tools.setToast(getApplicationContext(), "该商家还没有人点评!");
                    v_cmt.setClickable(true);
                } else {
                    if (Tools.IsNetWork(this) == 0) {
                        Tools.setToast(getApplicationContext(), "" + getString(R.string.net_fail));
                        v_cmt.setClickable(true);
                    } else {
                        MobclickAgent.onEvent(this, "HOME_NEAR_MERCHANT_MORE_COMMENT");
                        Intent intent2 = new Intent(this, ShopsCommentListActivity.class);
                        intent2.putExtra("shop_id", map_shop.get("shop_id"));
                        intent2.putExtra("shop_name", map_shop.get("shop_name"));
                        startActivity(intent2);
                    }
                }
                break;
            case R.id.shops_detail_allgoodsV:
                // Hands over goodsinfo, which may carry the goods id of the last clicked row as
                // well as the shop fields.
                Intent intent_wine = new Intent(ShopsDetailActivity.this, ShopJiukuDetails.class);
                intent_wine.putExtra("goods", goodsinfo);
                startActivity(intent_wine);
                v_allgoods.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a feedback dialog from shop_feeddbackdialog whose five options all send clicks to
     * this activity's onClick. Touches outside do not close it, and each call creates a new
     * Dialog.
     */
    public void showDialog() {
        dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog_view = inflater.inflate(R.layout.shop_feeddbackdialog,
                null);
        local = (TextView) dialog_view
                .findViewById(R.id.shop_feedbackdialog_local);
        info = (TextView) dialog_view
                .findViewById(R.id.shop_feedbackdialog_infoWrong);
        close = (TextView) dialog_view
                .findViewById(R.id.shop_feedbackdialog_close);
        other = (TextView) dialog_view
                .findViewById(R.id.shop_feedbackdialog_other);
        cancle = (TextView) dialog_view
                .findViewById(R.id.shop_feedbackdialog_cancle);
        local.setOnClickListener(this);
        info.setOnClickListener(this);
        close.setOnClickListener(this);
        other.setOnClickListener(this);
        cancle.setOnClickListener(this);
        dialog.setContentView(dialog_view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onPause() {
        // Pairs with MobclickAgent.onResume in onResume so analytics see the session for this
        // screen.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs after onCreate and after returning from any screen opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        v_cmt.setClickable(true);
        v_shopintr.setClickable(true);
        v_allgoods.setClickable(true);
        JiupingApp app_detaile = (JiupingApp) getApplication();
        // Either flag triggers a reload. The shop-comment flag is cleared but the personal flag is
        // set true, so this condition keeps holding on later resumes until that flag is reset.
        if (app_detaile.isWriteShopCommetnFresh() || app_detaile.getIsPersonalFresh()) {
            app_detaile.setPersonalFresh(true);
            app_detaile.setShopCommetnListFresh(false);
            // Only shop info is requested here; the goods list is reloaded through message 1.
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also closes any progress dialog, and returning super's result keeps the normal back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Tools.dismissProgressDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Search-view callback that closes this screen.
     */
    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Search-view callback that opens results for the keyword within this shop. It passes location
     * from Const and address fields from goodsinfo, which a shop-list launch fills only with id
     * and name.
     */
    @Override
    public void getKeywordResult(String text) {
        Intent intent_SResult = new Intent(this,
                YsdSearchResultView.class);
        intent_SResult.putExtra("kw", text);
        intent_SResult.putExtra("latitude", Const.latitude);
        intent_SResult.putExtra("longitude", Const.longitude);
        intent_SResult.putExtra("province", goodsinfo.getProvince());
        intent_SResult.putExtra("city", goodsinfo.getCity());
        intent_SResult.putExtra("district", goodsinfo.getDistrict());
        intent_SResult.putExtra("address", goodsinfo.getAddress());
        intent_SResult.putExtra("position", goodsinfo.getPosition());
        intent_SResult.putExtra("shop_id", shop_id);
        startActivity(intent_SResult);
    }

    /**
     * Search-view callback with nothing to do on this screen.
     */
    @Override
    public void hideWineShow() {
    }
}
