/*
 * The ActivityGroup counterpart of the same exit hook: a Const.ACTION broadcast makes the
 * container finish itself.
 */
package com.melriNor.manager;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 多页面容器的基类：收到退出广播 Const.ACTION 时关闭页面
 */
public class BaseActivityGroup extends ActivityGroup {

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and removed in onDestroy. Keeping the pair matched
		// avoids leaking the receiver or unregistering one that isn't registered.
		registerReceiver(exitReceiver, new IntentFilter(Const.ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}
}
