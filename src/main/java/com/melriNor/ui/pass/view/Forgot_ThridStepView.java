/*
 * Third step of the forgot-password flow: a view that takes a new password twice, checks it, and
 * sends it with the bundle's phone number to the server on a background thread. onResume reads the
 * phone number, so it must run before reset is clicked. onClick handles the eye icon, back and
 * reset; reset runs testing, then setPassWord, whose thread posts a result code to the handler. On
 * success the handler opens the login screen with phone and password and finishes the activity.
 * onSizeChange moves the layout up or back when its size changes.
 */
package com.melriNor.ui.pass.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.ForgotPasswordActivity;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.pass.ParseJsonToObject;
import com.melriNor.util.GetMobileDensityType;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import org.json.JSONObject;

import java.util.List;

/**
 * (找回登录密码的第三步View)
 * 
 * @Statement: <p>
 *             - 两次输入密码是否同步
 *             </p>
 *             <p>
 *             - 用户是否隐藏或显示密码
 *             </p>
 *             <p>
 *             - 限制用户输入密码的长度
 *             </p>
 *             <p>
 *             <p>
 *             - 把新密码传入到服务器
 *             </p>
 */
public class Forgot_ThridStepView extends BaseView implements InputMethodRelativeLayout.OnSizeChangedListener {
	private ImageView iview_back;// 返回
	private EditText eText_pw1;// 输入密码
	private EditText eText_pw2;// 再次输入密码
	private Button btn_reset;// 重置按钮
	ImageView iv_visible;// 是否显示密码
	private Bundle bundle;
	/**
	 * True while both fields are masked; each eye-icon click flips it.
	 */
	private boolean flag = true;
	/**
	 * pass is stored on the reset click so the handler can hand it to the login screen after
	 * success.
	 */
	String phone, pass;
	InputMethodRelativeLayout layout;

	/**
	 * Receives the codes posted by setPassWord's thread: -1 for no response or unparsable data, 0
	 * for rejected, 1 for accepted. cancelDialog runs after every code to close the dialog opened
	 * before the request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For code -1 the message is empty, so info is null; it is only read in cases 0 and 1.
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case -1:
				Toast.makeText(ForgotPasswordActivity.getInstance(), "服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
				break;
			case 0:// 失败
				Toast.makeText(ForgotPasswordActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:// 成功
				Toast.makeText(ForgotPasswordActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(ForgotPasswordActivity.getInstance(), LoginActivity.class);
				// The phone number is read again from the bundle rather than from the phone field.
				intent.putExtra("phoneNum", bundle.getString("phoneNum"));
				intent.putExtra("pw", pass);
				context.startActivity(intent);
				ForgotPasswordActivity.getInstance().finish();
				break;

			default:
				break;
			}
			cancelDialog();
		}
	};

	public Forgot_ThridStepView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(R.layout.forgot_password_thridstep, null);
		// 容器
		layout = (InputMethodRelativeLayout) container.findViewById(R.id.layout_forgotPw_third);
		// 返回
		iview_back = (ImageView) container.findViewById(R.id.imageview_forgotPW_third_back);
		// 第一次输入
		eText_pw1 = (EditText) container.findViewById(R.id.edittext_forgotpw_third_password1);
		// 第二次输入
		eText_pw2 = (EditText) container.findViewById(R.id.edittext_forgotpw_third_password2);
		// 重置
		btn_reset = (Button) container.findViewById(R.id.btn_forgotpw_third_reset);
		// 显示密码
		iv_visible = (ImageView) container.findViewById(R.id.imageview_forgotPw_third_visible);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bundle is read again on each resume; if it is null, phone keeps its earlier value.
		bundle = getBundle();
		if (bundle != null) {
			phone = bundle.getString("phoneNum");// 取值手机号码
		}

	}

	@Override
	protected void setListener() {
		iview_back.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		iv_visible.setOnClickListener(this);
		layout.setOnSizeChangedListener(this);
	}

	/**
	 * Runs when the view is built, so ForgotPasswordActivity.getInstance() must already return the
	 * activity by then.
	 */
	private GetMobileDensityType type = new GetMobileDensityType(ForgotPasswordActivity.getInstance());

