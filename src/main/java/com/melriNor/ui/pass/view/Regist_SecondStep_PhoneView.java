/*
 * Shows the second registration step: it displays the phone number passed in the bundle, takes a
 * six-digit verification code, and offers a resend button locked by a 120-second countdown. The
 * code check and the resend both build a JSON request, show a wait dialog and call
 * Net.setLogin_Register on a background thread. The parsed PassInfo status becomes a message code
 * posted to handler, which shows the server message, closes the dialog and either moves to
 * Regist_ThirdStep_PhonelView or restarts the countdown. phone is read in onResume and must be set
 * before either request is sent.
 */
package com.melriNor.ui.pass.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.ParseJsonToObject;
import com.melriNor.ui.pass.RegistActivity;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.List;

/**
 * 注册第二步，验证码输入界面 手机注册的下一个界面，用户输入信息中的验证码
 */

public class Regist_SecondStep_PhoneView extends BaseView {
	private ImageView iv_back;
	private Button btn_login, btn_reget, btn_next;
	private EditText eText_code;
	private Bundle bundle;
	private TextView tView_phone;
	private String phone;
	private TimeCount count;
	/**
	 * Countdown length in milliseconds: 120 * 1000 = 120000, i.e. 120 seconds before the resend
	 * button is enabled again.
	 */
	private static final long seconds = 120 * 1000;

	public Regist_SecondStep_PhoneView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(R.layout.regist_secondstep_phone_layout, null);
		iv_back = (ImageView) container.findViewById(R.id.imageview_regist_second_phone_back);
		btn_login = (Button) container.findViewById(R.id.btn_regist_second_phone_login);
		btn_reget = (Button) container.findViewById(R.id.btn_regist_second_phone_reget);
		btn_next = (Button) container.findViewById(R.id.btn_regist_second_phone_next);
		eText_code = (EditText) container.findViewById(R.id.edittext_regist_second_phone_code);
		tView_phone = (TextView) container.findViewById(R.id.textview_regist_second_phoneNum);
		// Ticks every 1000 ms, so the label counts down from about 119S; it starts only after the
		// views exist because TimeCount's callbacks write to btn_reget.
		count = new TimeCount(seconds, 1000);
		count.start();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// UiManager hands a cached view a new bundle on each visit, so phone is read again on
		// every resume rather than once in init.
		bundle = getBundle();
		if (bundle != null) {
			phone = bundle.getString("phoneNum");
			tView_phone.setText(phone);
		}
		
