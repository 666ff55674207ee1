/*
 * Shows the account settings screen. The nickname and the account-status banner come from the
 * stored Logininfo when the screen is built, and the phone and email verification labels are
 * refreshed from the server on every onResume. getUserInfo runs the request on a background thread
 * and passes the reply to JsonParseUtil, then posts message 1 so the handler can read the validity
 * flags on the main thread. The same phone_valid and email_valid fields later decide which
 * verification page a tap opens, so those taps depend on a completed refresh. The exit button logs
 * out and returns to the main tabs.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.tuan.MyAddressView;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

/**
 * 通行证Activity
 * 
 */
public class PassActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and returned by getInstance; it holds the most recently created screen and
	 * is null before the first onCreate.
	 */
	private static PassActivity instance;
	ImageView iView_back;
	LinearLayout layout_userInfo, layout_changePw, layout_checkPhone, layout_checkEmail,layout_myAddress;
	TextView tView_nickName, tView_phoneState, tView_emailState;
	Button btn_exit;
	/**
	 * Both stay null until the first refresh succeeds; "0" means unverified and "1" verified, and
	 * any other value leaves the label unchanged and makes the matching tap open nothing.
	 */
	String phone_valid, email_valid;
	private Logininfo logininfo;
	private LinearLayout layout_unNormal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		instance = this;
		// initView must run before initEvent, because initEvent registers listeners on the views
		// that initView looks up.
		initView();
		initEvent();
	}

	private void initEvent() {
		iView_back.setOnClickListener(this);
		layout_userInfo.setOnClickListener(this);
		layout_changePw.setOnClickListener(this);
		layout_checkPhone.setOnClickListener(this);
		layout_checkEmail.setOnClickListener(this);
		layout_myAddress.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	private void initView() {
		logininfo = new Logininfo(this);
		iView_back = (ImageView) findViewById(R.id.imageview_setting_back);
		layout_unNormal = (LinearLayout) findViewById(R.id.layout_pass_expecise);
		layout_userInfo = (LinearLayout) findViewById(R.id.linearlayout_setting_userinfo);
		layout_changePw = (LinearLayout) findViewById(R.id.linearlayout_setting_changepassword);

		layout_checkPhone = (LinearLayout) findViewById(R.id.linearlayout_setting_check_phone);
		layout_checkEmail = (LinearLayout) findViewById(R.id.linearlayout_setting_check_email);
		layout_myAddress = (LinearLayout) findViewById(R.id.linearlayout_setting_my_address);

		tView_nickName = (TextView) findViewById(R.id.textview_setting_nickName);
		tView_phoneState = (TextView) findViewById(R.id.textview_setting_checkstate_phone);
		tView_emailState = (TextView) findViewById(R.id.textview_setting_checkstate_email);
		btn_exit = (Button) findViewById(R.id.btn_setting_exit);

		tView_nickName.setText(logininfo.getNickname());
		// An auth flag of "0" shows the layout_pass_expecise block; any other value, including
		// null, hides it, since equals is called on the constant.
		if("0".equals(logininfo.getAuthFlag())){
			layout_unNormal.setVisibility(View.VISIBLE);
		}else{
			layout_unNormal.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate means that returning from a verification page
		// re-reads the phone and email state.
		getUserInfo();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// A result of 0 from IsNetWork is treated as no connection: only a toast is shown and the
		// labels keep their current text.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(PassActivity.this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			// The sid from local storage identifies the session, and the request asks for a single
			// record.
			final String jsonPrames = "{\"key\":\"getinfo\",\"condition\":{\"sid\":\""
					+ logininfo.getSid() + "\"},\"limit\":\"1\"}";
			new Thread() {
				public void run() {
					String jsonstr = Net.setLogin_Register(
							PassActivity.this, jsonPrames);
					// A null reply sends no message, so the labels stay as they were and no error
					// is shown.
					if (jsonstr != null) {
						JsonParseUtil.getLoginResult(PassActivity.this,
								jsonstr, 0);
						// The label update is posted to the handler so views are touched only on
						// the main thread; the parse call runs first, so the flags are read after
						// it.
						handler.sendEmptyMessage(1);
					}
				};
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				phone_valid = logininfo.getPhone_valid();
				email_valid = logininfo.getEmail_valid();
				// Only "0" and "1" change the label; other values keep the layout's own text and
				// colour.
				if ("0".equals(phone_valid)) {
					tView_phoneState.setTextColor(getResources().getColor(
							R.color.pass_red));
					tView_phoneState.setText("未验证");
				} else if ("1".equals(phone_valid)) {
					tView_phoneState.setTextColor(getResources().getColor(
							R.color.pass_gree));
					tView_phoneState.setText("已验证");
				}

				if ("0".equals(email_valid)) {
					tView_emailState.setTextColor(getResources().getColor(
							R.color.pass_red));
					tView_emailState.setText("未验证");
				} else if ("1".equals(email_valid)) {
					tView_emailState.setTextColor(getResources().getColor(
							R.color.pass_gree));
					tView_emailState.setText("已验证");
				}
				break;
			}
		};
	};

	public static PassActivity getInstance() {
		return instance;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview_setting_back) {
			// 回退
			finish();

		} else if (v.getId() == R.id.linearlayout_setting_changepassword) {
			// 修改密码
			Intent intent = new Intent(this, Setting_ChangePwActivity.class);
			startActivity(intent);

		} else if (v.getId() == R.id.linearlayout_setting_check_phone) {
			// 验证手机
			if (Tools.IsNetWork(this) == 0) {
				Toast.makeText(PassActivity.this, getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				// With no stored phone number the add-number page opens whatever phone_valid
				// holds; otherwise the flag from the last refresh picks the unverified or verified
				// page, and a null flag opens nothing.
				if (TextUtils.isEmpty(logininfo.getPhoneNum())) {
					Intent intent = new Intent(this,
							Setting_MobileValidExtrActivity.class);
					startActivity(intent);
				} else {
					if ("0".equals(phone_valid)) {
						// 未验证--跳转到手机未验证页面
						Intent intent = new Intent(this,
								Setting_MobileNoValidActivity.class);
						startActivity(intent);
					} else if ("1".equals(phone_valid)) {
						Intent intent = new Intent(this,
								Setting_MobileValidActivity.class);
						startActivity(intent);
					}
				}
			}

		} else if (v.getId() == R.id.linearlayout_setting_check_email) {
			if (Tools.IsNetWork(this) == 0) {
				Toast.makeText(PassActivity.this, getString(R.string.net_fail),
						Toast.LENGTH_SHORT).show();
			} else {
				// Mirrors the phone branch: an empty stored email opens the add-email page, and
				// otherwise email_valid chooses between the unverified and verified pages.
				if (TextUtils.isEmpty(logininfo.getEmail())) {
					Intent intent = new Intent(this,
							Setting_EmailValidExtrActivity.class);
					startActivity(intent);
				} else {
					if ("0".equals(email_valid)) {
						// 未验证--跳转到邮箱未验证页面
						Intent intent = new Intent(this,
								Setting_EmailNoValidActivity.class);
						startActivity(intent);
					} else if ("1".equals(email_valid)) {
						Intent intent = new Intent(this,
								Setting_EmailValidActivity.class);
						startActivity(intent);
					}
				}
			}

		} else if (v.getId() == R.id.btn_setting_exit) {
			// 退出
			Logininfo.loginOut(this);

			// After logout the main tab screen opens on tab 0 and this screen finishes, so Back
			// does not return to the logged-out settings.
			Intent it2 = new Intent(this, MainTableView.class);
			it2.putExtra("tabid", 0);
			startActivity(it2);
			finish();
		} else if (v.getId() == R.id.linearlayout_setting_my_address) {
			Intent it = new Intent(this, MyAddressView.class);
			// Passes "pass" as the from extra to the address screen.
			it.putExtra("from", "pass");
			startActivity(it);
		}
	}

}
