/*
 * Hosts three tasting-note lists as tabs (new, my, follow), switched by custom text buttons, plus
 * a write button that opens the note editor. Opening the my or follow tab and writing a note both
 * need a non-empty member id from Logininfo; otherwise the login screen opens. tabId records the
 * selected tab and sends refreshData to that view's static instance. onResume works with the note
 * editor through a value kept on the application object.
 */
package com.melriNor.ui.testnote;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Tools;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class Testnote_MainView extends TabActivity implements View.OnClickListener {
	public static Testnote_MainView instance = null;
	private Intent it;
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	private Logininfo logininfo;
	private String uid = "";
	private TabHost mTabHost;
	/**
	 * Index of the selected tab, in the order the tabs are added: 0 new, 1 my, 2 follow.
	 */
	private int tabId = 0;
	private JiupingApp app;
	private TextView btn_new, btn_my, btn_follow;
	private ImageView write;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testingnote_tab);
		instance = this;
		app=(JiupingApp) getApplication();
		sp = getSharedPreferences("Testnote_MainView", Context.MODE_PRIVATE);
		et = sp.edit();
		init();
	}

	public static Testnote_MainView getInstance() {
		return instance;
	}

	private void init() {
		logininfo = new Logininfo(getApplicationContext());
		uid = logininfo.getUid();
		write = (ImageView) findViewById(R.id.testnote_write);
		btn_new = (TextView) findViewById(R.id.testnote_downlist_new);
		btn_my = (TextView) findViewById(R.id.testnote_downlist_my);
		btn_follow = (TextView) findViewById(R.id.testnote_downlist_follow);
		btn_new.setBackgroundResource(R.drawable.btn_testnote_left_press);
		btn_new.setOnClickListener(this);
		btn_my.setOnClickListener(this);
		btn_follow.setOnClickListener(this);
		write.setOnClickListener(this);
		it = this.getIntent();
		// The tab to open first comes from the launching intent's tabid extra and defaults to 0,
		// the new tab.
		tabId = it.getIntExtra("tabid", 0);
		mTabHost = this.getTabHost();
		// Each tab's content is its own activity, started from an Intent inside this TabActivity.
		TabHost.TabSpec tp01 = mTabHost
				.newTabSpec("Testnote_NewView")
				.setIndicator("new")
				.setContent(new Intent(this, Testnote_NewView.class));
		mTabHost.addTab(tp01);

		TabHost.TabSpec tp02 = mTabHost
				.newTabSpec("Testnote_MyView")
				.setIndicator("my")
				.setContent(new Intent(this, Testnote_MyView.class));
		mTabHost.addTab(tp02);

		TabHost.TabSpec tp03 = mTabHost
				.newTabSpec("Testnote_FollowView")
				.setIndicator("follow")
				.setContent(new Intent(this, Testnote_FollowView.class));
		mTabHost.addTab(tp03);
	
		mTabHost.setCurrentTab(tabId);
		// -1 means no note was written. onResume treats any other value as a reason to return to
		// the New tab and refresh it, then sets it back to -1.
		app.setWriteTestnote_imgNum(-1);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.testnote_write:
			StatService.trackCustomEvent(Testnote_MainView.this, "newnote",
					"新建酒评");
			// Disabled so repeated taps cannot open several screens; onResume turns it back on.
			write.setClickable(false);
			// An empty member id counts as logged out, for writing and for the my and follow tabs.
			if (!logininfo.getMid().equals("")) {
				MobclickAgent.onEvent(this, "HOME_NAVIGATION_WRITE_COMMENT");
				Intent write = new Intent(this, AddView.class);
				write.putExtra("upORadd", 0);
				startActivity(write);
			} else {
				Tools.setToast(this, "您还未登录，请先登录！");
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;
		case R.id.testnote_downlist_new:
			btn_new.setBackgroundResource(R.drawable.btn_testnote_left_press);
			btn_my.setBackgroundResource(R.drawable.btn_testnote_right_normal);
			btn_follow
					.setBackgroundResource(R.drawable.btn_testnote_middle_normal);
			// tabId changes together with the visible tab, so refreshData targets the tab on
			// screen.
			tabId = 0;
			mTabHost.setCurrentTab(tabId);
			break;
		case R.id.testnote_downlist_my:
			if (!logininfo.getMid().equals("")) {
				btn_new.setBackgroundResource(R.drawable.btn_testnote_left_normal);
				btn_my.setBackgroundResource(R.drawable.btn_testnote_right_press);
				btn_follow
						.setBackgroundResource(R.drawable.btn_testnote_middle_normal);
				tabId = 1;
				mTabHost.setCurrentTab(tabId);
			} else {
				Tools.setToast(this, "您还未登录，请先登录！");
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;
		case R.id.testnote_downlist_follow:
			if (!logininfo.getMid().equals("")) {
				btn_new.setBackgroundResource(R.drawable.btn_testnote_left_normal);
				btn_my.setBackgroundResource(R.drawable.btn_testnote_right_normal);
				btn_follow
						.setBackgroundResource(R.drawable.btn_testnote_middle_press);
				tabId = 2;
				mTabHost.setCurrentTab(tabId);
			} else {
				Tools.setToast(this, "您还未登录，请先登录！");
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any tabId other than 0, 1 or 2 refreshes nothing.
	 */
	public void refreshData() {
		if (tabId == 0) {
			Testnote_NewView.getInstance().refreshData();
		} else if (tabId == 1) {
			Testnote_MyView.getInstance().refreshData();
		} else if (tabId == 2) {
			Testnote_FollowView.getInstance().refreshData();
		}
	}

	public void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		
		// Re-enabled on every resume, whether the user returns from AddView, from the login screen
		// or from elsewhere.
		write.setClickable(true);
		// tabId is set to 0 before refreshData so the new tab's view is the one refreshed, and the
		// value is reset last so a later resume does not repeat this.
		if(app.getWriteTestnote_imgNum()!=-1){
			btn_new.setBackgroundResource(R.drawable.btn_testnote_left_press);
			btn_my.setBackgroundResource(R.drawable.btn_testnote_right_normal);
			btn_follow.setBackgroundResource(R.drawable.btn_testnote_middle_normal);
			tabId = 0;
			this.refreshData();
			mTabHost.setCurrentTab(tabId);
			write.setClickable(true);
			app.setWriteTestnote_imgNum(-1);
		}
	}

}
