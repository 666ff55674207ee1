/*
 * A nickname editor: it loads the "uname" extra, checks the typed name, and uploads it on a worker
 * thread. The name must consist only of CJK ideographs or word characters, must not start with an
 * underscore, and must be 2 to 14 bytes in GBK. When the server accepts the name, it is returned
 * to PersonalEditView with result code 2. Leaving by the back button or the Back key returns an
 * empty name.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalEdit_name extends BaseActivity implements View.OnClickListener {

	private Button ok, back;
	private EditText name;
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_UPDATE_SUCCESS = 3;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_edit_name);
		initView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(PersonalEdit_name.this,
							getString(R.string.net_fail));
					break;
				case MSG_UPDATE_SUCCESS:
					// A server-side rejection shows the message and keeps the screen open for
					// another try.
					if (!JsonParseUtil.tag) {
						Tools.setToast(PersonalEdit_name.this, "" + JsonParseUtil.failMessage);
						return;
					}
					Intent it = new Intent(PersonalEdit_name.this,
							PersonalEditView.class);
					it.putExtra("uname", name.getText().toString());
					// Result code 2 selects the nickname branch of
					// PersonalEditView.onActivityResult.
					setResult(2, it);
					finish();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		back = (Button) findViewById(R.id.personal_edit_back);
		ok = (Button) findViewById(R.id.personal_edit_save);
		name = (EditText) findViewById(R.id.personal_edit_username);
		Intent intent = getIntent();
		name.setText(intent.getStringExtra("uname"));
		name.setSelection(name.length());
		ok.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_edit_back:
			Intent it = new Intent(PersonalEdit_name.this, PersonalEditView.class);
			it.putExtra("uname", "");
			setResult(2, it);
			finish();
			break;
		case R.id.personal_edit_save:
			int size = 0;
			try {
				// GBK uses 1 byte per ASCII char and 2 per CJK ideograph, so "ab" gives 2, 7
				// ideographs give 14 and 8 give 16; if GBK is unsupported, size stays 0 and the
				// name fails the length check.
				size = name.getText().toString().getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The format check runs first. Names that pass it are then checked for length, so "a"
			// gets the length toast and "a-b" gets the format toast.
			if(!isEmail(name.getText().toString())||name.getText().toString().startsWith("_", 0)){
				Tools.setToast(getApplicationContext(), "昵称字符格式不正确！");
				System.out.println("昵称字符格式不正确！");
			}else{
				if(size<2||size>14){
					Tools.setToast(getApplicationContext(), "昵称字符长度不正确！");
					System.out.println("昵称字符长度不正确！");
				}else{
					initThread();
				}
			}
			break;
		}
	}

	private void initThread() {

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// When IsNetWork returns 0, what stays 0 (MSG_NET_FAILE) and the failure toast is
				// shown.
				if (Tools.IsNetWork(getApplicationContext()) != 0) {
					String jsonstr = Net.setNet(NetParameters.setUpdateNick(
							new Logininfo(PersonalEdit_name.this.getApplicationContext())
									.getUid(), name.getText().toString()),
							"user.update_uname");
					// 判断服务器是否返回正确数据
					if (jsonstr != null) {
						msg.what = MSG_UPDATE_SUCCESS;
						JsonParseUtil.getUserActResult(jsonstr);
					} else {
						msg.what = MSG_NET_FAILE;
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
/**
 * 字符校验
 */
	public boolean isEmail(String email) {
		// The whole string must match: ideographs from U+4E00 to U+9FA5 or \w (ASCII letters,
		// digits, underscore), at least one char, so an empty name fails.
		String str = "[\u4e00-\u9fa5\\w]+";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True is returned for Back, other keys return the super result. Back always ends the screen with an empty name.
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(PersonalEdit_name.this, PersonalEditView.class);
			it.putExtra("uname", "");
			setResult(2, it);
			finish();
			return true;
		}
		return handled;
	}
}
