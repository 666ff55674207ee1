/*
 * Shows another user's profile: a header with avatar, badges, counts and a follow toggle, above a
 * pull-to-refresh list of that user's tasting notes. onCreate builds the views and a main-thread
 * Handler, then starts the profile request. initThread runs each network request on a new worker
 * thread and posts one message back to the handler. A successful profile result chains a request
 * for the first notes page, and the pull gestures re-run those requests. Parsing state crosses
 * threads through fields: uid, nextId, isfirst, tag and failMessage are written on the worker and
 * read by the handler, which must exist before initThread is first called.
 */
package com.melriNor.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.TestNotinglistAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.Userinfos;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.FreshTimeDBUtil;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.shops.ShopPictureDetailView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户的个人中心页面
 */
@SuppressWarnings("unused")
public class Personal_otherView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    /**
     * Holds the profile header as a non-selectable header row, with the tasting-note items below
     * it.
     */
    private XListView mlistview;
    private TextView introduction;

    private TextView name;//用户名
    private ImageView sex;//性别
    private TextView fans;//粉丝数
    private TextView carewine;//关注的红酒数
    private TextView careperson;//关注的人数
    private TextView mytestintnote;//我的酒评
    private ImageView follow;//关注
    private ImageView userhead, expert, per, level;//头像、专家、网络红人、等级
    private ImageView act;


    /**
     * Parent layouts of the header sections; each gets the click listener, as do the count
     * TextViews inside them.
     */
    private View followView, fansView, carewineView, carepersonView, mytestintnoteView;//关注、粉丝、关注的酒、关注的人、我的酒评父布局
    /**
     * Placeholder shown when the user has no notes or when the notes request fails.
     */
    private View myjp_false;
    private ImageView back;//返回

    /**
     * Lets the "try later" toast show only once per burst of follow clicks inside the one-second
     * window.
     */
    boolean isclick = true;

    private TestNotinglistAdapter wineadp;

    /**
     * Every note loaded so far. The adapter is built on this list, so later pages are appended to
     * it in place.
     */
    private ArrayList<WineInfo> winelist = null;

    /**
     * Holds the latest page taken from msg.obj; it is set back to null once its items are copied
     * into winelist.
     */
    private ArrayList<WineInfo> winelist2 = null;

    private int winelist2_size = 0;

    /**
     * Id of the viewed user, read from the intent and replaced by the server's uid after each
     * profile load.
     */
    private String uid;

    private Handler handler;
    /**
     * Used only to delay the refresh and load-more work on the main thread.
     */
    private Handler mHandler;

    private Logininfo logininfo;

    /**
     * Null until the first profile load succeeds, which is why onClick guards most targets against
     * it.
     */
    private Userinfos user;

    /**
     * Set by get_jp when parsing fails, and shown by the failure branch of MSG_GET_MY.
     */
    public String failMessage = null;

    /**
     * True when the last get_jp call parsed without an exception.
     */
    public boolean tag = false;

    /**
     * ACT_ codes pick the request in initThread; MSG_ codes pick the branch in the handler.
     */
    private static final int ACT_GETUSER = 1;// 获取用户
    private static final int MSG_GETUSER_SECCESS = 2;// 处理获取用户返回解析的数据

    private static final int ACT_FOLLOW = 3;// 用户关注和取消关注
    private static final int MSG_FOLLOW = 4;// 处理关注返回解析的数据

    private static final int ACT_GET_MY = 5;
    private static final int MSG_GET_MY = 6;

    /**
     * Sent when no network is detected or when a response comes back empty or null.
     */
    private static final int MSG_NET_FAILE = 0;// 没网提示

    /**
     * Paging cursor sent as next_cursor. It is 0 for the first page, and get_jp stores the cursor
     * the server returns.
     */
    private int nextId = 0;
    /**
     * True when the next notes page should replace the list (first load or refresh), false when it
     * should be appended (load more).
     */
    private boolean isfirst = true;

    private ImageLoader imageloader;

    /**
     * Keeps the last refresh time under the "Personal_otherView" / "woxihuandejiuping" key pair.
     */
    private FreshTimeDBUtil dbUtil = new FreshTimeDBUtil(this);
    /**
     * Name taken from the intent; when it is non-empty, the profile is fetched by name instead of
     * by uid.
     */
    private String url_name = "";

    /**
     * Builds the views, then the handler, then starts the profile request; the request must come
     * last because its worker posts to handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_other);
        initView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, success or failure, first dismisses the progress dialog.
                Tools.dismissProgressDialog();
                switch (msg.what) {
                    case MSG_NET_FAILE:
                        Tools.setToast(Personal_otherView.this, getString(R.string.net_fail));
                        // onLoad also ends any pull-refresh or load-more indicator still running.
                        onLoad();
                        break;
                    case MSG_GETUSER_SECCESS:
                        // Success is judged from the static JsonParseUtil.tag, not from msg.obj
                        // itself.
                        if (JsonParseUtil.tag) {
                            user = (Userinfos) msg.obj;
                            // An empty avatar URL shows the mask drawable instead of loading an
                            // image.
                            if (!user.getAvatar().equals("")) {
                                imageloader.DisplayImage(user.getAvatar(), userhead, false);
                            } else {
                                userhead.setBackgroundResource(R.drawable.bg_headimage_mask_big);
                            }
                            // The expert and web-celebrity badges show for any value other than
                            // "0".
                            if (!user.getAuth_exp().equals("0")) {
                                expert.setVisibility(View.VISIBLE);
                            }
                            if (!user.getAuth_per().equals("0")) {
                                per.setVisibility(View.VISIBLE);
                            }
                            // Levels "1" to "4" each pick a medal drawable. Any other non-zero
                            // level makes the view visible without changing its background.
                            if (!user.getLevel().equals("0")) {
                                level.setVisibility(View.VISIBLE);
                                if (user.getLevel().equals("1")) {
                                    level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level1);
                                } else if (user.getLevel().equals("2")) {
                                    level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level2);
                                } else if (user.getLevel().equals("3")) {
                                    level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level3);
                                } else if (user.getLevel().equals("4")) {
                                    level.setBackgroundResource(R.drawable.icon_personal_medal_big2_level4);
                                }
                            }
                            // 判断是否关注显示关注图标
                            if (user.getIs_followed().equals("0")) {

                                follow.setBackgroundResource(R.drawable.btn_personal_add_guanzhu);

                            } else if (user.getIs_followed().equals("1")) {
                                follow.setBackgroundResource(R.drawable.btn_personal_add_guanzhu_ok);

                            }

                            name.setText(user.getNickname());
                            // 判断性别显示性别图标
                            if (user.getGender().equals("0")) {
                                sex.setBackgroundResource(R.drawable.icon_sex_man);
                            } else {
                                sex.setBackgroundResource(R.drawable.icon_sex_woman);
                            }

                            introduction.setText(user.getIntroduction());
                            // The counts are set as strings exactly as the profile returned them;
                            // onClick later compares the same strings with "0".
                            fans.setText(user.getFans_count());
                            carewine.setText(user.getFollow_wine());
                            careperson.setText(user.getFollow_count());
                            mytestintnote.setText(user.getJiuping_count());

                            // Notes load only after the profile succeeds, so a refresh that
                            // re-fetches the profile also reloads the first notes page.
                            initThread(ACT_GET_MY);

                        } else {
                            Tools.setToast(Personal_otherView.this, "" + JsonParseUtil.failMessage);
                        }
                        break;

                    case MSG_FOLLOW:
                        // 成功返回
                        if (JsonParseUtil.tag) {

                            // The response carries no new follow state, so is_followed is flipped
                            // here by hand. ACT_FOLLOW chose follow or unfollow from this same
                            // value, which keeps the icon and the request in step.
                            if (user.getIs_followed().equals("0")) {
                                follow.setBackgroundResource(R.drawable.btn_personal_add_guanzhu_ok);
                                user.setIs_followed("1");

                            } else if (user.getIs_followed().equals("1")) {

                                follow.setBackgroundResource(R.drawable.btn_personal_add_guanzhu);
                                user.setIs_followed("0");
                            }
                            // Flips a static flag on Personal_threeView after each successful
                            // follow change.
                            Personal_threeView.isfollowrefresh = !Personal_threeView.isfollowrefresh;
                        } else {
                            Tools.setToast(Personal_otherView.this, "" + JsonParseUtil.failMessage);
                        }
                        break;

                    case MSG_GET_MY:
                        // tag was set by get_jp on the worker thread just before this message was
                        // sent.
                        if (tag) {
                            // 下拉刷新时清空wineList
                            if (isfirst) {
                                winelist.clear();
                            }
                            // 获取上次ListView底部的Index,以便下次刷新能直接显示到上次底部
                            winelist2 = (ArrayList<WineInfo>) msg.obj;
                            winelist2_size = winelist2.size();

                            // A page of fewer than 10 items is taken as the last one. For example,
                            // 7 items turn load-more off, while 10 leave it on.
                            if (winelist2_size < 10) {
                                mlistview.setPullLoadEnable(false);
                            } else {
                                mlistview.setPullLoadEnable(true);
                            }
                            // List size before appending. In the isfirst branch the list was just
                            // cleared, so p1 is 0 and setSelection scrolls to the top.
                            int p1 = winelist.size();
                            for (int i = 0; i < winelist2.size(); i++) {
                                winelist.add(winelist2.get(i));
                            }
                            winelist2 = null;
                            // Still empty after merging: an adapter is set anyway so the header
                            // shows, and the placeholder appears beneath it.
                            if (winelist.size() == 0) {

                                wineadp = new TestNotinglistAdapter(Personal_otherView.this, winelist, true, "Personal_otherView");
                                mlistview.setAdapter(wineadp);
                                mlistview.setVisibility(View.VISIBLE);
                                myjp_false.setVisibility(View.VISIBLE);
                                mlistview.setXListViewListener(Personal_otherView.this);
                                mlistview.setPullRefreshEnable(true);
                            } else if (isfirst) {
                                wineadp = new TestNotinglistAdapter(Personal_otherView.this, winelist, true, "Personal_otherView");
                                mlistview.setAdapter(wineadp);
                                // The refresh and load-more listener is attached once a page has
                                // arrived.
                                mlistview.setXListViewListener(Personal_otherView.this);
                                mlistview.setSelection(p1);
                                mlistview.setVisibility(View.VISIBLE);
                                myjp_false.setVisibility(View.GONE);
                                mlistview.setPullRefreshEnable(true);
                            } else {
                                // Later pages reuse the adapter built on winelist, so notifying it
                                // is enough to show the appended items.
                                wineadp.notifyDataSetChanged();
                                mlistview.setXListViewListener(Personal_otherView.this);
                                mlistview.setVisibility(View.VISIBLE);
                                myjp_false.setVisibility(View.GONE);
                                mlistview.setPullRefreshEnable(true);
                            }
                        } else {
                            // On a parse failure, both pull actions are disabled and the
                            // placeholder is shown.
                            myjp_false.setVisibility(View.VISIBLE);
                            // 不显示刷新
                            mlistview.setPullRefreshEnable(false);
                            Tools.setToast(Personal_otherView.this, "" + failMessage);
                            // 不显示加载更多
                            mlistview.setPullLoadEnable(false);
                        }
                        // Runs on both success and failure, so the pull indicators stop either
                        // way.
                        onLoad();
                        break;
                }
            }

        };
        Tools.setDialog(this);
        // First request; a successful reply chains the first notes page.
        initThread(ACT_GETUSER);
    }

    /**
     * Reads the intent extras and wires the views. The header widgets come from an inflated layout
     * added to the list, while back, the action button, the placeholder and the introduction are
     * found in the activity layout.
     */
    private void initView() {
        Intent it = getIntent();
        uid = it.getStringExtra("uid");
        url_name = it.getStringExtra("name");
        View view = getLayoutInflater().inflate(R.layout.personal_other_userinfo, null);
        imageloader = new ImageLoader(getApplicationContext());
        logininfo = new Logininfo(getApplicationContext());
        mHandler = new Handler();

        name = (TextView) view.findViewById(R.id.personal_other_username);
        sex = (ImageView) view.findViewById(R.id.personal_other_usersex);
        fans = (TextView) view.findViewById(R.id.personal_other_fans_num);
        carewine = (TextView) view.findViewById(R.id.personal_other_carWine_num);
        careperson = (TextView) view.findViewById(R.id.personal_other_carPerson_num);
        mytestintnote = (TextView) view.findViewById(R.id.personal_other_mytestintnote_num);

        follow = (ImageView) view.findViewById(R.id.personal_other_follow_imagev);
        userhead = (ImageView) view.findViewById(R.id.personal_other_userimage);
        expert = (ImageView) view.findViewById(R.id.personal_other_expert);
        per = (ImageView) view.findViewById(R.id.personal_other_per);
        level = (ImageView) view.findViewById(R.id.personal_other_level);

        followView = view.findViewById(R.id.personal_other_follow_view);
        fansView = view.findViewById(R.id.personal_other_fans_view);
        carewineView = view.findViewById(R.id.personal_other_carWine_view);
        carepersonView = view.findViewById(R.id.personal_other_carPerson_view);
        mytestintnoteView = view.findViewById(R.id.personal_other_mytestintnote_view);

        back = (ImageView) findViewById(R.id.personal_other_back);
        act = (ImageView) findViewById(R.id.personal_other_action);

        winelist = new ArrayList<WineInfo>();

        mlistview = (XListView) findViewById(R.id.personal_other_listview1);

        // The header is added here, before any adapter is set in the handler, as older ListView
        // versions require. Passing false keeps it out of item clicks.
        mlistview.addHeaderView(view, null, false);
        mlistview.setFooterDividersEnabled(false);
        // Pull refresh starts off and is turned on only once a notes page arrives.
        mlistview.setPullRefreshEnable(false);
        mlistview.setPullLoadEnable(true);
        mlistview.setOnItemClickListener(this);
        myjp_false = findViewById(R.id.personal_other_myjp_false);
        introduction = (TextView) findViewById(R.id.personal_other_user_info);

        back.setOnClickListener(this);
        act.setOnClickListener(this);

        fans.setOnClickListener(this);
        carewine.setOnClickListener(this);
        careperson.setOnClickListener(this);

        followView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        carewineView.setOnClickListener(this);
        carepersonView.setOnClickListener(this);
        mytestintnoteView.setOnClickListener(this);
        userhead.setOnClickListener(this);


    }

    long exitTime = 0;

    /**
     * Handles every clickable view in the header and toolbar, routing on the view id.
     */
    @Override
    public void onClick(View v) {

        // The network check covers every click except back.
        if (v.getId() == R.id.personal_other_back) {
            finish();
            return;
        }
        // IsNetWork returning 0 is treated as no network, and the click only shows a toast.
        if (Tools.IsNetWork(getApplicationContext()) == 0) {
            Tools.setToast(this, getString(R.string.net_fail));
        } else {
            int id = v.getId();
            // Before the profile loads, only the follow and notes targets get past this check; the
            // follow branch checks user again after confirming login.
            if (user == null && id != R.id.personal_other_follow_view && id != R.id.personal_other_mytestintnote_view) {
                return;
            }
            if (id == R.id.personal_other_userimage) {

                // Opens the picture viewer with a one-item list holding the avatar URL, starting
                // at index 0.
                ArrayList<String> image = new ArrayList<String>();
                image.add(user.getAvatar());
                Intent itimg = new Intent(getApplicationContext(), ShopPictureDetailView.class);
                itimg.putExtra("index", 0);
                itimg.putExtra("tag", 1);
                itimg.putExtra("tag_user", 1);
                itimg.putStringArrayListExtra("imglist", image);
                startActivity(itimg);
            } else if (id == R.id.personal_other_back) {
                finish();
            } else if (id == R.id.personal_other_action) {
                // Opens the user's activity screen, passing the nickname and uid.
                Intent action = new Intent(this, Persnoan_other_ActView.class);
                action.putExtra("name", user.getNickname());
                action.putExtra("tid", user.getUid());
                startActivity(action);
            } else if (id == R.id.personal_other_follow_view) {

                // 一秒内重复点击只提示一次
                if (System.currentTimeMillis() - exitTime < 1000) {
                    if (isclick) {
                        Tools.setToast(this, "稍后再点哦！");
                        isclick = false;
                    }
                } else {
                    isclick = true;
                    // An empty mid is handled as logged out: the user is told to log in and the
                    // login screen opens.
                    if (!logininfo.getMid().equals("")) {
                        if (user == null) {
                            return;
                        }
                        MobclickAgent.onEvent(this, "HOME_OTHER_PEOPLE_DATA_ADD_ATTENTION");
                        initThread(ACT_FOLLOW);
                        exitTime = System.currentTimeMillis();
                    } else {
                        Tools.setToast(this, "您还未登录，请先登录！");
                        Intent login = new Intent(this, LoginActivity.class);
                        startActivity(login);
                    }
                }

            } else if (id == R.id.personal_other_fans_num || id == R.id.personal_other_fans_view) {
                MobclickAgent.onEvent(this, "HOME_OTHER_PEOPLE_DATA_ADD_FANS");
                if (!logininfo.getMid().equals("")) {
                    // A count of "0" shows a toast instead of opening an empty list; otherwise
                    // Personal_threeView opens with a label tag and the viewed uid.
                    if (user.getFans_count().equals("0")) {
                        Tools.setToast(this, "暂无粉丝！");
                    } else {
                        Intent fans = new Intent(this, Personal_threeView.class);
                        fans.putExtra("tag", "粉丝");
                        fans.putExtra("uid", user.getUid());
                        startActivity(fans);
                    }
                } else {
                    Tools.setToast(this, "您还未登录，请先登录！");
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                }
            } else if (id == R.id.personal_other_carWine_num || id == R.id.personal_other_carWine_view) {
                MobclickAgent.onEvent(this, "HOME_OTHER_PEOPLE_DATA_ATTENTION_WINE");
                if (!logininfo.getMid().equals("")) {
                    if (user.getFollow_wine().equals("0")) {

                        Tools.setToast(this, "暂无关注酒!");

                    } else {
                        Intent carWine = new Intent(this, Personal_threeView.class);
                        carWine.putExtra("tag", "关注的酒");
                        carWine.putExtra("uid", user.getUid());
                        startActivity(carWine);
                    }
                } else {
                    Tools.setToast(this, "您还未登录，请先登录！");
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                }
            } else if (id == R.id.personal_other_carPerson_num || id == R.id.personal_other_carPerson_view) {
                MobclickAgent.onEvent(this, "HOME_OTHER_PEOPLE_DATA_ATTENTION_PERSONAL");
                if (!logininfo.getMid().equals("")) {
                    if (user.getFollow_count().equals("0")) {

                        Tools.setToast(this, "暂无关注的人！");

                    } else {
                        Intent carPerson = new Intent(this, Personal_threeView.class);
                        carPerson.putExtra("tag", "关注的人");
                        carPerson.putExtra("uid", user.getUid());
                        startActivity(carPerson);
                    }
                } else {
                    Tools.setToast(this, "您还未登录，请先登录！");
                    Intent login = new Intent(this, LoginActivity.class);
                    startActivity(login);
                }
            } else if (id == R.id.personal_other_mytestintnote_view) {
                // The notes section only logs an analytics event.
                MobclickAgent.onEvent(this, "HOME_OTHER_PEOPLE_DATA_LOOK_COMMNET");
            }
        }
    }

    /**
     * Starts a new thread for each call, performs the request chosen by state, and sends a single
     * message to handler at the end of run.
     */
    private void initThread(final int state) {
        new Thread() {
            @Override
            public void run() {
                List<NetInfo> Netlist = null;
                String url = "";
                String jsonstr = "";
                // The message is obtained once, before branching, so every branch fills the same
                // object.
                Message msg = handler.obtainMessage();
                if (Tools.IsNetWork(getApplicationContext()) == 0) {
                    msg.what = MSG_NET_FAILE;
                } else {
                    switch (state) {
                        case ACT_GETUSER:
                            // A non-empty name from the intent selects lookup by name; otherwise
                            // the profile is fetched by uid.
                            if (url_name != null && !url_name.equals("")) {
                                url = "user.show_by_name" + Const.token + "&uname=" + url_name + "&self=" + logininfo.getUid();

                            } else {

                                url = "user.get" + Const.token + "&uid=" + uid + "&self=" + logininfo.getUid();
                            }
                            jsonstr = Net.setNet(url);
                            Log.e("test", "11111:" + jsonstr);
                            // Only a non-empty response goes on to parsing.
                            if (!TextUtils.isEmpty(jsonstr)) {
                                try {
                                    JSONObject object2 = new JSONObject(jsonstr).getJSONObject("rst");
                                    // Replaces uid with the server's value, so follow and notes
                                    // requests use it even when the screen was opened by name. On
                                    // a JSON error uid stays as it was, and the success message is
                                    // still posted.
                                    uid = object2.getString("uid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                msg.what = MSG_GETUSER_SECCESS;
                                msg.obj = JsonParseUtil.getUser(Personal_otherView.this, jsonstr);
                            } else {
                                msg.what = MSG_NET_FAILE;
                            }
                            break;
                        case ACT_FOLLOW:
                            // The follow parameters pair the logged-in uid with the viewed uid.
                            Netlist = NetParameters.setFollow(logininfo.getUid(), uid);
                            // Chooses follow or unfollow from the current is_followed value.
                            if (user.getIs_followed().equals("0")) {
                                jsonstr = Net.setNet(Netlist, "user.follow");
                            } else {

                                jsonstr = Net.setNet(Netlist, "user.unfollow");
                            }

                            // Only a null response counts as a network failure here.
                            if (jsonstr != null) {
                                msg.what = MSG_FOLLOW;
                                // The parse result is not put into msg; the handler reads
                                // JsonParseUtil.tag and failMessage instead.
                                JsonParseUtil.getUserActResult(jsonstr);
                            } else {
                                msg.what = MSG_NET_FAILE;

                            }
                            break;
                        case ACT_GET_MY:
                            // Sends the current cursor in nextId, with the viewed user's uid used
                            // for both uid and self.
                            url = "jiuping.get_jp_by_uid_v27" + Const.token + "&uid=" + uid + "&self=" + uid + "&next_cursor=" + nextId;

                            jsonstr = Net.setNet(url);
                            if (jsonstr != null) {
                                msg.what = MSG_GET_MY;
                                // get_jp runs on the worker and updates nextId, tag and
                                // failMessage before the message is sent.
                                msg.obj = get_jp(jsonstr, Personal_otherView.this);

                            } else {
                                msg.what = MSG_NET_FAILE;

                            }
                            break;
                    }
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Parses one notes page into WineInfo objects. The list is created before any parsing, so a
     * failure still returns a non-null list, possibly holding the items parsed before the error.
     * tag and failMessage report the outcome.
     */
    public ArrayList<WineInfo> get_jp(final String jsonstr, Context context) {
        ArrayList<WineInfo> list = null;
        try {
            list = new ArrayList<WineInfo>();
            JSONObject jsonObj = new JSONObject(jsonstr);
            JSONObject rstObj = jsonObj.getJSONObject("rst");
            // next_cursor must hold an integer; anything else throws, which sets tag to false.
            nextId = Integer.valueOf(rstObj.getString("next_cursor"));
            if (nextId == 0 && !isfirst) {
                isfirst = false;
            }
            // A missing or empty data array yields an empty list, with tag still set to true.
            if (rstObj.has("data") && rstObj.getJSONArray("data").length() > 0) {
                JSONArray winearray = rstObj.getJSONArray("data");
                int n = winearray.length();
                for (int i = 0; i < n; i++) {
                    WineInfo wine = null;
                    JSONObject item = winearray.getJSONObject(i);
                    wine = new WineInfo();
                    wine.setUser_uid(item.getString("uid"));
                    wine.setUser_nick(item.getString("nickname"));
                    wine.setUser_avatar(item.getString("avatar_url"));
                    wine.setUser_mid(item.getString("m_id"));
                    wine.setId(item.getString("id"));
                    wine.setTid(item.getString("tid"));
                    wine.setWine_name(item.getString("wine_name"));
                    wine.setWine_e_name(item.getString("wine_e_name"));
                    wine.setWine_time(item.getString("format_time"));
                    wine.setWine_content(item.getString("content"));
                    wine.setWine_from(item.getString("from"));
                    wine.setWine_score(item.getString("wine_score"));
                    wine.setWine_replys(item.getString("replys"));
                    wine.setWine_year(item.getString("wine_year"));
                    // Missing price becomes "-1", and a missing wine_cname_id becomes "0".
                    if (item.has("price")) {
                        wine.setPrice(item.getString("price"));
                    } else {
                        wine.setPrice("-1");
                    }

                    if (item.has("wine_cname_id")) {
                        wine.setWine_cname_id(item.getString("wine_cname_id"));
                    } else {

                        wine.setWine_cname_id("0");
                    }
                    // The praise fields are optional and stay unset when absent; praise_num must
                    // be numeric when present.
                    if (item.has("have_praised"))
                        wine.setIs_praised(item.getString("have_praised"));
                    if (item.has("praise_num"))
                        wine.setWine_praises(Integer.valueOf(item.getString("praise_num")));
                    // These keys are required: a missing one throws and fails the whole page.
                    wine.setHave_price(item.getString("have_price"));
                    wine.setWine_likes(item.getString("likes"));
                    wine.setUser_auth_per(item.getString("auth_per"));
                    wine.setUser_auth_exp(item.getString("auth_exp"));
                    wine.setUser_level(item.getString("level"));

                    wine.setHas_video(item.getString("has_video"));
                    String str = "";
                    // "img" is preferred over "img_data" when both are present.
                    if (item.has("img")) {
                        str = "img";
                    } else if (item.has("img_data")) {
                        str = "img_data";
                    }
                    if (item.has(str) && item.getJSONArray(str).length() != 0) {
                        JSONArray imgarray = item.getJSONArray(str);
                        ArrayList<String> imglistorg = new ArrayList<String>();
                        ArrayList<String> imglist100 = new ArrayList<String>();
                        // Each image adds its original and 100-wide URLs, in matching order, to
                        // the two lists.
                        for (int i2 = 0; i2 < imgarray.length(); i2++) {
                            JSONObject imgitem = imgarray.getJSONObject(i2);
                            imglistorg.add(imgitem.getString("img_url_ori"));
                            imglist100.add(imgitem.getString("img_url_w100"));
                        }
                        wine.setWine_imageorg(imglistorg);
                        wine.setWine_image100(imglist100);
                    } else {
                        // With no image array, the thumbnail list is set to null and the
                        // original-size list is left unset.
                        wine.setWine_image100(null);
                    }
                    list.add(wine);
                }
            }
            tag = true;
        } catch (Exception e) {
            e.printStackTrace();
            tag = false;
            failMessage = "请求失败，请重新尝试！";
        }
        return list;
    }

    /**
     * After 1.5 s, requests the next page with the cursor from the last page and appends it.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isfirst = false;
                initThread(ACT_GET_MY);
            }
        }, 1500);
    }

    /**
     * After 1.5 s, resets the cursor and replace mode and reloads the profile, which then reloads
     * the first notes page.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                nextId = 0;
                isfirst = true;
                initThread(ACT_GETUSER);
            }
        }, 1500);
    }

    /**
     * Stops both indicators, then shows the previously stored refresh time before storing the
     * current one, so the label shows the refresh before this one.
     */
    private void onLoad() {
        mlistview.stopRefresh();
        mlistview.stopLoadMore();
        mlistview.setRefreshTime2(Tools.friendly_time(dbUtil.findLastTime("Personal_otherView", "woxihuandejiuping")));
        dbUtil.addRecord("Personal_otherView", "woxihuandejiuping", String.valueOf(System.currentTimeMillis()));

    }

    /**
     * Pauses and resumes the analytics session with the activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Opens the detail screen for the tapped note, passing its id.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (Tools.IsNetWork(getApplicationContext()) == 0) {
            Tools.setToast(this, getString(R.string.net_fail));
        } else {
            // getItemAtPosition is used because the position counts header rows, so indexing
            // winelist directly would be offset.
            WineInfo wine = (WineInfo) mlistview.getItemAtPosition(arg2);
            Intent it = new Intent(this, Testnote_WineDetail.class);
            it.putExtra("id", wine.getId());
            startActivity(it);
        }
    }

}
