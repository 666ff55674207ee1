/*
 * A description editor: it loads the text from the "info" extra, shows how many of 70 characters
 * remain, and on save uploads the text on a worker thread. When the server accepts the text, it is
 * returned to PersonalEditView with result code 3. Leaving by the back button or the Back key also
 * returns code 3, with an empty string, which the caller shows as the placeholder.
 */
package com.melriNor.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

public class PersonalEdit_info extends BaseActivity implements View.OnClickListener {

	private Button ok, back;
	private EditText info;
	private static final int MSG_NET_FAILE = 0;
	private static final int MSG_UPDATE_SUCCESS = 3;
	private Handler handler;
	private TextView num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_edit_info);
		initView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAILE:
					Tools.setToast(PersonalEdit_info.this,
							getString(R.string.net_fail));
					break;
				case MSG_UPDATE_SUCCESS:
					// On a server-side failure the message is shown and the screen stays open, so
					// the user can edit and save again.
					if (!JsonParseUtil.tag) {
						Tools.setToast(PersonalEdit_info.this, "" + JsonParseUtil.failMessage);
						return;
					}
					Intent it = new Intent(PersonalEdit_info.this,
							PersonalEditView.class);
					it.putExtra("info", info.getText().toString());
					// Result code 3 selects the description branch of
					// PersonalEditView.onActivityResult.
					setResult(3, it);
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
		info = (EditText) findViewById(R.id.personal_edit_info);
		info.addTextChangedListener(watcher);
		num = (TextView) findViewById(R.id.personal_edit_infoNum);
		Intent intent = getIntent();
		info.setText(intent.getStringExtra("info"));
		info.setSelection(info.length());
		ok.setOnClickListener(this);
		back.setOnClickListener(this);
		num.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_edit_back:
			Intent it = new Intent(PersonalEdit_info.this, PersonalEditView.class);
			it.putExtra("info", "");
			setResult(3, it);
			finish();
			break;
		case R.id.personal_edit_save:
			// The limit counts Java chars; 70 passes, while 71 shows the toast and nothing is
			// uploaded.
			if(info.getText().toString().length()>70){
				Tools.setToast(getApplicationContext(), "内容长度不得超过70个字！");
				System.out.println("内容长度不得超过70个字！");
			}else{
				initThread();
			}
			break;
		// Tapping the remaining-count label clears the text, which also resets the counter to 70
		// through the watcher.
		case R.id.personal_edit_infoNum:
			info.setText("");
			break;
		}
	}

	private void initThread() {

		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// If IsNetWork returns 0, the message keeps what 0 (MSG_NET_FAILE), so the
				// network-failure toast is shown.
				if (Tools.IsNetWork(getApplicationContext()) != 0) {
					String jsonstr = Net.setNet(NetParameters.setUpdateInfo(
							new Logininfo(PersonalEdit_info.this.getApplicationContext())
									.getUid(), info.getText().toString()),
							"user.update_description");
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

	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows how many characters remain; 65 typed gives "5  X", and 72 typed gives "-2  X",
			// because nothing caps the input here.
			num.setText((70 - s.length())+"  X");
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call runs first; true is returned for Back, other keys return the super result.
		// A back press always returns "".
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(PersonalEdit_info.this, PersonalEditView.class);
			it.putExtra("info", "");
			setResult(3, it);
			finish();
			return true;
		}
		return handled;
	}

}
