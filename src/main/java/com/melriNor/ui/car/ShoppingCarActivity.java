/*
 * Shows the signed-in member's shopping cart as an expandable list of address groups, each holding
 * the goods of one or more shops. getData fetches the cart on a background thread and parses it
 * into groups and children. It then posts to the handler, which swaps between an empty-cart header
 * and the filled list and keeps the stored cart count and broadcast in step. Deletes and quantity
 * changes also call the server off the UI thread and report back through numbered handler
 * messages. The adapter edits the same group list in place and calls back into changeState and
 * changeNumber.
 */
package com.melriNor.ui.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.MyAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ShoppingCarAddressChild;
import com.melriNor.been.ShoppingCarAddressGroup;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************
 * 购物车
 */
public class ShoppingCarActivity extends Activity implements View.OnClickListener, MyAdapter.ChangeTotleListener,
        MyAdapter.ChangeCartProNumber {
    /**
     * Shared with the adapter, which is built over this same object, so it is only cleared or
     * refilled on the UI thread and never replaced.
     */
    private List<ShoppingCarAddressGroup> list = new ArrayList<ShoppingCarAddressGroup>();

    /**
     * Set on every onCreate and cleared when that activity is destroyed, so getInstance returns
     * the most recently created activity, or null once it is destroyed.
     */
    private static ShoppingCarActivity instance;

    private Logininfo logininfo;

    private View view_no_data;

    private AlertDialog.Builder builder;

    private MyAdapter adapter;

    private ExpandableListView eListView;

    private TextView tView_numberAll, tView_priceAll;

    private LinearLayout layout_btn_jiesuan, layout_jiesuan;

    private Button btn_del;

    /**
     * Read from the launching intent on each resume; "home" hides the back button and routes the
     * back key to HomeView.
     */
    private String flag = "home";// 判断是从哪个页面进入的购物车

    private JiupingApp app;

    /**
     * One worker thread, so quantity updates reach the server one at a time in the order the
     * adapter reported them.
     */
    private ExecutorService eService = Executors.newFixedThreadPool(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_car_3_3);
        instance = this;
        logininfo = new Logininfo(this);
        app = (JiupingApp) getApplication();
        initView();
    }

    public static ShoppingCarActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra is read here rather than in onCreate, so a flag on the intent is applied again
        // on every resume.
        if (getIntent().hasExtra("flag")) {
            flag = getIntent().getStringExtra("flag");
        }
        // titleManager also assigns btn_del, which the handler and onClick use, so it must run
        // before any load result arrives.
        titleManager();
        // A reload only happens when the app-wide refresh flag is set; handler cases 0 and 1 clear
        // it after each completed load.
        if (app.isGouwuFresh()) getData();
        // Puts the list back at the top after each resume.
        eListView.scrollTo(0, 0);
    }

    private void titleManager() {
        Button btn_back = (Button) findViewById(R.id.btn_back);
        // Any flag value other than "home" shows a back button that simply finishes this activity.
        if (flag.equals("home")) {
            btn_back.setVisibility(View.INVISIBLE);
        } else {
            btn_back.setVisibility(View.VISIBLE);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        btn_del = (Button) findViewById(R.id.btn_delete);
        TextView textview_title = (TextView) findViewById(R.id.textview_title);
        textview_title.setText("购物车");
    }

    private void initView() {
        layout_jiesuan = (LinearLayout) findViewById(R.id.layout_shop_car_jiesuan);
        layout_btn_jiesuan = (LinearLayout) findViewById(R.id.layout_shop_car_btn_jiesuan);
        tView_priceAll = (TextView) findViewById(R.id.textview_shop_car_price_totle);
        tView_numberAll = (TextView) findViewById(R.id.textview_shop_car_product_num);
        eListView = (ExpandableListView) findViewById(R.id.expandableListView_shoppingCar);
        eListView.setHeaderDividersEnabled(false);
        eListView.setFooterDividersEnabled(false);
        initNullDataView();
        layout_btn_jiesuan.setOnClickListener(this);
        // The adapter gets this activity twice, as the total listener and as the quantity
        // listener, plus the shared list.
        adapter = new MyAdapter(this, list, this, this);
    }

    /**
     * Rounds half-up to two decimals through BigDecimal, for example 3.14159 gives 3.14; the
     * BigDecimal is built from the double's exact binary value.
     */
    private double get2_end(double i) {
        BigDecimal bd = new BigDecimal(i);
        BigDecimal bd2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd2.doubleValue();
    }

    public void getData() {
        // With no network only a toast is shown, the progress dialog never opens and the list
        // keeps its current contents.
        if (Tools.IsNetWork(getApplicationContext()) == 0) {
            Tools.setToast(ShoppingCarActivity.this, getString(R.string.net_fail));
        } else {
            Tools.setDialog(ShoppingCarActivity.this);
            new Thread() {
                @Override
                public void run() {
                    JSONObject object_ = new JSONObject();
                    try {
                        object_.put("mid", logininfo.getMid());
                        object_.put("cart_type", "common");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String method = "wine.trade.cart.get";
                    String jsonstr = NetParameters.getMorder(method, object_.toString());
                    // A null or empty reply sends message 7, which matches no case in the switch,
                    // so the handler only dismisses the progress dialog.
                    if (jsonstr != null && !jsonstr.equals("")) {
                        try {
                            JSONObject object = new JSONObject(jsonstr);
                            // The cart counts as empty when "data" is the text "null" or empty, or
                            // when status is "0"; any of these shows the empty view.
                            if ((object.has("data") && object.getString("data") == null) || (object.has("data") && object.getString("data").equals("null")) || (object.has("data") && object.getString("data").equals("")) || (object.has("status") && object.getString("status").equals("0"))) {
                                handler.sendEmptyMessage(0);
                            } else {
                                // The groups are collected here and copied into the list on the
                                // UI thread, because this same list object was passed to the
                                // adapter in initView.
                                final List<ShoppingCarAddressGroup> loaded = new ArrayList<ShoppingCarAddressGroup>();
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    ShoppingCarAddressGroup group = new ShoppingCarAddressGroup();
                                    JSONObject object2 = array.getJSONObject(i);
                                    // When a group has no address, or the literal text "null",
                                    // fixed address values are filled in instead of parsing an
                                    // address object.
                                    if (TextUtils.isEmpty(object2.getString("address")) || object2.getString("address").equals("null")) {
                                        group.setPosition("示例市示例区示例大街");
                                        group.setProvince("示例市");
                                        group.setDistrict("示例区");
                                        group.setAddress("示例大厦A座1层");
                                        group.setCity("示例市");
                                    } else {
                                        JSONObject object_address = object2.getJSONObject("address");
                                        group.setPosition(object_address.getString("position"));
                                        group.setProvince(object_address.getString("province"));
                                        group.setDistrict(object_address.getString("district"));
                                        group.setAddress(object_address.getString("address"));
                                        group.setCity(object_address.getString("city"));
                                    }

                                    group.setTag(object2.getString("tag"));

                                    // Goods of every shop in the group are flattened into one
                                    // child list, one child per goods entry, in the order
                                    // received.
                                    JSONArray array_wine = object2.getJSONArray("shop");
                                    List<ShoppingCarAddressChild> list_child = new ArrayList<ShoppingCarAddressChild>();
                                    for (int j = 0; j < array_wine.length(); j++) {
                                        JSONObject object3 = array_wine.getJSONObject(j);
                                        JSONObject object_info = object3.getJSONObject("shopinfo");
                                        JSONArray array2 = object3.getJSONArray("goods_list");
                                        for (int k = 0; k < array2.length(); k++) {
                                            JSONObject object4 = array2.getJSONObject(k);
                                            ShoppingCarAddressChild child = new ShoppingCarAddressChild();
                                            child.setCart_item_id(object4.getString("cart_item_id"));
                                            child.setGoods_name(object4.getString("goods_name"));
                                            child.setGoods_sn(object4.getString("goods_sn"));
                                            child.setWine_caname_id(object4.getString("wine_caname_id"));
                                            child.setGoods_id(object4.getString("goods_id"));
                                            child.setPic(object4.getString("pic"));
                                            child.setPrice(object4.getString("price"));
                                            child.setQuantity(object4.getString("quantity"));
                                            child.setShop_id(object4.getString("shop_id"));
                                            // Only the first goods entry of each shop gets type
                                            // "1" with the shop's delivery and delivery_up values;
                                            // later entries get type "2" and just the shop name.
                                            if (k == 0) {
                                                child.setType("1");
                                                child.setName(object_info.getString("name"));
                                                child.setDelivery(object_info.getString("delivery"));
                                                child.setDelivery_up(object_info.getString("delivery_up"));
                                            } else {
                                                child.setType("2");
                                                child.setName(object_info.getString("name"));
                                            }
                                            child.setChecked(false);
                                            list_child.add(child);
                                            // Group and child are registered as observers of each
                                            // other, so a check change on either side can reach
                                            // the other.
                                            group.addObserver(child);
                                            child.addObserver(group);
                                        }
                                    }

                                    group.setChildList(list_child);
                                    loaded.add(group);
                                }
                                // The copy is posted before message 1 is sent, and the handler
                                // runs both in order, so the list is already filled when case 1
                                // expands groups and reads list.get(0).
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        list.clear();
                                        list.addAll(loaded);
                                    }
                                });
                                handler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            // Any missing key or wrong type anywhere in the reply drops the whole
                            // load and shows the empty view.
                            handler.sendEmptyMessage(0);
                            e.printStackTrace();
                        }
                    } else {
                        handler.sendEmptyMessage(7);
                    }
                }
            }.start();
        }
    }

    /**
     * Stays null; case 0 sets it as the adapter to detach the real adapter while the header view
     * is changed.
     */
    ExpandableListAdapter adapter2 = null;

    private void initNullDataView() {
        // Inflated with the list as parent but not attached, because it is added and removed later
        // as a list header.
        view_no_data = LayoutInflater.from(this).inflate(R.layout.shop_car_no_data, eListView, false);
        view_no_data.findViewById(R.id.layout_shop_car_btn_nodata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShoppingCarActivity.this, ShangouView.class);
                // Opens ShangouView with tag 1 when the empty-cart button is pressed.
                intent.putExtra("tag", 1);
                startActivity(intent);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, including codes with no case here, first closes the progress dialog
            // that getData opened.
            Tools.dismissProgressDialog();
            switch (msg.what) {
                case 0://购物车列表无数据
                    if (list != null) list.clear();
                    // The header is added only while no adapter is set, and it is removed first so
                    // repeated empty loads never stack two copies.
                    eListView.setAdapter(adapter2);
                    eListView.removeHeaderView(view_no_data);
                    eListView.addHeaderView(view_no_data);
                    eListView.setAdapter(adapter);
                    layout_jiesuan.setVisibility(View.GONE);
                    app.setGouwuFresh(false);
                    btn_del.setVisibility(View.INVISIBLE);
                    break;
                case 1://购物车可删除列表
                    // Removing the empty-cart header before setting the adapter makes sure a cart
                    // that was empty and then filled shows only the goods.
                    eListView.removeHeaderView(view_no_data);
                    eListView.setAdapter(adapter);
                    for (int i = 0; i < list.size(); i++) {
                        eListView.expandGroup(i);
                    }
                    // Returning true consumes group clicks, so groups stay expanded as set just
                    // above.
                    eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                    layout_jiesuan.setVisibility(View.VISIBLE);
                    // The delete button is wired only once a non-empty cart has loaded, so onClick
                    // is never reached for it before that.
                    btn_del.setOnClickListener(ShoppingCarActivity.this);
                    app.setGouwuFresh(false);
                    btn_del.setVisibility(View.VISIBLE);
                    list.get(0).changeChecked();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    Tools.setToast(ShoppingCarActivity.this, "删除失败！");
                    break;
                case 3://删除成功，更新数据
                    Tools.setToast(ShoppingCarActivity.this, "删除成功！");
                    // The list is emptied at once and refilled by the reload; getData only shows a
                    // toast when the network is gone.
                    list.clear();
                    getData();
                    int removeNum = msg.arg1;
                    // The stored cart count drops by the quantity removed, for example "5" minus 3
                    // removed gives "2"; the count string must parse as an integer.
                    int carNum = Integer.parseInt(logininfo.getCartnum()) - removeNum;
                    logininfo.setCartnum(String.valueOf(carNum));
                    // Other screens listening for this action re-read the cart count.
                    Intent intent = new Intent("com.eswine.CART_NUM_REFRESH");
                    sendBroadcast(intent);
                    // Clears the running total that removeData sums on its background thread and
                    // hands over in arg1.
                    remove = 0;
                    break;

                case 5://更改购物车数量
                    // The stored count is rebuilt from every child's quantity instead of adjusted,
                    // for example quantities 2 and 3 give "5".
                    int num_all = 0;
                    for (int i = 0; i < list.size(); i++) {
                        List<ShoppingCarAddressChild> list_child = list.get(i).getChildList();
                        for (int j = 0; j < list_child.size(); j++) {
                            num_all += Integer.parseInt(list_child.get(j).getQuantity());
                        }
                    }
                    logininfo.setCartnum(String.valueOf(num_all));
                    Intent intent2 = new Intent("com.eswine.CART_NUM_REFRESH");
                    sendBroadcast(intent2);
                    break;
            }
        }
    };

    /**
     * Runs on its own thread; the list passed in is the adapter's group list, read here while the
     * UI thread may still change its check states.
     */
    private void removeData(final List<ShoppingCarAddressGroup> list) {
        new Thread() {
            @Override
            public void run() {
                JSONArray jArray = new JSONArray();// cart_item_id
                remove = 0;
                // only the first checked group is removed
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked()) {
                        List<ShoppingCarAddressChild> list_child = list.get(i).getChildList();
                        for (int j = 0; j < list_child.size(); j++) {
                            if (list_child.get(j).isChecked()) {
                                jArray.put(list_child.get(j).getCart_item_id());
                                // Quantities, not item counts, are summed, so one line of 3
                                // bottles adds 3 to the count removed from the stored cart count.
                                remove += Integer.parseInt(list_child.get(j).getQuantity());
                            }
                        }
                        break;
                    }
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mid", logininfo.getMid());
                    // putOpt sends the ids as a JSON array; it can be empty if the group is
                    // checked but none of its children are.
                    jsonObject.putOpt("cart_item_id", jArray);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String method = "wine.trade.cart.remove";
                String jsonstr = NetParameters.getMorder(method, jsonObject.toString());
                // An empty reply, a status other than "1", or unparsable JSON all end as message
                // 2, the delete-failed toast.
                if (TextUtils.isEmpty(jsonstr)) {
                    handler.sendEmptyMessage(2);
                } else {
                    try {
                        JSONObject object = new JSONObject(jsonstr);
                        if (object.getString("status").equals("1")) {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = remove;
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Written by removeData's thread and reset by case 3 on the UI thread.
     */
    int remove = 0;

    private void showWarningDialog(final List<ShoppingCarAddressGroup> list) {
        builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定删除购物车商品么？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only from the positive button; the negative button just closes
                // the dialog.
                removeData(list);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * True as soon as any group is checked; children are not inspected here.
     */
    private boolean selectPro() {
        boolean select = false;
        for (int i = 0; i < adapter.getGroupList().size(); i++) {
            if (adapter.getGroupList().get(i).isChecked()) {
                select = true;
                break;
            }
        }
        return select;
    }

    /**
     * Runs on the eService thread; the server answer is reported to the UI thread only through
     * handler messages.
     */
    private void updateNumbers(String number, ShoppingCarAddressChild child) {
        JSONObject object = new JSONObject();
        try {
            object.put("mid", logininfo.getMid());
            object.put("quantity", number);
            object.put("cart_item_id", child.getCart_item_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "wine.trade.cart.update";
        String jsonstr = NetParameters.getMorder(method, object.toString());
        if (TextUtils.isEmpty(jsonstr)) {
            handler.sendEmptyMessage(7);
        } else {
            try {
                JSONObject object2 = new JSONObject(jsonstr);
                // Success sends message 5, which recomputes the cart count from the local list, so
                // the adapter must already hold the new quantity.
                if (object2.has("status") && object2.getString("status").equals("1")) {
                    Message msg = handler.obtainMessage();
                    msg.what = 5;
                    handler.sendMessage(msg);
                } else {
                    // Failures send message 7, which only closes the progress dialog, so the local
                    // quantity keeps the new value.
                    handler.sendEmptyMessage(7);
                }
            } catch (JSONException e) {
                handler.sendEmptyMessage(7);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: network first, then whether anything is checked, and only then the
        // confirmation dialog.
        if (v == btn_del) {
            if (Tools.IsNetWork(getApplicationContext()) == 0) {
                Tools.setToast(ShoppingCarActivity.this, getString(R.string.net_fail));
            } else if (selectPro()) {
                showWarningDialog(adapter.getGroupList());
            } else {
                Tools.setToast(ShoppingCarActivity.this, "请选择您要删除的商品");
            }
        } else if (v == layout_btn_jiesuan) {
            if (selectPro()) {
                Intent intent = new Intent(this, ShoppingWriteOrderView.class);
                // Only the first checked group goes to the order screen, together with the total
                // text currently shown, which changeState wrote.
                for (int i = 0; i < adapter.getGroupList().size(); i++) {
                    if (adapter.getGroupList().get(i).isChecked()) {
                        // The group is passed as a Serializable extra, so the order screen
                        // receives a serialized copy and not the live list entry.
                        intent.putExtra("group", (Serializable) adapter.getGroupList().get(i));
                        intent.putExtra("money", tView_priceAll.getText().toString().trim());
                        break;
                    }
                }
                startActivity(intent);
                // Records an analytics event only when the order screen is actually started.
                MobclickAgent.onEvent(this, "CAR_JIE_SUAN");
            } else {
                Tools.setToast(ShoppingCarActivity.this, "请选择您要购买的商品");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from "home" is consumed and forwarded to HomeView; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && flag.equals("home")) {
            // Assumes a HomeView instance exists whenever this cart was opened from home.
            HomeView.getInstance().onKeyDown(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets flag so a later resume of a new instance starts from the home behaviour until its
        // intent says otherwise.
        flag = "home";
        // Shutdown takes no new tasks, but quantity updates already submitted still run to the
        // end.
        eService.shutdown();
        // Only the current instance clears the static field, so an older activity being destroyed
        // cannot wipe a newer one.
        if (instance == this) instance = null;
    }

    @SuppressWarnings("unused")
    private int emas(int num) {
        int i = 3;
        if (num <= 0 || num >= 10) {
            if (num >= 10 && num < 100) {
                i = 4;
            } else if (num >= 100 && num < 1000) {
                i = 5;
            }
        }
        return i;
    }

    @Override
    public void changeState(boolean selectAll, double priceTotle, int num) {
        // Counts above 999 are capped in the display, for example 1200 shows "(999+)" while 42
        // shows "(42)".
        if (num > 999) {
            tView_numberAll.setText("(999+)");
        } else {
            tView_numberAll.setText("(" + num + ")");
        }
        // Always shows two decimals, for example 12.5 is shown as 12.50; the checkout button later
        // reads this same text back.
        tView_priceAll.setText(String.valueOf(String.format("%.2f", priceTotle)));
    }

    @Override
    public void changeNumber(final String number, final ShoppingCarAddressChild child) {
        // Queued instead of run at once, because updateNumbers makes a blocking network call that
        // must stay off the UI thread.
        eService.submit(new Runnable() {
            @Override
            public void run() {
                updateNumbers(number, child);
            }
        });
    }
}
