/*
 * Screen that ties a phone number to the logged-in account by verifying a text code. The user
 * types a number and requests a code, then types the code and confirms. Each request is built as a
 * JSON string, sent through Net.setLogin_Register on a background thread, parsed into a PassInfo,
 * and posted to the handler with a what code. The handler runs on the UI thread: it shows the
 * server message, starts the resend countdown after a send succeeds, and on a successful check
 * saves the number and closes this screen and Setting_MobileValidActivity. A "flag" extra of
 * "change" only switches the title and hint text.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.view.InputMethodRelativeLayout;
import com.melriNor.util.GetMobileDensityType;
import com.melriNor.util.MyUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.List;

//设置——手机认证
public class Setting_MobileValidExtrActivity extends Activity implements
		View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListener {
	ImageView iView_back;

	EditText eText_phoneNum;
	EditText eText_code;
	Button btn_reget;
	Button btn_confirm;

	/**
	 * Set true only when the handler receives a send success (what 1), and false again in onResume
	 * after a success; confirming is refused while it is false.
	 */
	private boolean get = false;// 是否已获取验证码

	/**
	 * Set by the handler once the server accepts the code (what 3).
	 */
	private boolean get_success = false;// 是否验证成功

	/**
	 * Created lazily by showDialog and set back to null by cancelDialog, so each request gets a
	 * new dialog showing its own message.
	 */
	ProgressDialog pd;

	private Drawable drawable = null;

	TimeCount count;
	// 服务器验证时间
	private static final long seconds = 2 * 60 * 1000;
	Logininfo loginInfo;
	TextView tv_title;
	InputMethodRelativeLayout layout;
	private ImageView iv_delete;
	/**
	 * Created on the UI thread, so messages posted from the request threads are handled there and
	 * views can be touched. The what values are -1 for no reply, 0 and 1 for send failure and
	 * success, and 2 and 3 for check failure and success.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case -1:
				// 服务器异常
				Toast.makeText(Setting_MobileValidExtrActivity.this,
						"服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
				break;
			case 0: // 发送验证码 返回错误
				Toast.makeText(Setting_MobileValidExtrActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:// 发送成功
				Toast.makeText(Setting_MobileValidExtrActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				count.start();
				get = true;
				break;
			case 2:// 获取验证码错误
				Toast.makeText(Setting_MobileValidExtrActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 3:// 验证成功
				Toast.makeText(Setting_MobileValidExtrActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				// Saves the number that was submitted with the check, carried in the message data.
				loginInfo.setPhoneNum(msg.getData().getString("mobile"));
				if (Setting_MobileValidActivity.getInstance() != null)
					Setting_MobileValidActivity.getInstance().finish();
				finish();
				get_success = true;
				break;
			}
			// Runs after every case, so whichever reply arrives, the progress dialog opened by the
			// request is dismissed.
			cancelDialog();
		}
	};
	private GetMobileDensityType type = new GetMobileDensityType(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phone_valid_extr);
		initView();
		initEvent();
	}

	private void initEvent() {
		iView_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_reget.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		layout.setOnSizeChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Any other flag value, or no extra at all, gives the plain first-time title and hint.
		if (intent != null && "change".equals(intent.getStringExtra("flag"))) {
			tv_title.setText("更换认证手机");
			eText_phoneNum.setHint("输入更换的手机号");
		} else {
			tv_title.setText("认证手机");
			eText_phoneNum.setHint("输入手机号");
		}

		// The countdown is cancelled on resume only once validation has succeeded.
		if (get_success) {
			count.cancel();
			btn_reget.setText("重新获取");
			// The drawable is loaded only if the field is null and is cleared right after use, so
			// the next reset loads it again.
			if (drawable == null)
				drawable = getResources().getDrawable(
						R.drawable.btn_setting_phonevalid_regetcode);
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(true);
			drawable = null;
			get = false;
		}
	}

	private void initView() {
		loginInfo = new Logininfo(this);
		count = new TimeCount(seconds, 1000);
		layout = (InputMethodRelativeLayout) findViewById(R.id.layout_setting_moblevalid_extr);
		iView_back = (ImageView) findViewById(R.id.imageview_setting_phone_validExtr_back);
		btn_confirm = (Button) findViewById(R.id.btn_setting_phone_validExtr_cofirm);
		btn_reget = (Button) findViewById(R.id.btn_setting_phone_validExtr_reget);
		eText_phoneNum = (EditText) findViewById(R.id.edittext_setting_phone_validExtr_phone);
		eText_code = (EditText) findViewById(R.id.edittext_setting_phone_validExtr_code);
		tv_title = (TextView) findViewById(R.id.textview_title);
		iv_delete = (ImageView) findViewById(R.id.imageview_setting_phoneValidExtr_delete);
		// Shows the clear icon only while the number field has text, checked after every edit.
		eText_phoneNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(eText_phoneNum.getEditableText()
						.toString())) {
					iv_delete.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageview_setting_phoneValidExtr_delete) {
			iv_delete.setVisibility(View.GONE);
			eText_phoneNum.setText("");
		} else if (id == R.id.imageview_setting_phone_validExtr_back) {
			finish();
		} else if (id == R.id.btn_setting_phone_validExtr_reget) {
			String phoneNum = eText_phoneNum.getEditableText().toString();
			// The number must be non-empty and pass MyUtil.IsNum before a code is requested.
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.IsNum(phoneNum)) {
				Toast.makeText(this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
			} else {
				sendPhoneNumGetCode(phoneNum);
			}
		} else if (id == R.id.btn_setting_phone_validExtr_cofirm) {
			String mobile = eText_phoneNum.getEditableText().toString();
			String code = eText_code.getEditableText().toString();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.IsNum(mobile)) {
				Toast.makeText(this, "手机号码不合法！", Toast.LENGTH_SHORT).show();
			} else if (!get) {
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
			} else if (!MyUtil.IsNum(code) || code.length() != 6) {
				Toast.makeText(this, "验证码长度为6位", Toast.LENGTH_SHORT).show();
			} else {
				checkPhoneNumAndCode(mobile, code);
			}
		}
	}

	/**
	 * 发送手机号码获取验证码
	 * 
	 * @param phone
	 */
	private void sendPhoneNumGetCode(final String phone) {
		// With no network a toast is shown and no dialog or thread is started.
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The number is placed unescaped, after the IsNum check. With mid 42 and number
		// 13800000000 the body is
		// {"key":"send_check_mobile_secode","condition":{"mid":"42","mobile":"13800000000"},"limit":"1"}.
		final String jsonPrames = "{\"key\":\"" + "send_check_mobile_secode"
				+ "\",\"condition\":" + "{\"mid\":\"" + loginInfo.getMid()
				+ "\",\"mobile\":\"" + phone + "\"}"
						+ ",\"limit\":\"" + "1" + "\"" +"}";

		showDialog("请稍候……");
		new Thread() {
			@Override
			public void run() {
				super.run();
				String jsonstr = Net.setLogin_Register(
						Setting_MobileValidExtrActivity.this, jsonPrames);
				if (jsonstr == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				// The reply is wrapped in brackets so ParseJsonToObject.getLists receives a list,
				// and only its first element is used.
				jsonstr = "[" + jsonstr + "]";
				List<PassInfo> passInfos = ParseJsonToObject.getLists(jsonstr);
				if (passInfos != null) {
					PassInfo info = passInfos.get(0);
					Message msg = Message.obtain();
					msg.obj = info;
					// Message.obtain starts with what 0, so a status other than "0" or "1" is also
					// handled as a send failure.
					if ("0".equals(info.getStatus())) {
						msg.what = 0;
					} else
					if ("1".equals(info.getStatus())) {
						msg.what = 1;
					} 
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 检验验证码是否可以
	 * 
	 * @param mobile
	 * @param code
	 */
	private void checkPhoneNumAndCode(final String mobile, final String code) {
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Same shape as the send request, with key check_mobile_secode and the code added to the
		// condition object.
		final String jsonPrames = "{\"key\":\"" + "check_mobile_secode"
				+ "\",\"condition\":" + "{\"mid\":\"" + loginInfo.getMid()
				+ "\",\"mobile\":\"" + mobile + "\",\"code\":\"" + code + "\"" 
				+ "},\"limit\":\"" + "1" + "\"" + "}";

		showDialog("请稍候……");
		new Thread() {
			@Override
			public void run() {
				super.run();
				String jsonstr = Net.setLogin_Register(
						Setting_MobileValidExtrActivity.this, jsonPrames);
				if (jsonstr == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				jsonstr = "[" + jsonstr + "]";
				List<PassInfo> passInfos = ParseJsonToObject.getLists(jsonstr);

				if (passInfos != null) {
					PassInfo info = passInfos.get(0);
					Message msg = Message.obtain();
					msg.obj = info;
					// The number that was checked is passed with the message, so the handler saves
					// that value rather than rereading the field.
					Bundle data = new Bundle();
					data.putString("mobile", mobile);
					msg.setData(data);
					// A status other than "0" or "1" leaves what at 0, which the handler handles
					// as a send failure by showing the message.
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
		}.start();

	}

	/**
	 * 显示Dialog
	 */
	private void showDialog(String message) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			// Cancelable, so the user can dismiss the dialog with back while the request thread
			// keeps running.
			pd.setCancelable(true);
		}
		pd.show();
	}

	/**
	 * 取消Dialog
	 */
	private void cancelDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
		pd = null;
	}

	@Override
	public void onSizeChange(boolean flag) {
		// When flag is true the layout is shifted up by 20 pixels unless getDegreeOfMobile returns
		// 2. When flag is false the padding is reset to zero.
		if (flag) {
			if (type.getDegreeOfMobile() == 2) {
				layout.setPadding(0, 0, 0, 0);
			} else {
				layout.setPadding(0, -20, 0, 0);
			}
		} else {
			layout.setPadding(0, 0, 0, 0);
		}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		/**
		 * Cleared after each use, so the background drawable is loaded again on every tick and at
		 * finish.
		 */
		private Drawable drawable = null;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_reget.setText("重新获取");
			if (drawable == null)
				drawable = getResources().getDrawable(
						R.drawable.btn_setting_phonevalid_regetcode);
			btn_reget.setBackgroundDrawable(drawable);
			btn_reget.setClickable(true);
			drawable = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The remaining milliseconds are truncated to whole seconds, so 119500 shows as
			// "119S".
			btn_reget.setText(millisUntilFinished / 1000 + "S");
			if (drawable == null)
				drawable = getResources().getDrawable(
						R.drawable.btn_setting_phonevalid_regeting_code);
			btn_reget.setBackgroundDrawable(drawable);
			// Keeps the button disabled for the whole countdown; onFinish and the success branch
			// in onResume enable it again.
			btn_reget.setClickable(false);
			drawable = null;
		}
	}
}