	/**
	 * 判断两次输入的密码是否为空、长度是否合法，以及是否相同
	 * 
	 * @param passWord
	 *            输入第一次
	 * @param passWord2
	 *            输入第二次
	 * @return 校验是否通过
	 */
	private boolean testing(String passWord, String passWord2) {
		// Local flag shadows the field; it stays false unless every check passes.
		boolean flag = false;

		if (TextUtils.isEmpty(passWord)) {
			Toast.makeText(ForgotPasswordActivity.getInstance(), "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passWord2)) {
			Toast.makeText(ForgotPasswordActivity.getInstance(), "请再次输入密码！", Toast.LENGTH_SHORT).show();
		} else if (passWord.length() < 6 || passWord.length() > 20) {
			Toast.makeText(ForgotPasswordActivity.getInstance(), "密码长度为6到20位之间！", Toast.LENGTH_SHORT).show();
		} else if (!passWord.equals(passWord2)) {
			Toast.makeText(ForgotPasswordActivity.getInstance(), "两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 把密码更改信息传入到后台处理（异步线程）
	 * 
	 * @param phone
	 *            手机号码
	 * @param password
	 *            密码
	 */
	private void setPassWord(final String phone, String password) {
		// A result of 0 is taken as no connection, so no request is sent and no dialog is shown.
		if (Tools.IsNetWork(context.getApplicationContext()) == 0) {
			Toast.makeText(ForgotPasswordActivity.getInstance(), context.getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			// 密码经 JSON 转义后再拼接
			final String jsonPrames = "{\"key\":\"set_sign_password\",\"condition\":{\"mobile\":\"" + phone
					+ "\",\"password\":" + JSONObject.quote(password) + "},\"limit\":\"1\"}";
			showDialog("请稍候……");
			new Thread() {
				public void run() {
					String jsonstr = Net.setLogin_Register(context, jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {
						// The reply is wrapped in brackets so one object parses as a list; only
						// its first element is used.
						List<PassInfo> passInfos = ParseJsonToObject.getLists("[" + jsonstr + "]");
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							// Message.obtain() starts with what at 0, so any status other than "0"
							// or "1" is handled as a failure.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 查看或隐藏密码
		case R.id.imageview_forgotPw_third_visible:
			// The first click shows plain text. The cursor is then put at the end of the first
			// field.
			if (flag) {
				eText_pw1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				eText_pw2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				iv_visible.setImageResource(R.drawable.icon_login_eye_visible);
				eText_pw1.setSelection(eText_pw1.getEditableText().toString().length());
				flag = false;
			} else {
				eText_pw1.setTransformationMethod(PasswordTransformationMethod.getInstance());
				eText_pw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				iv_visible.setImageResource(R.drawable.icon_login_eye_invisible);
				eText_pw1.setSelection(eText_pw1.getEditableText().toString().length());
				flag = true;
			}
			break;
		// 返回
		case R.id.imageview_forgotPW_third_back:
			// Goes back to the view that UiManager has cached.
			UiManager.getInstance().changeCacheView();
			break;
		// 重置提交
		case R.id.btn_forgotpw_third_reset:
			pass = eText_pw1.getText().toString();
			String pass2 = eText_pw2.getText().toString();
			if (testing(pass, pass2)) {
				setPassWord(phone, pass);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSizeChange(boolean flag) {
		// When flag is true, the top padding becomes -150 to shift the content up, except when
		// density degree is 2. Otherwise it is reset to 0.
		if (flag) {

			if (type.getDegreeOfMobile() == 2) {
				layout.setPadding(0, 0, 0, 0);
			} else {
				layout.setPadding(0, -150, 0, 0);
			}
		} else {
			layout.setPadding(0, 0, 0, 0);
		}
	}
}
