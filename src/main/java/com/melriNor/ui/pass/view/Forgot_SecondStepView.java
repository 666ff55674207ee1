/*
 * Second step of password recovery: it shows the number received from step one, runs a 120-second
 * countdown that locks the resend button, and checks the typed code. The code check and the resend
 * request both run on background threads that post results to one handler. Codes 0 and 1 belong to
 * the check, 2 and 3 to the resend, and -1 means no response or one that could not be parsed. A
 * check with status 1 moves on to Forgot_ThridStepView with the same number, and a resend with
 * status 1 restarts the countdown.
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
import com.melriNor.ui.pass.ForgotPasswordActivity;
import com.melriNor.ui.pass.ParseJsonToObject;
import com.melriNor.util.KeyBoradUtil;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.List;

/**
 * 忘记密码第二步
 * 
 */
public class Forgot_SecondStepView extends BaseView {
	private ImageView imageView;
	private Button btn_next;
	private Button btn_reget;
	private TextView tv_phone;
	private EditText editText_code;

	private String phoneNum;
	private TimeCount count;
	/**
	 * Countdown length in milliseconds: 1000 * 120 is 120000, or 120 seconds.
	 */
	private static final long seconds = 1000 * 120;

	/**
	 * This field hides BaseView's bundle; onResume fills it from getBundle, which returns the
	 * base-class value.
	 */
	private Bundle bundle;

	public Forgot_SecondStepView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(
				R.layout.forgot_password_secondstep, null);
		imageView = (ImageView) container
				.findViewById(R.id.imageview_forgotPW_second_back);
		btn_next = (Button) container
				.findViewById(R.id.btn_forgotpw_second_next);
		btn_reget = (Button) container
				.findViewById(R.id.btn_forgotpw_second_reget);
		tv_phone = (TextView) container
				.findViewById(R.id.textview_forgotpw_second_phoneNum);
		editText_code = (EditText) container
				.findViewById(R.id.edittext_forgotpw_second_code);
		/*
		 * 120秒倒计时开始计时
		 */
		count = new TimeCount(seconds, 1000);
		// Starting here locks the resend button from the moment the view is built.
		count.start();
	}

	@Override
	protected void setListener() {
		imageView.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_reget.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		/*
		 * 获取传递过来的参数，
		 */
		bundle = getBundle();
		if (bundle != null) {
			phoneNum = bundle.getString("phoneNum");
			// phoneNum is set only here, so the check and resend actions use whatever number the
			// bundle held at the last resume.
			tv_phone.setText(phoneNum.trim());

		}
		// Calling start again resets the end time, so each resume runs the full 120 seconds again.
		count.start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if (viewId == R.id.imageview_forgotPW_second_back) {
			UiManager.getInstance().changeCacheView();
		} else if (viewId == R.id.btn_forgotpw_second_next) {
			String code = editText_code.getText().toString();
			// The checks run in order, so for example 12a456 fails the digit check and 12345 fails
			// the six-digit length check.
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						"请输入验证码！", Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.IsNum(code)) {
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						"验证码格式不正确！", Toast.LENGTH_SHORT).show();
			} else if (code.length() != 6) {
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						"请输入长度为6位的验证码！", Toast.LENGTH_SHORT).show();
			} else {
				// 将输入的手机号码和验证码输入到服务器验证
				checkPhoneNumAndCode(phoneNum,code);
			}
		} else if (viewId == R.id.btn_forgotpw_second_reget) {
			sendPhoneNumGetCode(phoneNum);
		}
	}

	class TimeCount extends CountDownTimer {
		/**
		 * The field is cleared after each use, so every tick or finish loads the drawable anew.
		 */
		private Drawable drawable = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_reget.setText("重新获取");
			if (drawable == null)
				drawable = context.getResources().getDrawable(
						R.drawable.btn_forgotpw_reget_code);
			btn_reget.setBackgroundDrawable(drawable);
			// Resend can be clicked only between countdowns; onTick disables it on every tick.
			btn_reget.setClickable(true);
			drawable = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left, truncated: 119400 ms shows as 119S.
			btn_reget.setText(millisUntilFinished / 1000 + "S");
			if (drawable == null) {
				drawable = context.getResources().getDrawable(
						R.drawable.btn_forgotpw_regeting_code);
			}
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(false);
			drawable = null;
		}
	}

	private void checkPhoneNumAndCode(final String phone, final String code) {
		if (Tools.IsNetWork(context.getApplicationContext()) == 0) {
			Toast.makeText(ForgotPasswordActivity.getInstance(),
					context.getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			final String jsonPrames = "{\"key\":\"check_findpass_secode\",\"condition\":{\"mobile\":\""
					+ phone
					+ "\",\"code\":\""
					+ code
					+ "\"},\"limit\":\"1\"}";
			showDialog("请稍候……");
			new Thread() {
				public void run() {
					String jsonstr = Net.setLogin_Register(context,
							jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {
						List<PassInfo> passInfos = ParseJsonToObject
								.getLists("[" + jsonstr + "]");
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							// what starts at 0, so an unrecognised status is reported like a
							// failed check, as a toast only.
							Message msg = Message.obtain();
							msg.obj = info;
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
				};
			}.start();
		}
	}

	private void sendPhoneNumGetCode(final String phone) {
		if (Tools.IsNetWork(context.getApplicationContext()) == 0) {
			Toast.makeText(ForgotPasswordActivity.getInstance(),
					context.getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			final String jsonPrames = "{\"key\":\"send_findpass_secode\",\"condition\":{\"mobile\":\""
					+ phone + "\"},\"limit\":\"1\"}";
			showDialog("请稍候……");
			new Thread() {
				public void run() {
					String jsonstr = Net.setLogin_Register(context,
							jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {
						List<PassInfo> passInfos = ParseJsonToObject
								.getLists("[" + jsonstr + "]");
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							if ("0".equals(info.getStatus())) {
								// Resend results use 2 and 3 so the shared handler can tell them
								// from check results; an unrecognised status still leaves what at
								// 0.
								msg.what = 2;
							} else if ("1".equals(info.getStatus())) {
								msg.what = 3;
							}
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				};
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case 0:
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						info.getMessage(), Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putString("phoneNum", phoneNum);
				UiManager.getInstance().changeView(
						Forgot_ThridStepView.class, bundle, true);
				KeyBoradUtil.CloseKeyBoard(editText_code, context);
				break;
			case 2:
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(ForgotPasswordActivity.getInstance(),
						info.getMessage(), Toast.LENGTH_SHORT).show();
				// A successful resend restarts the countdown, locking the button for another 120
				// seconds.
				count.start();
				break;
			case -1:
				Toast.makeText(ForgotPasswordActivity.getInstance(), "服务器异常或访问超时！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog is closed after the switch, so every message code, including -1,
			// dismisses it.
			cancelDialog();
		};
	};

}
