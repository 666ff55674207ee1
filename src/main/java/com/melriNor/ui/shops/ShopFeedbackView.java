/*
 * Offers a menu of report reasons for a shop whose id and title come from the starting intent.
 * Three of the buttons send a report straight away with error types 1 to 3 on a worker thread. The
 * "other" button opens ShopFeedbackActivity for a written report instead. Each click closes this
 * screen, so the worker's reply arrives only as a toast shown by the main-thread handler.
 */
package com.melriNor.ui.shops;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

public class ShopFeedbackView extends BaseActivity implements OnClickListener{
	
	private Button local;
	private Button cancle;
	private Button info;
	private Button close;
	private Button other;
	
	Intent intent;
	
	String shop_id;
	String shop_name;
	String uid;
	String uname;
	
	/**
	 * Written on the main thread before initThread runs, and read by the worker as the report
	 * type.
	 */
	int error_type=0;

	
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_FEEDBACK = 3;
	private static final int ACT_FEEDBACK = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //hide title
		setContentView(R.layout.shop_feedbackshare);
		initView();
	}
	public void initView() {
		uid=new Logininfo(this).getUid();
		uname=new Logininfo(this).getNickname();
		intent = getIntent();
		if (intent!=null) {
			shop_id= intent.getStringExtra("id");
			shop_name = intent.getStringExtra("title");
		}
		local=(Button)findViewById(R.id.shop_fd_local);
		info=(Button)findViewById(R.id.shop_fd_infoWrong);
		close=(Button)findViewById(R.id.shop_fd_close);
		other = (Button)findViewById(R.id.shop_fd_other);
		cancle=(Button)findViewById(R.id.shop_fd_cancel);
		

		local.setOnClickListener(this);
		info.setOnClickListener(this);
		close.setOnClickListener(this);
		other.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		// Buttons map to report types 1 (location), 2 (wrong info) and 3 (closed), each sent
		// without text or contact.
		case R.id.shop_fd_local:
			error_type=1;
			initThread(ACT_FEEDBACK);
			break;
		case R.id.shop_fd_infoWrong:
			error_type=2;
			initThread(ACT_FEEDBACK);
			break;
		case R.id.shop_fd_close:
			error_type=3;
			initThread(ACT_FEEDBACK);
			break;
		case R.id.shop_fd_other:
			error_type=4;
			// Passes on the shop title and id under the same extra keys this screen read, then
			// continues into the cancel case.
			Intent itfeed=new Intent(ShopFeedbackView.this, ShopFeedbackActivity.class);
			itfeed.putExtra("title", shop_name);
			itfeed.putExtra("id", shop_id);
			startActivity(itfeed);
		case R.id.shop_fd_cancel:
			
			break;
		}
		// Runs after every click, so the screen is gone before any network reply comes back.
		finish();
	}
	
	private void initThread(final int state) {
		new Thread() {
			public void run() {
				String jsonstr;
				Message msg = handler.obtainMessage();
				// The connection check happens on the worker, so a missing network is reported
				// through the handler just like a failed request.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (state) {

					case ACT_FEEDBACK:
						jsonstr = Net.setNetLBS(NetParameters.setShopReaprot(shop_id, uid, uname, error_type), "shop.report");
						if (jsonstr != null) {
							msg.what = MSG_FEEDBACK;
							msg.obj=JsonParseUtil.getShopReprotResult(jsonstr);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					default:
						break;
					}
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Initialised with the activity instance on the main thread, so handleMessage runs there; it
	 * can still fire after finish() and shows its toast using this activity's context.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NET_FAILE:
				Tools.setToast(ShopFeedbackView.this, getString(R.string.net_fail));
				break;
			case MSG_FEEDBACK:
				if (msg.obj.equals("false")) {
					Tools.setToast(ShopFeedbackView.this, "操作失败！");
				}else {
					Tools.setToast(ShopFeedbackView.this, "谢谢您的反馈，我们会进一步核实您的反馈。");
				}
				break;			
			}
			Tools.dismissProgressDialog();
		}
	};
	
}
