/*
 * Lets the user cancel the order whose id arrives in the launching intent, giving one of five
 * preset reasons or typing their own. Tapping a reason row sets memo and moves the selection icon
 * through changestate. On confirm, a preset reason takes priority over typed text, and initThread
 * sends the request on a worker thread. The handler then either opens the success screen or shows
 * the server's reply. Focusing the free-text box is routed through onClick, so it clears the
 * preset choice just as a tap does.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import org.json.JSONObject;

/**
 * 我的订单_取消订单
 */
public class MyorderCancelView extends BaseActivity implements View.OnClickListener {
	
	private Intent it;
	private Button btcancel,btok;
	private ImageView back;
	/**
	 * reasonV[i] and reasonImg[i] pair by index, and changestate(i) highlights reasonImg[i] for
	 * the row reasonV[i].
	 */
	private View[] reasonV = new View[5];		//原因选项
	private ImageView[] reasonImg = new ImageView[5];
	private EditText reasonother;
	/**
	 * Holds the preset reason text for the selected row; the empty string means the typed text in
	 * reasonother is used instead.
	 */
	private String memo="";
	/**
	 * Set on the UI thread just before initThread(1) and read by the worker thread when it builds
	 * the request.
	 */
	private String submitMemo="";
	private Logininfo logininfo;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_cancel);
		initview();
	}

	private void initview(){
		logininfo = new Logininfo(getApplicationContext());
		it = getIntent();
		order_id = it.getStringExtra("order_id");
		
		back = (ImageView) findViewById(R.id.myordercancel_back);
		reasonV[0] = (View) findViewById(R.id.myordercancel_reason01);
		reasonV[1] = (View) findViewById(R.id.myordercancel_reason02);
		reasonV[2] = (View) findViewById(R.id.myordercancel_reason03);
		reasonV[3] = (View) findViewById(R.id.myordercancel_reason04);
		reasonV[4] = (View) findViewById(R.id.myordercancel_reason05);
		
		reasonImg[0] = (ImageView) findViewById(R.id.state_reason01);
		reasonImg[1] = (ImageView) findViewById(R.id.state_reason02);
		reasonImg[2] = (ImageView) findViewById(R.id.state_reason03);
		reasonImg[3] = (ImageView) findViewById(R.id.state_reason04);
		reasonImg[4] = (ImageView) findViewById(R.id.state_reason05);

		reasonother = (EditText) findViewById(R.id.myordercancel_reason_other);
		btcancel = (Button) findViewById(R.id.myordercancel_cancel);
		btok = (Button) findViewById(R.id.myordercancel_ok);
		
		back.setOnClickListener(this);
		btok.setOnClickListener(this);
		btcancel.setOnClickListener(this);
		reasonV[0].setOnClickListener(this);
		reasonV[1].setOnClickListener(this);
		reasonV[2].setOnClickListener(this);
		reasonV[3].setOnClickListener(this);
		reasonV[4].setOnClickListener(this);
		reasonother.setOnClickListener(this);
		// Gaining focus without a tap, for example from the keyboard, still clears the preset
		// reason, because onClick(v) with the text box hits the reason_other branch.
		reasonother.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					onClick(v);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.myordercancel_cancel || v.getId() == R.id.myordercancel_back){
			finish();
		}else if(v.getId() == R.id.myordercancel_ok){
			// Example: tapping row 2 and then typing gives memo non-empty, so the preset text is
			// sent. Tapping the box first clears memo, so the trimmed typed text is sent. If both
			// are empty, the toast below is shown instead.
			submitMemo = memo.equals("") ? reasonother.getText().toString().trim() : memo;
			if(submitMemo.equals("")){
				Tools.setToast(getApplicationContext(), "请选择或输入取消原因！");
			}else{
				initThread(1);
				
			}
		}else if(v.getId() == R.id.myordercancel_reason_other){
			memo = "";
			// -1 matches no index in changestate, so all five icons turn unselected.
			changestate(-1);
		}else if(v.getId() == R.id.myordercancel_reason01){
			memo = "现在不想购买";
			changestate(0);
		}else if(v.getId() == R.id.myordercancel_reason02){
			memo = "商品价格较贵";
			changestate(1);
		}else if(v.getId() == R.id.myordercancel_reason03){
			memo = "重复下单";
			changestate(2);
		}else if(v.getId() == R.id.myordercancel_reason04){
			memo = "收货人信息有误";
			changestate(3);
		}else if(v.getId() == R.id.myordercancel_reason05){
			memo = "发票信息有误/未开发票";
			changestate(4);
		}
	}
	/**
	 * Runs on the main thread. what 0 is the no-network or no-reply path and 1 carries the parsed
	 * reply; the progress dialog is dismissed after either case.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Tools.setToast(MyorderCancelView.this, getString(R.string.net_fail));
				break;
			case 1:
				String str = (String) msg.obj;
				// The string "true" from JsonParseUtil.getOrderCancel is the success case; any
				// other string is shown to the user as the failure text.
				if(str.equals("true")){
					Intent it = new Intent(MyorderCancelView.this,MyorderCancelSuccessView.class);
					startActivity(it);
				}else{
					Tools.setToast(getApplicationContext(),str);
				}
				break;
			}
			Tools.dismissProgressDialog();
		}
	};
/**
 * 选中状态变换
 * @param index
 */
	private void changestate(int index) {
		// Walks all five icons, so exactly one is selected for an index in 0..4 and none for any
		// other index.
		for (int i = 0; i < reasonImg.length; i++) {
			if(i == index){
				reasonImg[i].setBackgroundResource(R.drawable.icon_address_edite_select);	
			}else{
				reasonImg[i].setBackgroundResource(R.drawable.icon_address_edite_unselect);	
			}
		}
	}
/**
 * 取消订单
 */
	private void initThread(final int state) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// An IsNetWork result of 0 is treated as offline, and the message is sent with
				// what 0 without any request.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = 0;
				}else{
					switch (state) {
					case 1:
						// JSONObject.quote escapes quotes and backslashes in the user's reason and
						// adds the surrounding quotes itself. mid and order_id are inserted as
						// they are, between literal quotes.
						String data3 = "{\"mid\":\""+logininfo.getMid()+"\",\"memo\":"+JSONObject.quote(submitMemo)+",\"order_id\":\""+order_id+"\"}";
						String method =   "wine.trade.sold.cancel";
						String jsonstr3 = NetParameters.getMorder(method, data3);
						// A null response from getMorder is reported as what 0, the same as having
						// no network.
						if (jsonstr3 != null) {
							msg.what = 1;
							msg.obj = JsonParseUtil.getOrderCancel(jsonstr3);
						}else{
							msg.what = 0;
						}
						break;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
}
