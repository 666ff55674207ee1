/*
 * Shows the stored, still unverified email and offers two actions. The user can resend the
 * verification mail through a bind_email request, or open Setting_EmailValidActivity with flag
 * "change" to enter another address. sendEmail posts the request on a background thread and turns
 * the reply into message -1, 0 or 1. The handler shows the result, opens the sent-mail page on 1
 * and closes the progress dialog. A receiver registered in initView and unregistered in onDestroy
 * finishes this screen when the com.email.valid.action broadcast arrives.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.PassInfo;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.List;

/**
 * 设置--邮箱未验证
 * 
 */
public class Setting_EmailNoValidActivity extends Activity implements View.OnClickListener {
	private static Setting_EmailNoValidActivity instance;
	private ImageView imView_back;
	private Button btn_change;
	private Button btn_confirm;
	private Logininfo logininfo;
	private TextView tv_email;
	ProgressDialog pd;
	/**
	 * Created and registered in initView, so the unregister in onDestroy relies on initView having
	 * run.
	 */
	EmailBroadCast receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_email_novalid);
		instance = this;

		initView();
		initEvent();
	}

	private void initEvent() {
		imView_back.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	public static Setting_EmailNoValidActivity getInstance() {
		return instance;
	}

	private void initView() {
		logininfo = new Logininfo(this);
		imView_back = (ImageView) findViewById(R.id.imageview_setting_email_novalid_back);
		btn_change = (Button) findViewById(R.id.btn_setting_email_novalid_changeEmail);
		btn_confirm = (Button) findViewById(R.id.btn_setting_email_novalid_comfirm);
		tv_email = (TextView) findViewById(R.id.textview_setting_email_novalid_email);
		// The address shown comes from local storage, and the confirm button resends to that same
		// stored value.
		tv_email.setText(logininfo.getEmail());

		receiver = new EmailBroadCast();
		IntentFilter filter = new IntentFilter("com.email.valid.action");
		registerReceiver(receiver, filter);
	};

	class EmailBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent matching the filter closes this screen; its contents are not read.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}


	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is null for -1 and is read only in cases 0 and 1.
			PassInfo info = (PassInfo) msg.obj;
			switch (msg.what) {
			case -1:
				Toast.makeText(Setting_EmailNoValidActivity.this, "服务器异常或访问超时！",
						Toast.LENGTH_SHORT).show();
				break;

			case 0:
				Toast.makeText(Setting_EmailNoValidActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// 邮件重发成功
				Toast.makeText(Setting_EmailNoValidActivity.this,
						info.getMessage(), Toast.LENGTH_SHORT).show();
				// This screen stays open behind the success page and finishes only on Back or on
				// the broadcast.
				Intent intent = new Intent(
						Setting_EmailNoValidActivity.this,
						Setting_EmailValidSuccessActivity.class);
				startActivity(intent);

				break;
			default:
				break;
			}
			cancelDialog();
		};
	};

	/**
	 * 绑定电子邮箱
	 * 
	 * @param email
	 *            电子邮箱
	 */
	private void sendEmail(final String email) {
		if (Tools.IsNetWork(this) == 0) {
			Toast.makeText(this, this.getString(R.string.net_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			// The member id comes from local storage, and the email is the stored address passed
			// in by the confirm button.
			final String jsonPrames = "{\"key\":\"bind_email\",\"condition\":{\"mid\":\""
					+ logininfo.getMid()
					+ "\",\"email\":\""
					+ email
					+ "\"},\"limit\":\"1\"}";

			// cancelDialog later nulls pd, so each resend builds a new dialog with this message.
			showDialog("请稍候……");
			new Thread() {
				public void run() {
					String jsonstr = Net.setLogin_Register(
							Setting_EmailNoValidActivity.this, jsonPrames);
					if (jsonstr == null) {
						handler.sendEmptyMessage(-1);
					} else {
						// Wrapping the single reply object in brackets lets getLists parse it as a
						// one-element list that is read at index 0.
						String longStr = "[" + jsonstr + "]";
						List<PassInfo> passInfos = ParseJsonToObject
								.getLists(longStr);
						// A null parse result sends -1, which closes the dialog. Message.obtain()
						// starts with what 0, so an unknown status is shown as a failure.
						if (passInfos != null) {
							PassInfo info = passInfos.get(0);
							Message msg = Message.obtain();
							msg.obj = info;
							if ("0".equals(info.getStatus())) {
								msg.what = 0;
							} else if ("1".equals(info.getStatus())) {
								// 邮件重发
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
		if (v.getId() == R.id.imageview_setting_email_novalid_back) {
			finish();
		} else if (v.getId() == R.id.btn_setting_email_novalid_changeEmail) {
			Intent intent = new Intent(this, Setting_EmailValidActivity.class);
			intent.putExtra("flag", "change");
			startActivity(intent);
		} else if (v.getId() == R.id.btn_setting_email_novalid_comfirm) {
			// 重新发送邮件
			sendEmail(logininfo.getEmail());
		}
	}

	private void showDialog(String message) {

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

}
