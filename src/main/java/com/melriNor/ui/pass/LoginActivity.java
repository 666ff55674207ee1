/*
 * Turns typed credentials or a QQ or WeChat authorisation into a JSON request whose "key" is login
 * or openlogin, and sends it on a worker thread through Net.setLogin_Register. The worker reads
 * JsonParseUtil's static result fields right after parsing and passes them to the handler as
 * message fields. The handler then finishes the screen through loginSuccess or shows a toast.
 * WeChat runs through another activity and comes back through onResume, where wx_login and the
 * code stored in Logininfo decide whether to send openlogin. QQ returns through a listener
 * callback.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.melriNor.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录: 手机号/邮箱加密码登录, 以及QQ、微信、新浪微博登录。
 * The optional extras "phoneNum" (a phone or an email) and "pw" prefill the form (sent by the
 * register and forgot-password steps). Once Logininfo is saved the screen finishes and its caller
 * re-checks Logininfo.getMid().
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/** 新浪微博授权令牌; Logininfo.loginOut clears it. */
	public static String accessToken;
	/** QQ授权, also used by WXEntryActivity for QQ sharing. */
	public static QQAuth mQQAuth;

	/**
	 * The same app id creates both the shared QQAuth and each Tencent instance in qqLogin.
	 */
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	/** openlogin的from: 5为QQ, 6为微信 */
	private static final int FROM_PASSWORD = 0, FROM_QQ = 5, FROM_WEIXIN = 6;
	/**
	 * MSG_NULL means the request gave no reply; MSG_LOGIN carries the parsed outcome in arg1, arg2
	 * and obj.
	 */
	private static final int MSG_NULL = -1, MSG_LOGIN = 1;

	private ImageView iView_back;
	private EditText eText_account, eText_pw;
	private Button btn_login, btn_regist;
	private TextView tView_forgot, tView_weixin, tView_qq, tView_sina;
	private Logininfo logininfo;
	private JiupingApp app;
	/**
	 * Created fresh on each QQ login attempt.
	 */
	private Tencent mTencent;
	/** 已打开微信授权, 回到本页时读取Logininfo.getCode() */
	private boolean wx_login = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog opened by login for every message.
			Tools.dismissProgressDialog();
			switch (msg.what) {
			case MSG_NULL:
				Tools.setToast(LoginActivity.this, "服务器异常或访问超时！");
				break;
			case MSG_LOGIN:
				// arg1: 1 when getLoginResult saved the account; arg2: the login way.
				if (msg.arg1 == 1) {
					loginSuccess(msg.arg2);
				} else {
					// obj holds failMessage as it was read just after the parse.
					Tools.setToast(LoginActivity.this, msg.obj + "");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new);
		app = (JiupingApp) getApplication();
		logininfo = new Logininfo(this);
		// The field is static, so it is created once and then shared with later instances.
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance(QQ_APP_ID, getApplicationContext());
		}
		initView();
	}

	private void initView() {
		iView_back = (ImageView) findViewById(R.id.imageview_login_back);
		eText_account = (EditText) findViewById(R.id.edittext_login_account);
		eText_pw = (EditText) findViewById(R.id.edittext_login_password);
		btn_login = (Button) findViewById(R.id.btn_login_new);
		btn_regist = (Button) findViewById(R.id.btn_login_regist_new);
		tView_forgot = (TextView) findViewById(R.id.textview_findpassword_new);
		tView_weixin = (TextView) findViewById(R.id.textview_login_new_weixin);
		tView_qq = (TextView) findViewById(R.id.textview_login_new_qq);
		tView_sina = (TextView) findViewById(R.id.textview_login_new_sina);
		iView_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		tView_forgot.setOnClickListener(this);
		tView_weixin.setOnClickListener(this);
		tView_qq.setOnClickListener(this);
		tView_sina.setOnClickListener(this);

		Intent intent = getIntent();
		String phoneNum = intent.getStringExtra("phoneNum");
		String pw = intent.getStringExtra("pw");
		// Only extras that are present prefill the form; setSelection puts the cursor after the
		// account text.
		if (phoneNum != null) {
			eText_account.setText(phoneNum);
			eText_account.setSelection(phoneNum.length());
		}
		if (pw != null) {
			eText_pw.setText(pw);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageview_login_back) {
			finish();
		} else if (id == R.id.btn_login_new) {
			// The account is trimmed but the password is not, so spaces in a password are sent as
			// typed.
			String account = eText_account.getText().toString().trim();
			String pw = eText_pw.getText().toString();
			if (TextUtils.isEmpty(account)) {
				Tools.setToast(this, "请输入手机号或邮箱！");
			} else if (TextUtils.isEmpty(pw)) {
				Tools.setToast(this, "请输入密码！");
			} else {
				// JSONObject.quote escapes quotes and backslashes, so an account typed as a"b goes
				// into the request as "a\"b".
				String json = "{\"key\":\"login\",\"condition\":{\"username\":"
						+ JSONObject.quote(account) + ",\"password\":"
						+ JSONObject.quote(pw) + "},\"limit\":\"1\"}";
				login(json, FROM_PASSWORD);
			}
		} else if (id == R.id.btn_login_regist_new) {
			// The register steps open a new login screen with the new account when they end.
			startActivity(new Intent(this, RegistActivity.class));
			// This screen is replaced rather than kept under the register or forgot-password flow.
			finish();
		} else if (id == R.id.textview_findpassword_new) {
			startActivity(new Intent(this, ForgotPasswordActivity.class));
			finish();
		} else if (id == R.id.textview_login_new_qq) {
			qqLogin();
		} else if (id == R.id.textview_login_new_weixin) {
			// With no network, only a toast is shown and the WeChat flow is not started.
			if (Tools.IsNetWork(this) == 0) {
				Tools.setToast(this, getString(R.string.net_fail));
			} else {
				// WXEntryActivity(fromtag 100) leaves its outcome in Logininfo's code.
				logininfo.setCode("");
				// Tells onResume to look for WeChat's result in Logininfo.
				wx_login = true;
				Intent intent = new Intent(this, WXEntryActivity.class);
				intent.putExtra("fromtag", 100);
				startActivity(intent);
			}
		} else if (id == R.id.textview_login_new_sina) {
			IWeiboShareAPI weiboAPI = WeiboShareSDK.createWeiboAPI(this, WEIBO_APP_KEY);
			// 微博登录要由微博客户端授权
			if (!weiboAPI.isWeiboAppInstalled()) {
				Tools.setToast(this, "您尚未安装微博客户端，请下载安装后再登录！");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a normal first show wx_login is false, so nothing happens. If the code is still "",
		// wx_login stays true and the next resume checks again.
		if (wx_login) {
			String code = logininfo.getCode();
			// These two fixed strings are status markers stored in place of a code.
			if (code.equals("isWXAppInstalled_false")) {
				wx_login = false;
				Tools.setToast(this, "您需要安装微信才可以登录!");
			} else if (code.equals("isWXAppSupportAPI_false")) {
				wx_login = false;
				Tools.setToast(this, "您的微信版本不支持，请更新版本后登录!");
			} else if (!code.equals("")) {
				// The WeChat auth code: the account server signs in with it.
				wx_login = false;
				// Clearing the code and wx_login keeps a later resume from sending it a second
				// time.
				logininfo.setCode("");
				// FROM_WEIXIN puts "6" into the request as the from value.
				String json = "{\"key\":\"openlogin\",\"condition\":{\"from\":\"" + FROM_WEIXIN
						+ "\",\"code\":" + JSONObject.quote(code) + "},\"limit\":\"1\"}";
				login(json, FROM_WEIXIN);
			}
		}
	}

	private void qqLogin() {
		if (Tools.IsNetWork(this) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
			return;
		}
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		// Logging out an old session first makes the login ask for authorisation again.
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}
		mTencent.login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					// The response is cast to JSONObject. A missing openid, access_token or
					// expires_in throws into the catch; a missing nickname falls back to QQ用户.
					JSONObject values = (JSONObject) response;
					logininfo.setQq_openid(values.getString("openid"));
					logininfo.setQq_accessToken(values.getString("access_token"));
					logininfo.setQq_expires_in(values.getString("expires_in"));
					logininfo.setQq_nikname(values.optString("nickname", "QQ用户"));
					// The from value is "5"; the other fields are read back from Logininfo right
					// after being stored.
					String json = "{\"key\":\"openlogin\",\"condition\":{\"from\":\"" + FROM_QQ
							+ "\",\"sns_id\":\"" + logininfo.getQq_openid()
							+ "\",\"nickname\":" + JSONObject.quote(logininfo.getQq_nikname())
							+ ",\"access_token\":\"" + logininfo.getQq_accessToken()
							+ "\",\"expires_in\":\"" + logininfo.getQq_expires_in()
							+ "\"},\"limit\":\"1\"}";
					login(json, FROM_QQ);
				} catch (Exception e) {
					e.printStackTrace();
					Tools.setToast(LoginActivity.this, "QQ登录失败，请重新尝试！");
				}
			}

			@Override
			public void onError(UiError e) {
				Tools.setToast(LoginActivity.this, "QQ登录失败，请重新尝试！");
			}

			@Override
			public void onCancel() {
				Tools.setToast(LoginActivity.this, "QQ登录已取消");
			}
		});
	}

	/**
	 * Sends json to the account server; the reply is parsed (and saved into Logininfo) by
	 * JsonParseUtil.getLoginResult with the login way as its tag.
	 */
	private void login(final String json, final int from) {
		// Checked again here, since every way of logging in ends in this call.
		if (Tools.IsNetWork(this) == 0) {
			Tools.setToast(this, getString(R.string.net_fail));
			return;
		}
		Tools.setDialog(this);
		new Thread() {
			@Override
			public void run() {
				// obtainMessage targets the handler, so the message is handled on the main thread
				// even though it is built here.
				Message msg = handler.obtainMessage();
				String jsonstr = Net.setLogin_Register(LoginActivity.this, json);
				// null stands for no reply at all, which the handler reports as a server error or
				// timeout.
				if (jsonstr == null) {
					msg.what = MSG_NULL;
				} else {
					// tag and failMessage are shared statics: read them right after the parse.
					JsonParseUtil.getLoginResult(getApplicationContext(), jsonstr, from);
					msg.what = MSG_LOGIN;
					// The boolean becomes 1 or 0, because message args are ints.
					msg.arg1 = JsonParseUtil.tag ? 1 : 0;
					msg.arg2 = from;
					// Always set, but the handler reads it only when arg1 is 0.
					msg.obj = JsonParseUtil.failMessage;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loginSuccess(int from) {
		// authFlag "0" is an own account (PassActivity then offers password, phone and email);
		// "5" is QQ (HomeView then checks the QQ token).
		logininfo.setAuthFlag(String.valueOf(from));
		if (from == FROM_QQ) {
			logininfo.setFlag_qq("true");
		}
		// The personal tab and the cart reload for the new account.
		app.setPersonalFresh(true);
		app.setGouwuFresh(true);
		Tools.setToast(this, "登录成功！");
		// Callers that started this screen for a result see RESULT_OK only on a successful login.
		setResult(RESULT_OK);
		finish();
	}
}
