/*
 * Shows a simple screen titled 一时达 and, as soon as it is created, broadcasts the
 * com.publicWine.close action so that screens listening for it can close. Its buttons either
 * finish this screen or, after a double-click guard and a network check, open ShangouView.
 */
package com.melriNor.ui.home.onehourarrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.BaseActivity;
import com.melriNor.ui.shangou.ShangouView;
import com.melriNor.util.Tools;

public class YsdNoData extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private Button btn_goshangou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ysd_nodata);
		initView();
		// 向外界广播要关闭第二级页面的消息
		Intent intent = new Intent();
		intent.setAction("com.publicWine.close");
		sendBroadcast(intent);
	}

	private void initView() {

		((TextView) findViewById(R.id.textview_title)).setText("一时达");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_goshangou = (Button) findViewById(R.id.btn_goshangou);
		btn_goshangou.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.btn_goshangou) {
			// Taps that Tools.isFastDoubleClick flags are ignored, so one press opens at most one
			// screen.
			if (Tools.isFastDoubleClick()) {
				return;
			}
			// A result of 0 from IsNetWork is treated as no connection and only shows the network
			// failure toast.
			if (Tools.IsNetWork(this) != 0) {
				Intent intent_daogou = new Intent(this, ShangouView.class);
				startActivity(intent_daogou);
			} else {
				Tools.setToast(this, getString(R.string.net_fail));
			}
		}
	}
}
