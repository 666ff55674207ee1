/*
 * Final registration step: the user enters a password, which is checked for length and then sent
 * to the server with the phone number from the bundle under the set_sign_password_no_valid key.
 * The request runs on a background thread and posts a code to handler. On success, handler opens
 * LoginActivity with the phone and password as extras and finishes RegistActivity. An eye icon
 * toggles whether the password is shown as plain text. phone is set in onResume and pass by the
 * commit click, and both must be set before the handler's success case reads them.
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
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.pass.ParseJsonToObject;
import com.melriNor.ui.pass.RegistActivity;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import org.json.JSONObject;

import java.util.List;

/**
 * 完成注册界面
 */
public class Regist_ThirdStep_PhonelView extends BaseView {

	private ImageView iview_back;
	ImageView iv_visible;
	private EditText eText_pw1;
	private Button btn_commit;
	private String phone, pass;
	/**
	 * true while the password is masked; each tap on the eye icon flips it.
	 */
	private boolean flag=true;

	public Regist_ThirdStep_PhonelView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	protected void init() {
		container = (ViewGroup) inflater.inflate(R.layout.regist_thridstep_phone_layout, null);
		iview_back = (ImageView) container.findViewById(R.id.imageview_regist_third_phone_back);
		eText_pw1 = (EditText) container.findViewById(R.id.edittext_regist_phone_third_password1);
		btn_commit = (Button) container.findViewById(R.id.btn_regist_third_phone_commit);
		iv_visible=(ImageView) container.findViewById(R.id.imageview_regist_third_visible);
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getBundle();
		if (bundle != null) {
			// Read on every resume because UiManager gives a cached view a fresh bundle.
			phone = bundle.getString("phoneNum");
		}
	}

	@Override
	protected void setListener() {
		iview_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		iv_visible.setOnClickListener(this);
	}

	/**
	 * 检查密码有效性
	 * 
	 * @param passWord
	 * @return
	 */
	private boolean testing(String passWord) {
		boolean valid = false;
		if (TextUtils.isEmpty(passWord)) {
			Toast.makeText(RegistActivity.getInstance(), "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Accepted lengths are 6 to 20 inclusive: 5 characters are rejected, 6 and 20 pass, 21
			// is rejected.
			if (passWord.length()<6||passWord.length()>20) {
				Toast.makeText(RegistActivity.getInstance(), "密码长度为6到20位之间！", Toast.LENGTH_SHORT).show();
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * 设置密码
	 * @param phone
	 * @param password
	 */
	private void setPassWord(final String phone, final String password) {
		int state = Tools.IsNetWork(context.getApplicationContext());
		if (state == 0) {
			Toast.makeText(RegistActivity.getInstance(), context.getString(R.string.net_fail), Toast.LENGTH_SHORT)
					.show();
		} else {
			// JSONObject.quote escapes the password and adds its surrounding quotes, so characters
			// such as a double quote keep the request valid JSON.
			final String jsonPrames = "{\"key\":\"set_sign_password_no_valid\","
					+ "\"condition\":{\"mobile\":\"" + phone + "\",\"password\":" + JSONObject.quote(password)
					+ "},\"limit\":\"1\"}";
			showDialog("请稍候……");
			
			new Thread() {

				public void run() {
					String jsonstr = Net.setLogin_Register(context, jsonPrames);
					if(jsonstr==null){
						handler.sendEmptyMessage(-1);
					}else{
						// Wraps the single response object in brackets so getLists can parse it,
						// then takes the first entry; a status other than "0" or "1" keeps what at
						// 0 from Message.obtain and is shown as a failure.
						List<PassInfo> passInfos = ParseJsonToObject.getLists("[" + jsonstr + "]");
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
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
				}
			}.start();
		}
	}

	/**
	 * Created during construction, so it is bound to that thread's looper; the background thread's
	 * results run here, where the widgets and dialog can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case -1:
				Toast.makeText(RegistActivity.getInstance(), "服务器异常或访问超时！", Toast.LENGTH_SHORT).show();
				break;
			case 0:// 表明失败，请传递message给用户
				Toast.makeText(RegistActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:// 表明成功，请提示成功
				Toast.makeText(RegistActivity.getInstance(), info.getMessage(), Toast.LENGTH_SHORT).show();
				//直接跳转登陆
				Intent intent = new Intent(RegistActivity.getInstance(), LoginActivity.class);
				// Hands the registered phone and password to LoginActivity; pass is the value
				// stored by the last commit click.
				intent.putExtra("phoneNum", phone);
				intent.putExtra("pw", pass);
				context.startActivity(intent);
				// Closes the registration screen once LoginActivity has been started.
				RegistActivity.getInstance().finish();
				break;
			default:
				break;
			}
			cancelDialog();
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.imageview_regist_third_visible){
			// Taps are ignored while the field is empty, so flag and the icon stay unchanged.
			if (!TextUtils.isEmpty(eText_pw1.getEditableText().toString())) {
				if (flag) {
					eText_pw1.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					iv_visible
							.setImageResource(R.drawable.icon_login_eye_visible);
					// Places the cursor at the end of the text after the display change.
					eText_pw1.setSelection(eText_pw1.getEditableText().toString().length());
					flag = false;
				} else {
					eText_pw1.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					iv_visible
							.setImageResource(R.drawable.icon_login_eye_invisible);
					eText_pw1.setSelection(eText_pw1.getEditableText().toString().length());
					flag = true;
				}
			}
		}else if (id == R.id.imageview_regist_third_phone_back) {
			UiManager.getInstance().changeCacheView();
		} else if (id == R.id.btn_regist_third_phone_commit) {
			// Kept in a field rather than a local so the handler can pass it to LoginActivity.
			pass = eText_pw1.getText().toString();
			if (testing(pass)) {
				setPassWord(phone, pass);
			}
		}
	}
}
