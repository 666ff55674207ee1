/*
 * Collects free-text feedback about one shop and sends it as report type 4, together with an
 * optional contact and the shop id and title taken from the starting intent. initView fills in the
 * views and the saved contact, and the TextWatcher keeps a character counter up to date. On
 * submit, onClick checks the input and hands it to a worker thread, which calls the "shop.report"
 * endpoint. The worker posts the parsed result back to the main-thread handler, which shows a
 * toast and closes the screen on success.
 */
package com.melriNor.ui.shops;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopFeedbackActivity extends BaseActivity implements OnClickListener{

	private EditText content;
	private EditText contact;
	private Button back;
	private Button submit;
	private TextView title;
	private TextView num;
	private Intent it;
	/**
	 * Set on the main thread in onClick just before the worker starts, then read by that worker
	 * when it builds the request.
	 */
	private String contactstr;
	private String contentstr;
	private String shop_id;
	private Logininfo logininfo;
	
	private String uid;
	private String uname;

	
	private Handler handler;
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_FEEDBACK = 2;
	private static final int ACT_FEEDBACK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //hide title
		setContentView(R.layout.shop_feedback);
		
		initView();
		
		// Created on the main thread with no Looper argument, so replies posted by the worker run
		// on the UI thread; it is assigned in onCreate, before any submit click can reach
		// initThread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each reply, success or failure, dismisses any progress dialog through Tools and
				// re-enables the submit button that onClick disabled.
				Tools.dismissProgressDialog();
				submit.setEnabled(true);
				switch (msg.what) {
					case MSG_NET_FAILE:
						Tools.setToast(ShopFeedbackActivity.this, getString(R.string.net_fail));
						break;
					case MSG_FEEDBACK:
						// The parsed result is compared with the string "false"; any other value
						// counts as success and closes the screen.
						if (msg.obj.equals("false")) {
							Tools.setToast(ShopFeedbackActivity.this, "操作失败！");
						}else {
							Tools.setToast(ShopFeedbackActivity.this, "谢谢您的反馈，我们会进一步核实您的反馈。");
							finish();
						}
						break;			
				}
			}	
		};
		
	}
	
	public void initView() {
		it=this.getIntent();
		logininfo=new Logininfo(this.getApplicationContext());
		uid=logininfo.getUid();
		uname=logininfo.getNickname();
		this.shop_id=it.getStringExtra("id");
		
		back=(Button)findViewById(R.id.shop_feedback_back);
		submit=(Button)findViewById(R.id.shop_feedback_send);
		content=(EditText)findViewById(R.id.shop_feedback_content);
		contact=(EditText)findViewById(R.id.shop_feedback_email);
		title=(TextView)findViewById(R.id.shop_feedback_title);
		num=(TextView)findViewById(R.id.shop_feedback_content_num);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		
		title.setText(it.getStringExtra("title"));
		content.addTextChangedListener(watcher);
		// Prefers the stored phone number, falls back to the stored email, and leaves the field
		// blank when both are empty strings.
		if (logininfo.getPhoneNum().equals("")) {
			if (!logininfo.getEmail().equals("")) {
				contact.setText(logininfo.getEmail()+"");
			}
		}else {
			contact.setText(logininfo.getPhoneNum()+"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_feedback_back:
			finish();
			break;
		case R.id.shop_feedback_send:
			// Disabled first so a second tap cannot start another request; each rejected branch
			// below re-enables it, and the handler does so once the worker replies.
			submit.setEnabled(false);
			contactstr=contact.getText().toString();
			contentstr=content.getText().toString();
			// Bounds are inclusive: 5 characters passes and 4 is rejected, as are 301 or more.
			if (contentstr.length()<5||contentstr.length()>300) {
				Tools.setToast(this.getApplicationContext(), "内容长度控制在5到300字数之间！");
				submit.setEnabled(true);
			}else if (contactstr.length()==0||contactstr.matches("[0-9]{11}")||isEmail(contactstr)) {
				// A result of 0 from IsNetWork is treated as no connection, so no thread is
				// started.
				if(Tools.IsNetWork(this)==0){
					Tools.setToast(this, getString(R.string.net_fail));
					submit.setEnabled(true);
				}else{	
					initThread(ACT_FEEDBACK);
					
				}	
			}else {
				Tools.setToast(this.getApplicationContext(), "请输入正确的邮箱或手机格式！");
				submit.setEnabled(true);
			}
			break;
		case R.id.share_cancel:
			finish();
		default:
			break;
		}
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			// Shows the characters left out of 300, e.g. 12 typed gives "288 字"; typing is not
			// capped here, since the 5–300 range is enforced only on submit.
			num.setText((300-content.getText().toString().length())+" 字");
		}
	};
	
	 public boolean isEmail(String email){
		 	String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"; 
	        Pattern p = Pattern.compile(str);
	        Matcher m = p.matcher(email);
	        return m.matches();
	 }
	 
	 private void initThread(final int state){
		 new Thread(){
				public void run() {
					String jsonstr;
					Message msg=handler.obtainMessage();
					// Blocks on the network call; a null response is reported as a network
					// failure, and otherwise the JSON is reduced to a result value for the
					// handler.
					jsonstr = Net.setNetLBS(NetParameters.setShopReaprot(shop_id,uid,uname,4,contactstr,contentstr),
							"shop.report");
					if (jsonstr!=null) {
						msg.what=MSG_FEEDBACK;
						msg.obj=JsonParseUtil.getShopReprotResult(jsonstr);
					}else {
						msg.what=MSG_NET_FAILE;
					}
					handler.sendMessage(msg);	
				};
			}.start();
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
