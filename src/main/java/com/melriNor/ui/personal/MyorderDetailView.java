/*
 * Shows one order's header fields, goods list and operation log. Two worker threads request
 * wine.trade.sold.get and wine.trade.oplog.get at the same time, and both post to one handler. The
 * handler fills the views and uses the status text to decide whether the cancel button and the
 * review area appear. tag_dialog keeps the loading dialog up until both replies have arrived.
 * Tapping a goods row opens the product screen, and the cancel and review controls open the other
 * two order screens. The review screen's result code 1 marks the order as reviewed.
 */
package com.melriNor.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.MyOrderdetailAdapter;
import com.melriNor.adapter.MyOrderdetail_logAdapter;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.melriNor.util.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 订单详情
 */
public class MyorderDetailView extends BaseActivity implements
		View.OnClickListener {

	private ListView mlistview,mlistview2;
	/**
	 * maplist_goods is filled only when the detail reply arrives. The item-click handler reads it
	 * by row position, so rows exist only after that point.
	 */
	private List<HashMap<String, String>> maplist_goods,maplist_log;
	private MyOrderdetailAdapter adapter;
	private MyOrderdetail_logAdapter adapter2;
	private Logininfo logininfo;
	private ImageView back,shopcmt;
	private TextView cancel;
	private View kefutellView ,shopcmtView;
	private TextView order_num, order_state, order_time, order_price,
			order_type, user_name, user_phone, user_address;
	private String memo,order_id ;
	/**
	 * The parsed order detail. It is passed whole as the shop_info extra, and the review screen
	 * reads shop_name, shop_id and order_id from it.
	 */
	private HashMap<String, Object> map;
	private String TAGNAME = "MyorderDetailView";
	/**
	 * Starts true and is flipped by each successful reply, so the dialog is dismissed on the
	 * second reply. Any failure sets it true and dismisses at once.
	 */
	private boolean tag_dialog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_detail);
		initview();
		// The dialog is shown before both requests start; the handler decides when to dismiss it.
		Tools.setDialog(this); // 数据正在加载
		initThread(1);// 详情
		initThread(2);// 日志
	}

	private void initview() {
		order_id =   getIntent().getStringExtra("order_id");
		logininfo = new Logininfo(getApplicationContext());
		kefutellView = findViewById(R.id.myorderdetail_kefu);
		shopcmtView  = findViewById(R.id.myorderdetail_shopcmtV);
		back = (ImageView) findViewById(R.id.myorderdetail_back);
		shopcmt = (ImageView) findViewById(R.id.myorderdetail_shopcmt);
		cancel = (TextView) findViewById(R.id.myorderdetail_cancel);
		order_num =  (TextView) findViewById(R.id.myorderdetail_num);
		order_state = (TextView) findViewById(R.id.myorderdetail_state);
		order_time = (TextView) findViewById(R.id.myorderdetail_time);
		order_price = (TextView) findViewById(R.id.myorderdetail_price);
		order_type = (TextView) findViewById(R.id.myorderdetail_sendway);
		user_name = (TextView) findViewById(R.id.myorderdetail_name);
		user_phone = (TextView) findViewById(R.id.myorderdetail_phone);
		user_address = (TextView) findViewById(R.id.myorderdetail_address);
		mlistview = (ListView) findViewById(R.id.myorderdetail_goodslist);
		mlistview.setHeaderDividersEnabled(false);
		mlistview.setFooterDividersEnabled(false);
		mlistview2 = (ListView) findViewById(R.id.myorderdetail_loglist);
		mlistview2.setHeaderDividersEnabled(false);
		mlistview2.setFooterDividersEnabled(false);
		
		back.setOnClickListener(this);
		shopcmt.setOnClickListener(this);
		cancel.setOnClickListener(this);
		kefutellView.setOnClickListener(this);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int tag = Integer.valueOf(maplist_goods.get(arg2).get("wine_caname_id") );
				Intent it = new Intent();
				it.setClass(getApplicationContext(), WineDetailsView.class);
				// The product screen receives the row's wine_caname_id as a string, with from set
				// to other.
				it.putExtra("id", maplist_goods.get(arg2).get("wine_caname_id"));
				it.putExtra("from", "other");
				startActivity(it);
			}
		});
		
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				tag_dialog = true;
				break;
			case 0:
				tag_dialog = true;
				Tools.setToast(MyorderDetailView.this, getString(R.string.net_fail));
				break;
			case 1:
				// Example: the first reply to arrive flips true to false, so the dialog stays up.
				// The second flips it back to true, and the dialog is dismissed below.
				tag_dialog = tag_dialog ?false:true;
				if (msg.obj != null) {
					map = (HashMap<String, Object>) msg.obj;
					order_num.setText("订单号：" + map.get("order_sn").toString());
					order_state.setText(map.get("status").toString());
					order_price.setText("￥ " + map.get("order_amount").toString());
					order_time.setText(map.get("add_time").toString());
					order_type.setText(map.get("shipping_type").toString());
					user_name.setText(map.get("username").toString());
					user_phone.setText(map.get("mobile").toString());
					
					String str = map.get("status").toString();
					// Only these two status texts offer cancellation. The review area appears only
					// for the completed status and is removed from layout (GONE) for all other
					// statuses.
					if(str.equals("待发货")||str.equals("已下单")){
						cancel.setVisibility(View.VISIBLE);
					}else{
						cancel.setVisibility(View.INVISIBLE);
						if(str.equals("已完成")){
							shopcmtView.setVisibility(View.VISIBLE);
							// is_comment "1" means already reviewed: the button shows the done
							// image and stops taking clicks.
							if(map.get("is_comment").equals("1")){
								shopcmt.setBackgroundResource(R.drawable.btn_shop_writecmt_have);
								shopcmt.setClickable(false);
							}else{
								shopcmt.setBackgroundResource(R.drawable.btn_order_shopcmt);
							}
						}else{
							shopcmtView.setVisibility(View.GONE);
						}
					} 
					user_address.setText(map.get("address").toString());
					maplist_goods = (List<HashMap<String, String>>) map.get("goods");
					// The status text is handed to the adapter together with the goods rows.
					adapter = new MyOrderdetailAdapter(MyorderDetailView.this, maplist_goods,str);
					mlistview.setAdapter(adapter);
					Utility.setListViewHeightBasedOnChildren(mlistview);
				}
				break;
			case 2://log
				tag_dialog = tag_dialog ?false:true;
				if (msg.obj != null) {
					maplist_log = (List<HashMap<String, String>>) msg.obj;
					adapter2 = new MyOrderdetail_logAdapter(MyorderDetailView.this, maplist_log);
					mlistview2.setAdapter(adapter2);
					Utility.setListViewHeightBasedOnChildren2(mlistview2);
				}
				break;
			}
			if(tag_dialog){
				Tools.dismissProgressDialog();
			}
		}
	};

	private void initThread(final int state) {
		new Thread() {
			@Override
			public void run() {
				// The message is taken from the handler first, so every path, including offline,
				// ends with exactly one sendMessage.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				}else{
					switch (state) {
					case 1:
						// Both requests use the same payload of member id and order id and differ
						// only in method name and parser.
						String data = "{\"mid\":\""+logininfo.getMid()+"\",\"order_id\":\""+order_id+"\"}";
						String method = "wine.trade.sold.get";
						String jsonstr = NetParameters.getMorder(method, data);
						if (jsonstr != null) {
							msg.what = 1;
							msg.obj = JsonParseUtil.getMyorderDetails(jsonstr);
						} else {
							msg.what = 0;
						}
						break;
					case 2:
						String data2 = "{\"mid\":\""+logininfo.getMid()+"\",\"order_id\":\""+order_id+"\"}";
						String method2 = "wine.trade.oplog.get";
						String jsonstr2 = NetParameters.getMorder(method2, data2);
						if (jsonstr2 != null) {
							msg.what = 2;
							msg.obj = JsonParseUtil.getMyorderDetailsLog(jsonstr2);
						} else {
							msg.what = 0;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myorderdetail_back) {
			finish();
		} else if (v.getId() == R.id.myorderdetail_cancel) {
			Intent it = new Intent(MyorderDetailView.this,
					MyorderCancelView.class);
			it.putExtra("order_id", order_id );
			startActivity(it);
		} else if (v.getId() == R.id.myorderdetail_kefu) {
			// The positive button closes the dialog with no action. The negative button uses
			// ACTION_DIAL, which opens the dialer with the number filled in rather than placing
			// the call.
			AlertDialog adt = new AlertDialog.Builder(this)
					.setMessage("是否拨打电话")
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton("拨号",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri
											.parse("tel:4000000000"));
									startActivity(intent);
								}
							}).create();
			adt.show();
		}else if(v.getId() == R.id.myorderdetail_shopcmt){
			Intent it = new Intent(MyorderDetailView.this,
					MyorderShopcmtView.class);
			// HashMap is Serializable, so the detail map travels as an extra. The review screen
			// reads it back with getSerializableExtra.
			it.putExtra("shop_info", map);
			startActivityForResult(it,1);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. The review screen sets 1 after a successful submit,
		// which disables the button just as is_comment "1" does.
		if(resultCode==1){
			shopcmt.setBackgroundResource(R.drawable.btn_shop_writecmt_have);
			shopcmt.setClickable(false);
		}
	}
}
