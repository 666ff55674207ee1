/*
 * Handles push-service broadcasts, choosing a branch by action string, and passes their data on
 * through static fields of Const rather than through intents or return values. A MESSAGE broadcast
 * stores the message text. A RECEIVE broadcast stores a method name, an error code and content
 * decoded from bytes. A notification CLICK stores title and content, raises two static flags on
 * MainTableView and launches that activity.
 */
package com.melriNor.ui.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriNor.manager.Const;
import com.melriNor.ui.main.MainTableView;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = "TAG";
	AlertDialog.Builder builder;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {

			String message = intent.getExtras().getString("message_string");
			
			// Both data branches set ACTION_Intent next to their data, marking which group of
			// Const fields was filled last.
			Const.ACTION_Intent = "com.baiud.pushdemo.action.MESSAGE";
			Const.EXTRA_MESSAGE = message;
			
		} else if (intent
				.getAction()
				.equals("com.baidu.android.pushservice.action.RECEIVE")){
			
			String method = intent.getStringExtra("method");
			int errCode = intent.getIntExtra("error_msg", 0);
			// new String(byte[]) decodes with the platform default charset.
			String content = new String(intent.getByteArrayExtra("content"));
			Const.ACTION_Intent = "bccsclient.action.RESPONSE";
			Const.RESPONSE_METHOD = method;
			Const.RESPONSE_ERRCODE = errCode;
			Const.RESPONSE_CONTENT = content;
			
		}else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			
			String title = intent.getStringExtra("notification_title");
			String content = intent.getStringExtra("notification_content");
			Const.title=title;
			Const.content=content;
			MainTableView.is_show=true;
			MainTableView.is_frompush=true;
			Intent aIntent = new Intent();
			aIntent.setClass(context, MainTableView.class);
			// NEW_TASK is required because a receiver's Context is not an Activity, and starting
			// an activity from such a context needs it.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(aIntent);

		} 
	}
	
}
