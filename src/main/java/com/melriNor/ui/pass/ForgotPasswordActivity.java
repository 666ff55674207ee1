package com.melriNor.ui.pass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.ui.pass.view.Forgot_FirstStepView;
import com.melriNor.ui.pass.view.UiManager;

/**
 * 找回密码Activity: hosts the Forgot_* step views through UiManager, as RegistActivity hosts the
 * Regist_* steps.
 */
public class ForgotPasswordActivity extends Activity {
	private static ForgotPasswordActivity instance;
	private LinearLayout linear_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_layout);
		// Set before the first step view is built: the step views read it in field initialisers.
		instance = this;
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		linear_container = (LinearLayout) findViewById(R.id.linearLayout_forgotpw_container);
		UiManager.getInstance().setContainer(linear_container);
		UiManager.getInstance().setFirstView(Forgot_FirstStepView.class);
		UiManager.getInstance().changeView(Forgot_FirstStepView.class, bundle, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退到缓存中的上一步视图
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (UiManager.getInstance().changeCacheView()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public static ForgotPasswordActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		UiManager.getInstance().clearCache();
		super.onDestroy();
	}

}
