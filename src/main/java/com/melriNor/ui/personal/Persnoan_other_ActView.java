/*
 * Offers Message, Report and Cancel actions for another user, whose uid and name arrive as the
 * "tid" and "name" intent extras. Message opens the chat screen when logged in and the login
 * screen otherwise. Report posts feedback on a worker thread, and the handler shows a toast based
 * on JsonParseUtil's static result fields. Every click sets Const.falg to 1 and finishes the
 * activity right away, so the report result toast arrives after the screen is gone.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

/********
 * 他人信息中心 详细介绍页面，举报等
 ************/

public class Persnoan_other_ActView extends BaseActivity implements
		View.OnClickListener {

	private Button back, report;
	private Handler handler;
	private static final int MSG_NET_FAILE = 0;

	private static final int ACT_POST = 1;
	private static final int MSG_POST = 2;
	private Logininfo logininfo;
	private View view;
	/**
	 * These defaults are replaced in initView by getStringExtra, which yields null when an extra
	 * is absent.
	 */
	private String touid = "", name = "";
	private Button message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 建立时
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choic);
		initView();// 应用控件
		// Created on the main thread in onCreate, so handleMessage runs there even though messages
		// come from the worker thread.
		handler = new Handler() {

			public void handleMessage(android.os.Message msg) {// 操作时进行通知

				super.handleMessage(msg);
				// Runs for every message type before the switch.
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(Persnoan_other_ActView.this,
							getString(R.string.net_fail));
					break;
				case MSG_POST:
					// getUserActResult sets tag and failMessage on the worker thread before the
					// message is sent; an empty failMessage falls back to a generic failure text.
					if (JsonParseUtil.tag) {
						Tools.setToast(Persnoan_other_ActView.this, "举报成功！");
					} else {

						if (JsonParseUtil.failMessage.equals("")) {
							Tools.setToast(Persnoan_other_ActView.this, "举报失败！");
						} else {
							Tools.setToast(Persnoan_other_ActView.this,
									"" + JsonParseUtil.failMessage);
						}
					}
					break;
				}

			};

		};

	}

	protected void onDestroy() {
		super.onDestroy();

	}

	public void initView() {// 应用控件
		logininfo = new Logininfo(getApplicationContext());
		touid = getIntent().getStringExtra("tid");
		name = getIntent().getStringExtra("name");
		view = (View) findViewById(R.id.choic_bac);
		message = (Button) findViewById(R.id.choic_photo);
		report = (Button) findViewById(R.id.choic_local);
		back = (Button) findViewById(R.id.choic_back);
		message.setText("私信");
		report.setText("举报");
		back.setText("取消");

		message.setOnClickListener(this);
		report.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {// 按键执行
		switch (v.getId()) {

		case R.id.choic_photo:
			// An empty mid is treated as not logged in.
			if (!logininfo.getMid().equals("")) {// 已经登录
				Intent it = new Intent(this, Message_chatView.class);
				it.putExtra("touid", this.touid);
				it.putExtra("name", this.name);
				startActivity(it);
			} else {
				Tools.setToast(this, "您还未登录，请先登录！");
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;
		case R.id.choic_local:
			initThread(ACT_POST);
			break;
		case R.id.choic_back:

			break;
		}
		// This runs after every branch, so all three buttons close the screen; a started report
		// thread keeps running and still posts its toast.
		Const.falg = 1;
		this.finish();
	}

	/**
	 * 
	 * 建立线程
	 */
	private void initThread(final int state) {// 建立线程
		new Thread() {

			public void run() {
				String jsonstr2;
				// A freshly obtained message has what = 0, which equals MSG_NET_FAILE, so any
				// state other than ACT_POST reports a network failure.
				Message msg = handler.obtainMessage();
				if (Tools.IsNetWork(getApplicationContext()) != 0) {
					switch (state) {
					// Only ACT_POST sends a request; other states leave what at 0, MSG_NET_FAILE.
					case ACT_POST:
						// The report sends the target uid, the own uid and an empty string under
						// the "user.feedback" action.
						jsonstr2 = Net
								.setNet(NetParameters.setpersonanReport(
										Persnoan_other_ActView.this.touid,
										logininfo.getUid(), ""),
										"user.feedback");
						// A null response is reported as a network failure instead of being
						// parsed.
						if (jsonstr2 != null) {
							msg.what = MSG_POST;
							JsonParseUtil.getUserActResult(jsonstr2);
						} else {
							msg.what = MSG_NET_FAILE;
						}
					}
				} else {
					msg.what = MSG_NET_FAILE;
				}
				handler.sendMessage(msg);
			};

		}.start();
	}

}