		// Restarts the countdown from the full 120 seconds each time the view is shown, including
		// when it is reached again through the back history.
		count.start();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_reget.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.imageview_regist_second_phone_back) {
			// Returns to the previous view in UiManager's back history and hands it this view's
			// bundle.
			UiManager.getInstance().changeCacheView();
		} else if (id == R.id.btn_regist_second_phone_login) {
			if (RegistActivity.getInstance() != null) {
				RegistActivity.getInstance().finish();
			}
		} else if (id == R.id.btn_regist_second_phone_reget) {
			sendPhoneNumGetCode(phone);
		} else if (id == R.id.btn_regist_second_phone_next) {
			// Checks run in order and stop at the first failure: empty, then MyUtil.IsNum, then an
			// exact length of 6. For example "12345" passes the first two checks and is rejected
			// for length, while six digits reach the server.
			String code = eText_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(RegistActivity.getInstance(), "请输入验证码！", Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.IsNum(code)) {
				Toast.makeText(RegistActivity.getInstance(), "验证码格式不正确！", Toast.LENGTH_SHORT).show();
			} else if (code.length() != 6) {
				Toast.makeText(RegistActivity.getInstance(), "请输入长度为6位的验证码！", Toast.LENGTH_SHORT).show();
			} else {
				// 根据json格式，在此异步通知服务器，是否可用

				sendPhoneNumAndCode(phone, code);
			}
		}
	}

	/**
	 * 告知服务器，手机号码和验证码，是否正确
	 */
	private void sendPhoneNumAndCode(final String phone, String code) {
		int state = Tools.IsNetWork(context.getApplicationContext());
		if (state == 0) {
			Toast.makeText(RegistActivity.getInstance(), context.getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Request names the check_sign_mobile_secode operation, with the phone and code as
			// condition fields and a limit of 1.
			final String jsonPrames = "{\"key\":\"check_sign_mobile_secode\","
					+ "\"condition\":{\"mobile\":\"" + phone + "\",\"code\":\"" + code
					+ "\"},\"limit\":\"1\"}";
			showDialog("请稍候……");
		
			// The network call runs off the UI thread, and its results reach the widgets only
			// through handler.
			new Thread() {

				public void run() {
					String jsonstr = Net.setLogin_Register(context, jsonPrames);
					if(jsonstr==null){
						handler.sendEmptyMessage(-1);
					}else{
						// The response is a single JSON object, so it is wrapped in brackets for
						// getLists and the first entry is used.
						List<PassInfo> passInfos = ParseJsonToObject.getLists("[" + jsonstr + "]");
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							// Message.obtain leaves what at 0, so a status other than "0" or "1"
							// is handled as a failed check.
							if ("0".equals(info.getStatus())) {
								msg.what = 0;
							} else if ("1".equals(info.getStatus())) {
								msg.what = 1;
							}
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 发送手机号码
	 * 
	 * @param phone
	 * 
	 */
	private void sendPhoneNumGetCode(final String phone) {
		int state = Tools.IsNetWork(context.getApplicationContext());
		if (state == 0) {
			Toast.makeText(RegistActivity.getInstance(), context.getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Same request shape as the code check, but with the send_sign_mobile_secode key and
			// only the phone; results use codes 2 and 3 so the handler can tell them apart.
			final String jsonPrames = "{\"key\":\"send_sign_mobile_secode\","
					+ "\"condition\":{\"mobile\":\"" + phone + "\"},\"limit\":\"1\"}";
			showDialog("请稍候……");
		
			new Thread() {

				public void run() {
					String jsonstr = Net.setLogin_Register(context, jsonPrames);
					if(jsonstr==null){
						handler.sendEmptyMessage(-1);
					}else{
						List<PassInfo> passInfos = ParseJsonToObject.getLists("[" + jsonstr + "]");
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							if ("0".equals(info.getStatus())) {
								msg.what = 2;
							} else if ("1".equals(info.getStatus())) {
								msg.what = 3;
							}
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 处理服务器返回结果
	 */
	private Handler handler = new Handler() {
		// Message codes: -1 means no usable response; 0 and 1 are code-check failure and success; 2
		// and 3 are resend failure and success.
		public void handleMessage(android.os.Message msg) {
			// msg.obj is null for -1 messages, which is why that case does not read info.
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case -1:
				Toast.makeText(RegistActivity.getInstance(), "服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
				break;
			case 0:// 表明失败，请传递message给用户
				Toast.makeText(RegistActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:// 表明成功，请提示成功，并将跳转到完成注册界面，让用户继续补全信息
				Toast.makeText(RegistActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				// 进入完成注册界面
				Bundle bundle = new Bundle();
				// Passes the phone forward so the third step can include it in the password
				// request.
				bundle.putString("phoneNum", phone);
				UiManager.getInstance().changeView(Regist_ThirdStep_PhonelView.class, bundle, true);
				break;
			case 2:// 获取验证码失败
				Toast.makeText(RegistActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 3:// 获取验证码成功，重新计时
				Toast.makeText(RegistActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				// Resets the 120-second countdown after a successful resend, which disables
				// btn_reget again on the next tick.
				count.start();
				break;
			default:
				break;
			}
			// Closes the dialog opened by showDialog for every outcome, including unknown codes.
			cancelDialog();
		}
	};
	
	/**
	 * Drives btn_reget: while counting it is disabled and shows the remaining seconds; when
	 * finished it is enabled again with the reget label and drawable.
	 */
	class TimeCount extends CountDownTimer {
		private Drawable drawable = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			btn_reget.setText("重新获取");
			if (drawable == null) {
				drawable = context.getResources().getDrawable(R.drawable.btn_forgotpw_reget_code);
			}
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(true);
			// drawable is cleared after each use, so each callback loads its own resource and the
			// two button states never share an instance.
			drawable = null;
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Integer division floors the remaining time, e.g. 119600 ms shows as 119S.
			btn_reget.setText((millisUntilFinished / 1000 + "S"));
			if (drawable == null) {
				drawable = context.getResources().getDrawable(R.drawable.btn_forgotpw_regeting_code);
			}
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(false);
			drawable = null;
		}
	}
}
