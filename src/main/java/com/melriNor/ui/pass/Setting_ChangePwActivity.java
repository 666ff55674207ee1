/*
 * Lets a logged-in member change their password. testing checks the three fields locally, and only
 * a passing set is sent by changePw as an editpass request on a background thread. The reply
 * status becomes message 0 or 1, or -1 when there is no reply or no parse. The handler shows the
 * server message, finishes on success and closes the progress dialog for every message. An eye
 * icon toggles all three fields between hidden and plain text, and the root layout reports
 * soft-keyboard changes to onSizeChange.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.PassInfo;
import com.melriNor.ui.pass.view.InputMethodRelativeLayout;
import com.melriNor.util.GetMobileDensityType;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import org.json.JSONObject;

import java.util.List;

public class Setting_ChangePwActivity extends Activity implements
		View.OnClickListener, InputMethodRelativeLayout.OnSizeChangedListener {

	private static Setting_ChangePwActivity instance;

	ImageView iView_back;
	Button btn_commit;

	EditText eText_now, eText_new, eText_new2;
	Logininfo info;// 本地保存的用户信息

	InputMethodManager iManager; // 键盘管理者
	InputMethodRelativeLayout layout; // 整体布局
	ProgressDialog pd;

	private ImageView iv_visible;
	/**
	 * True while the fields are hidden; each tap on the eye icon flips it. The locals named flag
	 * in testing and onClick are separate variables.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_changepassword);
		instance = this;

		initView();
		initEvent();
	}

	private void initEvent() {
		iView_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		iv_visible.setOnClickListener(this);
		layout.setOnSizeChangedListener(this);
	}

	private void initView() {
		info = new Logininfo(this);
		layout = (InputMethodRelativeLayout) findViewById(R.id.layout_changePw);
		iView_back = (ImageView) findViewById(R.id.imageview_setting_changepw_back);
		btn_commit = (Button) findViewById(R.id.btn_setting_changepw_commit);

		eText_now = (EditText) findViewById(R.id.edittext_setting_changepw_now);
		eText_new = (EditText) findViewById(R.id.edittext_setting_changepw_new);
		eText_new2 = (EditText) findViewById(R.id.edittext_setting_changepw_new2);
		// btn_eye:密码可见不可见
		iv_visible = (ImageView) findViewById(R.id.imageview_setting_changePw_visible);

	}

	public static Setting_ChangePwActivity getInstance() {
		return instance;
	}

	/**
	 * 密码更改成功与否的处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is null for -1, so info is read only in cases 0 and 1, which always carry a
			// PassInfo.
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case -1:
				Toast.makeText(Setting_ChangePwActivity.this, "服务器异常或访问超时！",
						Toast.LENGTH_SHORT).show();
				break;

			case 0:
				// 密码更改失败
				Toast.makeText(Setting_ChangePwActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 密码更改成功
				Toast.makeText(Setting_ChangePwActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				// Success closes the screen after the toast; a failure keeps the fields so the
				// user can retry.
				finish();

				break;
			default:
				break;
			}
			// Runs for every message, so the dialog opened in changePw is closed whatever the
			// result.
			cancelDialog();
		};
	};

	/**
	 * 对输入框数据进行维护
	 * 
	 * @param now
	 *            :现有密码
	 * @param newPw
	 *            :新密码
	 * @param newPw2
	 *            ：确认密码
	 */
	private boolean testing(String now, String newPw, String newPw2) {
		// Checks run in order and only the first failing one shows a toast: empty current, empty
		// new, empty confirm, length, mismatch, then same as current. For example, new "12345"
		// fails on length (5 < 6), while current "abc123" with new and confirm "abc123" passes
		// length and match but is rejected as unchanged.
		boolean flag = false;
		if (TextUtils.isEmpty(now)) {
			// 现有密码为空
			Toast.makeText(this, "现有密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPw)) {
			// 新密码为空
			Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPw2)) {
			// 确认密码为空
			Toast.makeText(this, "请再次确认新密码！", Toast.LENGTH_SHORT).show();
		} else {
			// Only the new password is length-checked; both 6 and 20 are allowed, and the confirm
			// copy meets the rule by having to match.
			if (newPw.length() < 6 || newPw.length() > 20) {
				// 密码长度必须为6~20位
				Toast.makeText(this, "密码长度为6-20位！", Toast.LENGTH_SHORT).show();
			} else {
				if (!newPw.equals(newPw2)) {
					// 两次密码输入不一致
					Toast.makeText(this, "两次密码不一致，请重新输入！", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (now.equals(newPw)) {
						// 现有密码与新密码不能一致
						Toast.makeText(this, "新密码不能与原密码一致",
								Toast.LENGTH_SHORT).show();
					} else {
						flag = true;
					}
				}
			}
		}

		return flag;
	}

	/**
	 * 修改密码
	 * 
	 * @param mid
	 *            会员id
	 * @param nowPw
	 *            现有密码
	 * @param newPw
	 *            新密码
	 */
	private void changePw(String mid, String nowPw, String newPw) {
		// The network check uses the application context, while the toast uses the static
		// instance, which is this screen once onCreate has run.
		if (Tools.IsNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getInstance(), getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			// 密码经转义后写入，避免引号等字符破坏请求结构
			final String jsonPrames = "{\"key\":\"editpass\",\"condition\":{\"mid\":\""
					+ mid
					+ "\",\"oldpass\":"
					+ JSONObject.quote(nowPw)
					+ ",\"newpass\":" + JSONObject.quote(newPw) + "},\"limit\":\"1\"}";

			// pd is cancelable, so the user may dismiss it early; cancelDialog checks isShowing
			// before dismissing.
			showDialog("请稍候……");
			new Thread() {
				public void run() {
					String jsonstr = Net.setLogin_Register(
							Setting_ChangePwActivity.this, jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {
						// The reply is a single JSON object, and wrapping it in brackets lets
						// getLists parse it as a one-element list that is read at index 0.
						String longStr = "[" + jsonstr + "]";
						List<PassInfo> passInfos = ParseJsonToObject
								.getLists(longStr);
						// A null parse result sends -1, which reports a server error and closes
						// the progress dialog.
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							// Message.obtain() starts with what 0, so a status other than "0" or
							// "1" is reported as a failure with the server's message.
							if ("0".equals(info.getStatus())) {
								// 密码修改失败
								msg.what = 0;
							} else if ("1".equals(info.getStatus())) {
								// 密码修改成功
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
		if (v.getId() == R.id.imageview_setting_changePw_visible) {

			if (flag) {
				// All three fields switch to plain text, and the cursor is then set to the end of
				// the current-password field.
				eText_now
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				eText_new
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				eText_new2
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());// 密码可见
				iv_visible.setImageResource(R.drawable.icon_login_eye_visible);
				eText_now.setSelection(eText_now.getEditableText().toString()
						.length());
				flag = false;
			} else {
				eText_now.setTransformationMethod(PasswordTransformationMethod
						.getInstance());// 默认密码不可见
				eText_new.setTransformationMethod(PasswordTransformationMethod
						.getInstance());// 默认密码不可见
				eText_new2.setTransformationMethod(PasswordTransformationMethod
						.getInstance());// 默认密码不可见
				iv_visible
						.setImageResource(R.drawable.icon_login_eye_invisible);
				eText_now.setSelection(eText_now.getEditableText().toString()
						.length());
				flag = true;
			}

		} else if (v.getId() == R.id.imageview_setting_changepw_back) {
			// 界面回退
			finish();
		} else if (v.getId() == R.id.btn_setting_changepw_commit) {
			// 构建参数
			String mid = info.getMid();
			String now = eText_now.getEditableText().toString();
			String newPw = eText_new.getEditableText().toString();
			String newPw2 = eText_new2.getEditableText().toString();
			// This local holds the validation result and hides the visibility field of the same
			// name.
			boolean flag = testing(now, newPw, newPw2);
			if (flag) {
				changePw(mid, now, newPw);
			}
		}
	}

	private void showDialog(String message) {

		// A dialog is created only when none exists, so its message is fixed at creation;
		// cancelDialog nulls pd, so the next call builds a fresh one.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}

	/**
	 * 
	 * 关闭提示框
	 */
	private void cancelDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
	}

	/**
	 * Built when the field is initialised, with this activity as its context.
	 */
	private GetMobileDensityType type = new GetMobileDensityType(this);

	@Override
	public void onSizeChange(boolean flag) {
		// Every branch sets zero padding, so neither the keyboard state nor the density type
		// changes the layout.
		if (flag) {
			// 软键盘打开
			if (type.getDegreeOfMobile() == 2) {
				layout.setPadding(0, 0, 0, 0);
			} else {
				layout.setPadding(0, 0, 0, 0);
			}
		} else {
			// 软键盘未打开
			layout.setPadding(0, 0, 0, 0);
		}

	}

}
