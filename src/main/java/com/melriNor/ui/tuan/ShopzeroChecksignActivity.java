/*
 * Runs the phone check and claim screen for one product. The user asks for an SMS code (s2phone),
 * submits it (vfcode), and a passed check goes straight on to the claim request (get_gift). Each
 * request goes through initThread and jsondata on a worker thread. jsondata stores the reply's
 * data and phone in shared fields and posts the status to handler on the main thread. A successful
 * claim opens ShopzeroOrderActivity with the raw data JSON and the note, then finishes this
 * screen.
 */
package com.melriNor.ui.tuan;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopzeroChecksignActivity extends BaseActivity implements
		View.OnClickListener {
	private Button back, check, start, getcode;
	/**
	 * phone_hascheck comes from the "phone" extra. A non-empty value shows the already-checked
	 * panel instead of the input form, and jsondata may overwrite it from a reply.
	 */
	private String id, name, url, data, phone_hascheck = "";
	private ImageView delete;
	private TextView ordername, ordernum;
	private EditText phone, code, ordernote;
	private Logininfo logininfo;
	private boolean flag_getcode = false;
	/**
	 * Message codes shared by initThread, jsondata and handler. A request's state becomes msg.what
	 * only when its reply carries a status.
	 */
	private static final int Act_NETFAIL = 0;
	private static final int Act_GETCODE = 1;
	private static final int Act_CHECK = 2;
	private static final int Act_CHECK_START = 3;
	private static final int Act_START = 4;
	private View order, hascheck, hasnocheck, hold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopzero_check_sign);
		getintent();
		initview();
	}

	private void getintent() {
		Intent it = getIntent();
		id = it.getStringExtra("id");
		name = it.getStringExtra("name");
		phone_hascheck = it.getStringExtra("phone");

	}

	private void initview() {
		logininfo = new Logininfo(getApplicationContext());
		back = (Button) findViewById(R.id.btn_back);
		check = (Button) findViewById(R.id.checksign_submit);
		start = (Button) findViewById(R.id.checksign_submit2);
		delete = (ImageView) findViewById(R.id.checksign_phone_delete);
		getcode = (Button) findViewById(R.id.checksign_phone_getcode);
		ordername = (TextView) findViewById(R.id.checksign_order_name);
		ordernum = (TextView) findViewById(R.id.checksign_num);
		phone = (EditText) findViewById(R.id.checksign_inputphone);
		code = (EditText) findViewById(R.id.checksign_phone_inputcode);
		ordernote = (EditText) findViewById(R.id.checksign_order_note);
		hold = findViewById(R.id.checksign_order_holdV);
		order = findViewById(R.id.checksign_order_nameV);
		hascheck = findViewById(R.id.checksign_already);
		hasnocheck = findViewById(R.id.checksign_not);

		ordername.setText(name);
		// A non-empty phone extra means the number was checked before, so the input panel is
		// hidden. Otherwise the input field is prefilled from the SIM line number when the device
		// reports one.
		if (!phone_hascheck.equals("")) {
			hascheck.setVisibility(View.VISIBLE);
			hasnocheck.setVisibility(View.GONE);
			ordernum.setText(phone_hascheck);
		} else {
			hascheck.setVisibility(View.GONE);
			hasnocheck.setVisibility(View.VISIBLE);
			TelephonyManager tm = (TelephonyManager) getSystemService("phone");
			String phoneId = tm.getLine1Number();
			if (phoneId != null) {
				// Drops a leading "+86", so only the digits after it are put in the field.
				if (phoneId.startsWith("+86")) {
					phoneId = phoneId.substring(3);
					System.out.println("phoneId==" + phoneId);
				}
				phone.setText(phoneId);
				phone.setSelection(phoneId.length());
			}
		}
		hold.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);
		check.setOnClickListener(this);
		start.setOnClickListener(this);
		delete.setOnClickListener(this);
		getcode.setOnClickListener(this);
		order.setOnClickListener(this);
		ordernote.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.checksign_order_nameV: // 产品详情
			Intent intent2 = new Intent(this, ProductDetailView.class);
			intent2.putExtra("id", id);
			startActivity(intent2);
			break;
		case R.id.checksign_phone_delete: // 删除手机号码
			phone.setText("");
			break;
		case R.id.checksign_phone_getcode: // 获取验证码
			// Taps that Tools.isFastDoubleClick flags are ignored, so repeated presses do not each
			// send a request.
			if (Tools.isFastDoubleClick())
				break;
			if (TextUtils.isEmpty(phone.getText().toString())) {
				Tools.setToast(getApplicationContext(), "请输入手机号！");
			} else {
				if (MyUtil.isPhoneNum(phone.getText().toString().trim())) {
					initThread(Act_GETCODE);
				} else {
					Tools.setToast(getApplicationContext(), "请输入正确的手机格式！");
				}
			}
			break;
		// This branch checks only that the code is present and numeric. The phone format is
		// validated only in the get-code branch.
		case R.id.checksign_submit: // 去验证
			if (TextUtils.isEmpty(phone.getText().toString())) {
				Tools.setToast(getApplicationContext(), "请输入手机号！");
				return;
			}
			String codestr = code.getText().toString();
			if (TextUtils.isEmpty(codestr)) {
				Toast.makeText(getApplicationContext(), "请输入验证码！",
						Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.IsNum(codestr)) {
				Toast.makeText(getApplicationContext(), "验证码格式不正确！",
						Toast.LENGTH_SHORT).show();
			} else {
				initThread(Act_CHECK_START);
			}

			break;
		case R.id.checksign_submit2: // 抢兑取货
			// 领取 不再验证手机号
			initThread(Act_START);
			break;
		}
	}

	/**
	 * Countdown length in milliseconds: 40000 at 1000 ms ticks gives about 40 seconds.
	 */
	private static final long seconds = 40000;

	/**
	 * handler starts this after a successful s2phone reply. It locks getcode while counting down
	 * and unlocks it with the resend label at the end.
	 */
	class TimeCount extends CountDownTimer {

		private Drawable drawable = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode.setText("重新获取");
			if (drawable == null) {
				drawable = getResources().getDrawable(
						R.drawable.btn_forgotpw_reget_code);
			}
			getcode.setBackgroundDrawable(drawable);
			getcode.setClickable(true);
			drawable = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left: 39500 ms / 1000 gives 39, displayed as "39S".
			getcode.setText(millisUntilFinished / 1000 + "S");
			if (drawable == null) {
				drawable = getResources().getDrawable(
						R.drawable.btn_forgotpw_regeting_code);
			}
			getcode.setBackgroundDrawable(drawable);
			getcode.setClickable(false);
			drawable = null;
		}
	}

	/**
	 * Runs one request when Tools.IsNetWork returns non-zero; otherwise it only shows the net_fail
	 * toast. The URL is built on the new thread from the field text as it is at that moment.
	 */
	private void initThread(final int state) {
		if (Tools.IsNetWork(this) != 0) {
			Tools.setDialog(this);
			new Thread() {
				public void run() {
					if (state == Act_GETCODE) {
						url = "s2phone&uid=" + logininfo.getMid() + "&phone="
								+ phone.getText().toString().trim()
								+ NetParameters
										.getTuanNetListStr(getApplicationContext());
					} else if (state == Act_CHECK_START) {
						url = "vfcode&uid=" + logininfo.getMid() + "&phone="
								+ phone.getText().toString().trim() + "&vcode="
								+ code.getText().toString().trim()
								+ NetParameters
										.getTuanNetListStr(getApplicationContext());
					} else if (state == Act_START) {
						// Only the free-text note is URI-encoded. Phone and code are trimmed and
						// appended as typed.
						url = "get_gift&uid=" + logininfo.getMid()
								+ "&productid=" + id + "&msgext="
								+ Uri.encode(ordernote.getText().toString().trim())
								+ NetParameters
										.getTuanNetListStr(getApplicationContext());
					}

					jsondata(state, url);
				};
			}.start();
		} else {
			Tools.setToast(this, getResources().getString(R.string.net_fail));
		}
	}

	/**
	 * Runs on the worker thread and makes a blocking call. It puts the status string in msg.obj
	 * and sets msg.what to state only when "status" is present. A JSONException sets msg.what to
	 * -1, which handler treats like a network failure and just closes the dialog.
	 */
	private void jsondata(int state, String url) {
		Message msg = Message.obtain();
		String result = Net.setNetShangou(url);
		if ((result != null) && !(result.equals(""))) {
			try {
				JSONObject object = new JSONObject(result);
				if (object.has("status")) {
					msg.obj = object.getString("status");
					msg.what = state;
				}
				if (object.has("data")) {
					data = object.getString("data");
				}
				if (object.has("phone")) {// 验证过的可能会存在的参数（是否验证过）
					this.phone_hascheck = object.getString("phone");
				}
			} catch (JSONException e) {
				msg.what = -1;
				e.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(Act_NETFAIL);
		}
		handler.sendMessage(msg);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Caps the note at 99 characters: pasting 120 keeps the first 99. setText fires this
			// again with length 99, which passes, so the call ends there.
			if (s.length() > 99) {
				ordernote.setText(s.subSequence(0, 99).toString());
			}
		}
	};

	/**
	 * Runs on the main thread. A status of "1" means success; any other status shows the data
	 * field as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			switch (msg.what) {
			case Act_NETFAIL:
			case -1:
				break;
			case Act_GETCODE:
				if (str.equals("1")) {
					Tools.setToast(getApplicationContext(), "短信发送成功！");
					flag_getcode = true;
					TimeCount count = new TimeCount(seconds, 1000);
					count.start();
				} else {
					// error
					Tools.setToast(getApplicationContext(), data);
				}
				break;
			case Act_CHECK_START:
				if (str.equals("1")) { // 调起抢兑
					// Returns before the dismiss at the end of the method, which would otherwise
					// run right after initThread has shown the dialog for the claim request.
					Tools.dismissProgressDialog();
					initThread(Act_START);
					return;
				} else {
					// error
					Tools.setToast(getApplicationContext(), data);
				}
				break;
			// 领取 不再验证手机号
			case Act_START:
				if (str.equals("1")) { // 抢兑成功，跳走
					Intent it = new Intent(getApplicationContext(),
							ShopzeroOrderActivity.class);
					// Passes the raw data string on; ShopzeroOrderActivity parses orderid,
					// productid, name and number out of it.
					it.putExtra("data", data);
					it.putExtra("note", ordernote.getText().toString());
					startActivity(it);
					finish();
				} else {
					// error
					Tools.setToast(getApplicationContext(), data);
				}
				break;
			}
			Tools.dismissProgressDialog();
		}
	};
}
