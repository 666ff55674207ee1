package com.melriNor.ui.main;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.set.SetView;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.ui.view.CustomActivity;
import com.melriNor.util.Tools;

/**
 * 主界面: hosts the home, testnote, gouwu (cart), personal and more tabs at indices 0 to 4 behind
 * a hidden TabWidget, switched by the five bottom buttons; tapping the current one reloads it. The
 * int extra "tabid" chooses the tab, also when the screen is opened again. The cart button carries
 * the cart number badge.
 */
public class MainTableView extends TabActivity implements View.OnClickListener {
	public static final String ACTION_CART_NUM_REFRESH = "com.eswine.CART_NUM_REFRESH";
	/** Set by PushMessageReceiver when a notification is tapped: show Const.title/content. */
	public static boolean is_show = false;
	/** Set with is_show: HomeView loads its banner without a progress dialog. */
	public static boolean is_frompush = false;

	private static final int TAB_HOME = 0, TAB_TESTNOTE = 1, TAB_GOUWU = 2, TAB_PERSONAL = 3,
			TAB_MORE = 4;

	private TabHost mTabHost;
	private int tabId = TAB_HOME;
	private TextView[] btns = new TextView[5];
	private TextView cartnum;
	private Logininfo logininfo;

	/** Normal and current backgrounds of the five buttons, in tab order. */
	private final int[] bg_normal = { R.drawable.bottom_btn_home, R.drawable.bottom_btn_testnote,
			R.drawable.bottom_btn_gouwu, R.drawable.bottom_btn_personal, R.drawable.bottom_btn_more };
	private final int[] bg_current = { R.drawable.bottom_btn_home2,
			R.drawable.bottom_btn_testnote2, R.drawable.bottom_btn_gouwu2,
			R.drawable.bottom_btn_personal2, R.drawable.bottom_btn_more2 };

	private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCartNum();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_table);
		logininfo = new Logininfo(getApplicationContext());
		init();
		registerReceiver(cartReceiver, new IntentFilter(ACTION_CART_NUM_REFRESH));
	}

	private void init() {
		btns[TAB_HOME] = (TextView) findViewById(R.id.main_tab_home);
		btns[TAB_TESTNOTE] = (TextView) findViewById(R.id.main_tab_testnote);
		btns[TAB_GOUWU] = (TextView) findViewById(R.id.main_tab_gouwu);
		btns[TAB_PERSONAL] = (TextView) findViewById(R.id.main_tab_personal);
		btns[TAB_MORE] = (TextView) findViewById(R.id.main_tab_more);
		cartnum = (TextView) findViewById(R.id.cartnum);
		for (int i = 0; i < btns.length; i++) {
			btns[i].setOnClickListener(this);
		}

		mTabHost = this.getTabHost();
		TabHost.TabSpec tp01 = mTabHost.newTabSpec("HomeView").setIndicator("home")
				.setContent(new Intent(this, HomeView.class));
		mTabHost.addTab(tp01);

		TabHost.TabSpec tp02 = mTabHost.newTabSpec("Testnote_MainView").setIndicator("testnote")
				.setContent(new Intent(this, Testnote_MainView.class));
		mTabHost.addTab(tp02);

		TabHost.TabSpec tp03 = mTabHost.newTabSpec("ShoppingCarActivity").setIndicator("gouwu")
				.setContent(new Intent(this, ShoppingCarActivity.class));
		mTabHost.addTab(tp03);

		TabHost.TabSpec tp04 = mTabHost.newTabSpec("PersonalView").setIndicator("personal")
				.setContent(new Intent(this, PersonalView.class));
		mTabHost.addTab(tp04);

		TabHost.TabSpec tp05 = mTabHost.newTabSpec("SetView").setIndicator("more")
				.setContent(new Intent(this, SetView.class));
		mTabHost.addTab(tp05);

		// The "tabid" extra chooses the starting tab and defaults to 0.
		int id = getIntent().getIntExtra("tabid", TAB_HOME);
		setTab(needLogin(id) ? TAB_HOME : id);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra("tabid")) {
			int id = intent.getIntExtra("tabid", TAB_HOME);
			setTab(needLogin(id) ? TAB_HOME : id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		showCartNum();
		if (is_show) {
			is_show = false;
			Intent it = new Intent(this, CustomActivity.class);
			it.putExtra("notification_title", Const.title);
			it.putExtra("notification_content", Const.content);
			startActivity(it);
		}
		// The tabs have resumed by now, so HomeView has read it.
		is_frompush = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cartReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int index;
		if (id == R.id.main_tab_home) {
			index = TAB_HOME;
		} else if (id == R.id.main_tab_testnote) {
			index = TAB_TESTNOTE;
		} else if (id == R.id.main_tab_gouwu) {
			index = TAB_GOUWU;
		} else if (id == R.id.main_tab_personal) {
			index = TAB_PERSONAL;
		} else if (id == R.id.main_tab_more) {
			index = TAB_MORE;
		} else {
			return;
		}
		if (needLogin(index)) {
			Tools.setToast(this, "您还未登录，请先登录！");
			startActivity(new Intent(this, LoginActivity.class));
		} else if (index == tabId) {
			// Tapping the current tab again reloads it.
			refreshTab(index);
		} else {
			setTab(index);
		}
	}

	private void refreshTab(int index) {
		if (index == TAB_HOME && HomeView.getInstance() != null) {
			HomeView.getInstance().refreshData();
		} else if (index == TAB_TESTNOTE && Testnote_MainView.getInstance() != null) {
			Testnote_MainView.getInstance().refreshData();
		} else if (index == TAB_GOUWU && ShoppingCarActivity.getInstance() != null) {
			ShoppingCarActivity.getInstance().getData();
		} else if (index == TAB_PERSONAL && PersonalView.getInstance() != null) {
			PersonalView.getInstance().refreshData();
		}
	}

	/** The cart and the personal tab show an account's data, so they need a login. */
	private boolean needLogin(int index) {
		return (index == TAB_GOUWU || index == TAB_PERSONAL) && logininfo.getMid().equals("");
	}

	private void setTab(int index) {
		if (index < TAB_HOME || index > TAB_MORE) {
			index = TAB_HOME;
		}
		tabId = index;
		for (int i = 0; i < btns.length; i++) {
			btns[i].setBackgroundResource(i == index ? bg_current[i] : bg_normal[i]);
			btns[i].setSelected(i == index);
		}
		mTabHost.setCurrentTab(index);
	}

	/** 购物车数量: hidden for "0" and "-1" (none, or not known), "99+" past two digits. */
	private void showCartNum() {
		String num = logininfo.getCartnum();
		if (num.equals("0") || num.equals("-1") || num.equals("")) {
			cartnum.setVisibility(View.GONE);
		} else {
			if (num.length() > 2) {
				cartnum.setText("99+");
			} else {
				cartnum.setText(num);
			}
			cartnum.setVisibility(View.VISIBLE);
		}
	}
}
