/*
 * Hosts the multi-step registration flow in one container. The UiManager singleton is given this
 * screen's layout and told which step view comes first, then it switches to that step with the
 * launching extras. Back presses go to UiManager first so they step back through cached views, and
 * the cache is cleared before the screen is destroyed.
 */
package com.melriNor.ui.pass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.melriNor.R;
import com.melriNor.ui.pass.view.Regist_FirstStepView;
import com.melriNor.ui.pass.view.UiManager;

/**
 * 注册Activity
 * 
 */
public class RegistActivity extends Activity {
	private static RegistActivity instance;
	private LinearLayout linear_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_new_layout);
		instance = this;
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		linear_container = (LinearLayout) findViewById(R.id.linearLayout_regist_container);
		UiManager.getInstance().setContainer(linear_container);
		UiManager.getInstance().setFirstView(Regist_FirstStepView.class);
		UiManager.getInstance().changeView(Regist_FirstStepView.class, bundle,
				true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退到缓存中的上一步视图
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A true result means an earlier step was shown, so the key is consumed; false lets
			// the default Back handling run.
			if (UiManager.getInstance().changeCacheView()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public static RegistActivity getInstance() {
		return instance;
	}

	@Override
	protected void onDestroy() {
		UiManager.getInstance().clearCache();
		super.onDestroy();
	}

}
