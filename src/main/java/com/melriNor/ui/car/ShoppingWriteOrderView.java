/*
 * Order form for the checked-out cart items: it shows the address group and total passed in the
 * intent, lets the user edit address, name, phone and note, and chooses a payment method. On
 * commit it checks the network and the inputs, then a worker thread builds the order JSON from the
 * checked items and sends it with NetParameters.getMorder. The thread reports back through the
 * handler, with message 2 for failure and 3 for success. On success the name and phone are saved
 * for the next order, the stored cart count is lowered and the success screen is opened.
 */
package com.melriNor.ui.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.ShoppingCarAddressChild;
import com.melriNor.been.ShoppingCarAddressGroup;
import com.melriNor.util.MyUtil;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**购物车 -> 填写订单*/
public class ShoppingWriteOrderView extends Activity implements View.OnClickListener{

	private LinearLayout layout_checkList,layout_commit;
	private TextView tView_fukuan;
	private TextView tView_money_pre,tView_money_real;

	private Intent intent;
	private ShoppingCarAddressGroup group;
	private TextView tView_position;
	private EditText eText_address;//详细地址
	private EditText eText_uname;//名称
	private EditText eText_phone;//电话
	private EditText eText_beizhu;//备注
	private SharedPreferences sp;
	/**
	 * Payment choices for the dialog; the chosen text is sent as pay_name.
	 */
	final String [] strs={"现金","POS机"};
	private Logininfo logininfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car_write_order);
		logininfo=new Logininfo(this);
		intent=getIntent();
		// The address group supplies the position, address, region fields, tag and the cart lines
		// sent with the order.
		group=(ShoppingCarAddressGroup) intent.getSerializableExtra("group");
		initTile();
		initView();
		initEvent();
	}
	
	private void initEvent() {
		layout_checkList.setOnClickListener(this);
		layout_commit.setOnClickListener(this);
		tView_fukuan.setOnClickListener(this);
	}
	private void initView() {
		layout_checkList=(LinearLayout) findViewById(R.id.layout_shopCar_writeOrder_checkOrderList);
		layout_commit=(LinearLayout) findViewById(R.id.layout_shopCar_writeOrder_btn_commit);
		tView_position=(TextView) findViewById(R.id.textview_shopCar_writeOrder_position);
		eText_address=(EditText) findViewById(R.id.edittext_shopCar_writeOrder_address);
		tView_fukuan=(TextView) findViewById(R.id.textview_shopCar_writeOrder_fukuan);
		tView_money_pre=(TextView) findViewById(R.id.textview_shopCar_writeOrder_payMoney_plan);
		tView_money_real=(TextView) findViewById(R.id.textview_shopCar_writeOrder_payMoney_real);
		// The "money" extra is shown unchanged as both the planned and the real amount.
		tView_money_pre.setText("￥"+intent.getStringExtra("money")+"元");
		tView_money_real.setText("￥"+intent.getStringExtra("money")+"元");
		tView_position.setText(group.getPosition());
		
		eText_address.setText(group.getAddress());
		//将光标移到文字后边
		if(TextUtils.isEmpty(group.getAddress())){
		}else{
			// Places the cursor after the prefilled address; the trimmed length is used as the
			// offset.
			eText_address.setSelection(group.getAddress().trim().length());
		}
		
		eText_uname=(EditText) findViewById(R.id.edittext_shopCar_writeOrder_uname);
		eText_phone=(EditText) findViewById(R.id.edittext_shopCar_writeOrder_phone);
		eText_beizhu=(EditText) findViewById(R.id.edittext_shopCar_writeOrder_beizhu);
		setUnameAndPhone();
	}
	
	/**
	 * Reads the device's own number; when it contains "+86" the first three characters are
	 * dropped, e.g. "+86123" becomes "123". An empty or null reading is returned as read.
	 */
	private String getPhoneNumber(){
		TelephonyManager mTelephonyMgr;             
		mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE );
		String number=mTelephonyMgr.getLine1Number();
		if(!TextUtils.isEmpty(number)){
			if(number.contains("+86")){
				number=number.substring(3);
			}
		}else{
			number=mTelephonyMgr.getLine1Number();
		}
		return number;
	}
	
	/**设置姓名和电话*/
	private void setUnameAndPhone(){
		//保存这下一次填写订单的姓名和电话
		sp=getSharedPreferences("saveUnameAndPhone", Context.MODE_PRIVATE);
		//从sp中读取数据
		if(TextUtils.isEmpty(sp.getString("name", "")) && 
				TextUtils.isEmpty(sp.getString("phone", ""))){
			// With no saved name and no saved phone, only the phone is prefilled, from the device;
			// otherwise both saved values are shown. The sp assigned above is reused by
			// saveUnameAndPhone, so this must run first.
			eText_phone.setText(getPhoneNumber());
		}else{
			eText_uname.setText(sp.getString("name", ""));
			eText_phone.setText(sp.getString("phone", ""));
		}
	}
	/**保存姓名和电话*/
	private void saveUnameAndPhone(){
		//保存这下一次填写订单的姓名和电话
		if(!TextUtils.isEmpty(eText_uname.getText().toString().trim()) &&
				!TextUtils.isEmpty(eText_phone.getText().toString().trim())){
			// Saving happens only when both trimmed name and phone are non-empty.
			SharedPreferences.Editor editor=sp.edit();
			//把数据保存至sp文件中
			editor.putString("name", eText_uname.getText().toString().trim());
			editor.putString("phone", eText_phone.getText().toString().trim());
			editor.commit();
		}
	}
	
	
	/**初始化头部*/
	private void initTile() {
		Button btn_back = (Button)findViewById(R.id.btn_back);
		TextView textview_title=(TextView) findViewById(R.id.textview_title);
		textview_title.setText("填写订单");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 校验用户填写的信息
	 * @return true 填写OK , false 填写错误
	 */
	private boolean userInfoOK(){
		// Every check runs even after one fails, so each problem shows its own toast before false
		// is returned.
		boolean flag = true;
		if(TextUtils.isEmpty(eText_address.getEditableText().toString()) ){
			Tools.setToast(ShoppingWriteOrderView.this, "详细地址不能为空");
			flag = false;
		}
		if(TextUtils.isEmpty(eText_uname.getEditableText().toString())){
			Tools.setToast(ShoppingWriteOrderView.this, "姓名不能为空");
			flag = false;
		}
		if(TextUtils.isEmpty(eText_phone.getEditableText().toString()) ){
			Tools.setToast(ShoppingWriteOrderView.this, "电话不能为空");
			flag = false;
		}
		if(!MyUtil.isPhoneNum(eText_phone.getEditableText().toString())){
			Tools.setToast(ShoppingWriteOrderView.this, "电话号码格式错误");
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.layout_shopCar_writeOrder_checkOrderList){
			//查看订单列表
			Intent intent=new Intent(this, ShoppingOrdersListsView.class);
			intent.putExtra("group", group);
			startActivity(intent);
		}else if(v.getId()==R.id.layout_shopCar_writeOrder_btn_commit){
			// IsNetWork returning 0 is treated as no connection, and nothing is sent.
			if(Tools.IsNetWork(this) == 0){
				Tools.setToast(this, getString(R.string.net_fail));
			}else{
				//点击按钮提交订单OK
				if(userInfoOK()){
					commidGoodsOrder();
				}
			}
		}else if(v==tView_fukuan){
			//选择支付方式
			showItemsDialog();
		}
	}
	
	
	/**选择付款方式*/
	private void showItemsDialog(){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tView_fukuan.setText(strs[which]);
			}
		});
		builder.setTitle("请选择");
		builder.create().show();
	}
	
	/**the number of items you shopped*/
	private int selectNum=0;
	/**true while an order request is running*/
	private boolean committing=false;
	private void commidGoodsOrder(){
		// Guard against a second submit while one is running; the handler clears the flag after
		// any result message.
		if(committing){
			return;
		}
		committing=true;
		// The request runs off the main thread; its outcome reaches the UI only through handler
		// messages.
		new Thread(){
			public void run() {
				JSONObject object=new JSONObject();
				try {
					object.put("origin_code", "124");
					object.put("order", parametesJsonBuild());
				}catch (JSONException e) {
					e.printStackTrace();
				}
				String method = "wine.trade.sold.add";
				String jsonstr = NetParameters.getMorder(method, object.toString());
				// An empty reply, a status other than "1" or an unparsable reply all end as
				// message 2; only status "1" sends message 3 with the raw reply in obj.
				if(TextUtils.isEmpty(jsonstr) ){
					handler.sendEmptyMessage(2);
				}else{
					try {
						JSONObject jsonobj = new JSONObject(jsonstr);
						if(jsonobj.has("status") && jsonobj.getString("status").equals("1")){
							Message msg = handler.obtainMessage();
							msg.what = 3;
							msg.obj = jsonstr;
							handler.sendMessage(msg);
						}else{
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
	
	private JSONObject parametesJsonBuild(){
		// Keeps only the checked cart lines, removing the others from the returned list.
		List<ShoppingCarAddressChild> list=group.getChildList();
		for (int i = 0; i < list.size(); i++) {
			// After a removal the next element moves into index i, so i is stepped back to test
			// it, e.g. [unchecked, unchecked, checked] leaves only the third.
			if(!list.get(i).isChecked()){
				list.remove(list.get(i));
				i--;
			}
		}
		selectNum=0;
		for (int i = 0; i < list.size(); i++) {
		
			
			// Quantities are strings parsed as ints, e.g. "2" and "3" give selectNum 5; a
			// non-numeric quantity throws NumberFormatException.
			selectNum=selectNum+Integer.parseInt(list.get(i).getQuantity());
		}
		
		JSONObject json=new JSONObject();
		JSONObject obj_address=new JSONObject();
		
		try {
			// The address sent is the position text followed directly by the typed detail, with no
			// separator.
			obj_address.put("address",tView_position.getText().toString().trim()+eText_address.getEditableText().toString());
			obj_address.put("mobile", eText_phone.getEditableText().toString().trim());
			obj_address.put("district", group.getDistrict());
			obj_address.put("city", group.getCity());
			obj_address.put("province", group.getProvince());
			obj_address.put("consignee", eText_uname.getEditableText().toString().trim());
			
			json.put("consignee_info", obj_address);
			
			json.put("mid", logininfo.getMid());
			json.put("origin_code", "124");
			json.put("tag", group.getTag());
			json.put("cart_type", "common");
			json.put("pay_name",tView_fukuan.getText().toString());
			json.put("shipping_type", "2");
			json.put("buyer_mark", eText_beizhu.getEditableText().toString().trim());
			
			
			JSONArray jArray=new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				jArray.put(list.get(i).getGoods_id());
			}
			json.putOpt("goods_ids", jArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
		
	}
	
	/**
	 * Runs on the main thread and receives the worker's result messages.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				Tools.setToast(ShoppingWriteOrderView.this, "提交失败");
				break;
			case 3:
				//保存用户信息
				saveUnameAndPhone();
				//跳转到提交订单成功页面
				Tools.setToast(ShoppingWriteOrderView.this, "提交成功");
				MobclickAgent.onEvent(ShoppingWriteOrderView.this, "CAR_COMMIT_ORDER");
				// Lowers the stored cart count by the items ordered, e.g. "7" minus 5 becomes "2";
				// the broadcast then lets other screens refresh it.
				logininfo.setCartnum(String.valueOf(Integer.parseInt(logininfo.getCartnum())-selectNum));
				Intent intent2 = new Intent("com.eswine.CART_NUM_REFRESH");
    			sendBroadcast(intent2);
    			String info=(String) msg.obj;
    			try {
    				JSONObject object=new JSONObject(info);
    				JSONArray jArray=object.getJSONArray("data");
    				Intent intent_3=new Intent(ShoppingWriteOrderView.this, ShoppingOrderCommitSuccessView.class);
    				// One entry in "data" opens the success screen with that order's id and flag
    				// "single"; any other count passes the count and flag "more".
    				if(jArray.length()==1){
    					JSONObject object2=jArray.getJSONObject(0);
    					String id=object2.getString("order_id");
    					intent_3.putExtra("id", id);
    					intent_3.putExtra("flag", "single");
    				}else{
    					intent_3.putExtra("counts", jArray.length());
    					intent_3.putExtra("flag", "more");
    				}
    				startActivity(intent_3);
    				finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Runs for every message, so the progress dialog is closed and a new submit is allowed
			// after both failure and success.
			Tools.dismissProgressDialog();
			committing=false;
		};
	};
}
