/*
 * Shows the member's cart as one flat list of shop header rows (type "1") and goods rows (type
 * "2"). The user can select rows, see the selected units and price, delete rows, or pass the
 * selected rows on to ShoppingWriteOrderView. getData and removeData call the remote methods on
 * worker threads and report back through handler. handler rebuilds the ShopCarAdapter and resets
 * the static ShopCarAdapter.numberAll and priceAll totals, which the select-all box, changeState
 * and onClick also read and write. Loading runs in onResume only while the app's gouwuFresh flag
 * is set, and modle switches between the totals view (1) and the delete view (2).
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.ShopCarAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ShopCarBean;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarView extends Activity implements View.OnClickListener,XListView.IXListViewListener, ShopCarAdapter.ChangeTotleListener {
	private CheckBox checkBox;
	private TextView tView_priceAll;
	private TextView tView_numberAll;
	private XListView xListView;
	/**
	 * Rows in display order; this same list object is handed to each new ShopCarAdapter, and its
	 * indexes are the keys of adapter.isSelectedMap.
	 */
	private List<ShopCarBean> list = new ArrayList<ShopCarBean>();
	private AlertDialog.Builder builder;
	private LinearLayout layout_moneyAll;
	private LinearLayout layout_jiesuan;
	private LinearLayout layout_btn_jiesuan;
	private ShopCarAdapter adapter;
	private View view_no_data;	
	private Button btn_del;
	/**
	 * 1 shows the totals and the layout_btn_jiesuan button; 2 hides them while btn_delete acts on
	 * the selected rows (see the btn_delete branch of onClick).
	 */
	private int modle = 1;
	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * screen.
	 */
	private static   ShoppingCarView  instance ;
	private Logininfo logininfo;
	private JiupingApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car);
		instance = this;
		logininfo = new Logininfo(this);
		app = (JiupingApp) getApplication();
		titleManager();
		initView();
		// initEvent reads checkBox, so it must run after initView has looked it up.
		initEvent();
	}
	
	/**
	 * Returns null until some ShoppingCarView has run onCreate.
	 */
	public static ShoppingCarView getInstance(){
		return  instance ;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs here rather than in onCreate, and only while the app flag is set. Handler
		// cases 0 and 1 clear the flag, and ShoppingOrderCommitSuccessView sets it before leaving,
		// so the cart reloads after an order.
		if(app.isGouwuFresh()){
			getData();
		}
	}
	private void titleManager(){
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_del = (Button)findViewById(R.id.btn_delete);
		TextView textView = (TextView) findViewById(R.id.textview_title);
		textView.setText("购物车");
	}
	/**
	 * 获取购物车数据
	 */
	public void getData(){
		// A result of 0 from Tools.IsNetWork is treated as offline: only a toast is shown, with no
		// request and no progress dialog.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		}else {
			// The dialog shown here is closed by whichever handler message the worker thread
			// sends.
			Tools.setDialog(this);
			new Thread(){
				public void run() {
					// The request is a one-field JSON object holding the member id.
					String data = "{\"mid\":\"" +logininfo.getMid() + "\"}";
					String method = "wine.trade.cart.get";
					String jsonstr = NetParameters.getMorder(method, data);
					if (jsonstr != null && !jsonstr.equals("")) {
						try {
							JSONObject response = new JSONObject(jsonstr);
							
							// An empty or "null" data field, or status "0", is shown as an empty
							// cart through message 0.
							if ((response.has("data") && response.getString("data") == null) || (response.has("data") && response.getString("data").equals("null"))|| (response.has("data") && response.getString("data").equals("")) || (response.has("status") && response.getString("status").equals("0"))) {
								handler.sendEmptyMessage(0);
							}else {
								// Each shop adds one header row, then one goods row per goods_list
								// entry. Every goods row also carries its shop's name and delivery
								// fields. The order of this list defines the isSelectedMap
								// positions. The rows are collected here and swapped into the shown list on
								// the main thread.
								final List<ShopCarBean> loaded = new ArrayList<ShopCarBean>();
								com.melriNor.been.ShopCarBean shop_One;
								// data.shop maps each shop key to an object holding shopinfo and
								// goods_list; a missing field throws JSONException, and the whole
								// load then goes to message 0.
								JSONObject data_object = response.getJSONObject("data"); 
								//店铺信息
								JSONObject shop_object = data_object.getJSONObject("shop");
								//取得Iterator对象
								Iterator<?> iter = shop_object.keys(); 
								//结果集循环输出
						        while(iter.hasNext()){
						            String key = (String)iter.next();  
						            JSONObject object = shop_object.getJSONObject(key);
						            JSONObject object_shop = object.getJSONObject("shopinfo");
						            shop_One = new com.melriNor.been.ShopCarBean();
						            shop_One.setName(object_shop.getString("name"));
						            shop_One.setDelivery(object_shop.getString("delivery"));
						            shop_One.setDelivery_up(object_shop.getString("delivery_up"));
						            	shop_One.setType("1");
						            loaded.add(shop_One);
						            //商品信息
						            JSONArray ar = object.getJSONArray("goods_list");
						            for (int i = 0; i < ar.length(); i++) {
						            	JSONObject obj = ar.getJSONObject(i);
						            	shop_One = new com.melriNor.been.ShopCarBean();
						            	shop_One.setName(object_shop.getString("name"));
							            shop_One.setDelivery(object_shop.getString("delivery"));
						            	shop_One.setDelivery_up(object_shop.getString("delivery_up"));
						            	shop_One.setCart_item_id(obj.getString("cart_item_id"));
						            	shop_One.setCart_id(obj.getString("cart_id"));
						            	shop_One.setGoods_name(obj.getString("goods_name"));
						            	shop_One.setGoods_sn(obj.getString("goods_sn"));
						            	shop_One.setGoods_id(obj.getString("goods_id"));
						            	shop_One.setWine_caname_id(obj.getString("wine_caname_id"));
						            	shop_One.setPic(obj.getString("pic"));
						            	shop_One.setShop_id(obj.getString("shop_id"));
						            	shop_One.setPrice(obj.getString("price"));
						            	shop_One.setQuantity(obj.getString("quantity"));
						            	shop_One.setAddtime(obj.getString("addtime"));
						            	shop_One.setType("2");
						            	loaded.add(shop_One);
									}
						        }
						        // This post is queued before message 1 on the same main-thread
						        // queue, so the list has already been replaced when case 1 builds
						        // the adapter.
						        handler.post(new Runnable() {
						        	public void run() {
						        		list.clear();
						        		list.addAll(loaded);
						        	}
						        });
						        handler.sendEmptyMessage(1);
							}
							
						} catch (JSONException e) {
							// A parse failure is shown the same way as an empty cart.
							handler.sendEmptyMessage(0);
							e.printStackTrace();
						}
					} else {
						// The handler has no case 4, so this message only dismisses the progress
						// dialog.
						handler.sendEmptyMessage(4);
					}
				};
			}.start();
		}
	}
	/**
	 * 删除购物车商品列表
	 */
	private void removeData(final List<ShopCarBean> list){
		// Sends the goods_id of every row in the given list to wine.trade.cart.remove. Status "1"
		// leads to message 3 with the row count in arg1; any other status, an empty reply or bad
		// JSON leads to message 2. When offline, only a toast is shown.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
		}else {
			new Thread(){
				public void run() {
					
					JSONArray jArray = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						jArray.put(list.get(i).getGoods_id());
					}
					JSONObject jsonObject = new JSONObject();
			             try {
			            	 // A JSONException here is only logged, and the request is still sent
			            	 // with whatever fields were put.
			            	 jsonObject.put("mid", logininfo.getMid());
			                 jsonObject.putOpt("goods_ids", jArray);
			             } catch (JSONException e) {
			                 e.printStackTrace();
			             }
			
					String method = "wine.trade.cart.remove";
					String jsonstr = NetParameters.getMorder(method, jsonObject.toString());
					if (TextUtils.isEmpty(jsonstr)) {
						handler.sendEmptyMessage(2);
					}else {
						try {
							JSONObject jsonObject2 = new JSONObject(jsonstr);
							if (jsonObject2.getString("status").equals("1")) {
								Message msg = handler.obtainMessage();
								// arg1 counts removed rows, not units: deleting two rows of
								// quantity 3 and 1 lowers the stored cart number by 2.
								msg.arg1 = list.size();
								msg.what = 3;
								handler.sendMessage(msg);
							}else {
								handler.sendEmptyMessage(2);
							}
							
						} catch (JSONException e) {
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}
	/**
	 * 初始化事件
	 */
	private void initEvent(){
		// Returning true for every event stops the CheckBox's own toggling, so this listener alone
		// flips it, on ACTION_UP.
		checkBox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						// Clearing marks every position, header rows included, as unselected and
						// zeroes the shared totals.
						for (int i = 0; i < list.size(); i++) {
							adapter.isSelectedMap.put(i, false);
						}
						ShopCarAdapter.numberAll = 0;
						ShopCarAdapter.priceAll = 0.0;
						tView_numberAll.setText("0");
						tView_priceAll.setText("0");
					}else {
						checkBox.setChecked(true);
						int number = 0;
						double totleMoney = 0;
						for (int i = 0; i < list.size(); i++) {
							// Every position is marked, but only goods rows (type "2") add to the
							// units and price; e.g. rows of 2 × 10.00 and 1 × 5.50 give 3 units
							// and 25.5.
							adapter.isSelectedMap.put(i, true);
							if (list.get(i).getType().equals("2")) {
								number  += Integer.parseInt(list.get(i).getQuantity());
								// Each line is rounded to two decimals before it is added, e.g. 2
								// × 10.333 = 20.666 becomes 20.67. The running double sum is
								// rounded again when it is shown.
								totleMoney  += get2_end((Integer.parseInt(list.get(i).getQuantity()) * Double.parseDouble(list.get(i).getPrice())));
							}
						}
						ShopCarAdapter.numberAll = number;
						ShopCarAdapter.priceAll = totleMoney;
						// Counts above 99 are shown as "99+", the same rule used in onClick and
						// changeState.
						if(number > 99){
							tView_numberAll.setText(String.valueOf("99+"));
						}else{
							tView_numberAll.setText(String.valueOf(number));
						}					
						
						tView_priceAll.setText(String.valueOf(get2_end(totleMoney)));
					}
					// Redraws the rows so each row's check state follows isSelectedMap.
					adapter.notifyDataSetChanged();
					break;
					
				}
				return true;
			}
		});
	}
	
	/**
	 * Rounds half up to two decimals through BigDecimal; e.g. 7.125 gives 7.13 and 3.14159 gives
	 * 3.14.
	 */
	private double get2_end(double i){
		BigDecimal   b   =   new  BigDecimal(i); 
		 
		// 保留2位，格式为ROUND_HALF_UP 
		double   f   =   b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue(); 
		 
		return f ;
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		layout_moneyAll = (LinearLayout) findViewById(R.id.layout_shop_car_moneyAll);
		layout_jiesuan = (LinearLayout) findViewById(R.id.layout_shop_car_jiesuan);
		layout_btn_jiesuan = (LinearLayout) findViewById(R.id.layout_shop_car_btn_jiesuan);
		checkBox = (CheckBox) findViewById(R.id.checkbox_shop_car_all);
		tView_priceAll = (TextView) findViewById(R.id.textview_shop_car_price_totle);
		tView_numberAll = (TextView) findViewById(R.id.textview_shop_car_product_num);
		xListView = (XListView) findViewById(R.id.listview_shop_car_list);
		// Pull-to-refresh and load-more are both turned off; onRefresh and onLoadMore have no
		// body.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setFooterDividersEnabled(false);
		initNullDataView();
		layout_btn_jiesuan.setOnClickListener(this);
		
	}
	/**
	 * 无数据View
	 */
	private void initNullDataView(){
		// Inflated against xListView without attaching, so it gets list layout params; only
		// handler case 0 adds it as a header.
		view_no_data = LayoutInflater.from(this).inflate(R.layout.shop_car_no_data, xListView, false);
		view_no_data.findViewById(R.id.layout_shop_car_btn_nodata).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ShangouView with tag 1, the same extra that ShoppingOrderCommitSuccessView
				// sends.
				Intent intent = new Intent(ShoppingCarView.this, ShangouView.class);
				intent.putExtra("tag", 1);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * xlistVeiw下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * xlistView加载更多事件
	 */
	@Override
	public void onLoadMore() {		
	}
	
	/**
	 * 显示警告框
	 */
	private void showWarningDialog(final List<ShopCarBean> delList){
		builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定删除购物车商品么？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeData(delList);
			}
		});
		//取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Keeps the delete view open after a cancel, with the selection unchanged.
				modle = 2;
			}
		});
		builder.create().show();
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Clicks from btn_back, layout_btn_jiesuan and btn_delete arrive here; btn_delete is only
		// registered by handler case 1.
		if (v.getId() == R.id.btn_back) {
			finish();
		}else if(v.getId() == R.id.layout_shop_car_btn_jiesuan){
			// Checkout needs at least one selected unit. Only selected goods rows are passed on,
			// as a Serializable ArrayList, so ShopCarBean must be Serializable. The rows stay
			// selected, with their totals, for a return without an order.
			if (ShopCarAdapter.numberAll != 0) {
				Intent intent = new Intent(ShoppingCarView.this,ShoppingWriteOrderView.class);
				List<ShopCarBean> selectList = new ArrayList<ShopCarBean>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType().equals("2") && adapter.isSelectedMap.get(i)) {
						selectList.add(list.get(i));
					}
				}
				intent.putExtra("selectList", (Serializable)selectList);
				startActivity(intent);
			}else {
				Tools.setToast(this, "请勾选您要购买的商品");
			}
			
			
		}else if (v.getId() == R.id.btn_delete) {
			// The first press enters modle 2 and hides the totals and layout_btn_jiesuan. In modle
			// 2, a press deletes the selected goods rows after confirmation, or, with nothing
			// selected, returns to modle 1 and redraws the totals.
			if (modle == 1) {
				modle = 2;
				layout_moneyAll.setVisibility(View.GONE);
				layout_btn_jiesuan.setVisibility(View.GONE);		
			}else {
				if (ShopCarAdapter.numberAll >= 1) {
					List<ShopCarBean> list_del = new ArrayList<ShopCarBean>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getType().equals("2") && adapter.isSelectedMap.get(i)) {
							list_del.add(list.get(i));
						}
					}
					
					showWarningDialog(list_del);
				}else {
					modle = 1;
					layout_moneyAll.setVisibility(View.VISIBLE);
					layout_btn_jiesuan.setVisibility(View.VISIBLE);
					tView_priceAll.setText(String.valueOf(get2_end(ShopCarAdapter.priceAll)));
					if(ShopCarAdapter.numberAll > 99){
						tView_numberAll.setText("99+");
					}else{
						tView_numberAll.setText(String.valueOf(ShopCarAdapter.numberAll));
					}
				}
			}
		}
	}
	
	/**
	 * 修改数据时候刷新UI
	 */
	@Override
	public void changeState(boolean selectAll, double priceTotle, int num) {
		// Called by ShopCarAdapter with the new select-all state, total price and unit count; the
		// price is rounded to two decimals before it is shown.
		checkBox.setChecked(selectAll);
		tView_priceAll.setText(String.valueOf(get2_end(priceTotle)));
		if(num > 99){
			tView_numberAll.setText("99+");
		}else{
			tView_numberAll.setText(String.valueOf(num));
		}
	}
	/**
	 * Runs on the main thread. 0 is an empty cart, 1 is loaded data, 2 is a failed delete, 3 is a
	 * successful delete, 4 is a failed load. Every message first dismisses the progress dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			 Tools.dismissProgressDialog();
			switch (msg.what) {
			case 0:
				if (list != null) {
					list.clear();
				}			
				// An adapter over the emptied list plus the no-data header replaces the rows.
				// Removing the header first keeps repeated empty loads from adding it twice.
				adapter = new ShopCarAdapter(list, ShoppingCarView.this, ShoppingCarView.this);
				xListView.setAdapter(adapter);
				xListView.removeHeaderView(view_no_data);
				xListView.addHeaderView(view_no_data);
				// The totals bar and delete button are hidden while the cart is empty.
				layout_jiesuan.setVisibility(View.GONE);
				app.setGouwuFresh(false);
				btn_del.setVisibility(View.INVISIBLE);
				break;
			case 1:
				// A new adapter selects nothing, so the static totals start again from zero.
				ShopCarAdapter.numberAll = 0;
				ShopCarAdapter.priceAll = 0.0;
				adapter = new ShopCarAdapter(list, ShoppingCarView.this, ShoppingCarView.this);
				xListView.setAdapter(adapter);
				xListView.removeHeaderView(view_no_data);
				adapter.notifyDataSetChanged();
				layout_jiesuan.setVisibility(View.VISIBLE);
				// The delete button gets its listener only here, so it responds only after a load
				// that returned goods.
				btn_del.setOnClickListener(ShoppingCarView.this);
				app.setGouwuFresh(false);
				btn_del.setVisibility(View.VISIBLE);
				break;
			case 2:
				Tools.setToast(ShoppingCarView.this, "删除失败！");
				modle = 2;
				break;
			case 3:
				Tools.setToast(ShoppingCarView.this, "删除成功！");
				modle = 2;
				// The list is cleared and reloaded from the server instead of being edited in
				// place, and the new getData shows its own progress dialog.
				list.clear();
				getData();
				ShopCarAdapter.numberAll = 0;
				ShopCarAdapter.priceAll = 0.0;
				int removeNum = msg.arg1;
				// The stored cart number drops by the removed row count (e.g. 5 − 2 = 3), and then
				// the cart-number refresh broadcast is sent.
				int carNum = Integer.parseInt(logininfo.getCartnum()) - removeNum;
				logininfo.setCartnum(String.valueOf(carNum));
				Intent intent = new Intent("com.eswine.CART_NUM_REFRESH");
				sendBroadcast(intent);
				break;
			default:
				break;
			}
			
		};
	};
}
