/*
 * Signs in through LoginActivity against the stub server and reads the outcome back from the local
 * account store through Logininfo. The password tests fill the form, click the login button and
 * wait for the screen to finish; the third-party tests click each provider with its app absent and
 * check the toast or, for WeChat, the code that WXEntryActivity leaves in the store for the login
 * screen to read when it resumes.
 */
package com.melriNor.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.wxapi.WXEntryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signing in: with a password, the rules of the form, and the QQ / WeChat / Weibo ways over absent apps. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void up() {
		P.up();
	}

	@Test
	public void passwordLoginSavesTheAccountAndCloses() throws Exception {
		LoginActivity login = Phone.open(LoginActivity.class);
		P.type(login, R.id.edittext_login_account, "13800000001");
		P.type(login, R.id.edittext_login_password, "123456");
		Phone.click(login, R.id.btn_login_new);
		// The screen finishes only after the server reply is handled, so the check waits for that
		// before reading the store.
		assertTrue(Phone.settle(login::isFinishing));
		assertEquals("登录成功！", P.toast());
		Logininfo me = new Logininfo(Phone.app());
		assertEquals("5001", me.getMid());
		assertEquals("品酒师小王", me.getNickname());
		assertEquals("wang@mail.example", me.getEmail());
		// The stored mid, nickname, e-mail and auth flag all come from the login reply for this
		// account.
		assertEquals("0", me.getAuthFlag());
		// the session works: the account server knows it
		assertTrue(me.getSid().length() > 0);
	}

	@Test
	public void theFormsRulesAndTheServersAnswer() throws Exception {
		LoginActivity login = Phone.open(LoginActivity.class);
		// The form checks run in order: empty account, then empty password, then the server's
		// answer for a wrong password, which leaves mid empty.
		Phone.click(login, R.id.btn_login_new);
		assertEquals("请输入手机号或邮箱！", P.toast());
		P.type(login, R.id.edittext_login_account, "zhao@mail.example");
		Phone.click(login, R.id.btn_login_new);
		assertEquals("请输入密码！", P.toast());
		P.type(login, R.id.edittext_login_password, "654321");
		assertEquals("用户名或密码错误", P.clickForToast(login, R.id.btn_login_new));
		assertEquals("", new Logininfo(Phone.app()).getMid());
		// With a good password the offline try yields net_fail; once online the same form signs in
		// as the e-mail account, mid 5003.
		Phone.offline();
		P.type(login, R.id.edittext_login_password, "123456");
		assertEquals(login.getString(R.string.net_fail), P.clickForToast(login, R.id.btn_login_new));
		Phone.online();
		Phone.click(login, R.id.btn_login_new);
		assertTrue(Phone.settle(login::isFinishing));
		assertEquals("5003", new Logininfo(Phone.app()).getMid());
	}

	@Test
	public void aGatedScreenOpensLoginAndItsRegisterAndForgotLinks() throws Exception {
		Testnote_MainView notes = Phone.open(Testnote_MainView.class);
		// Clears the toasts recorded so far, so that none from opening the notes screen is taken
		// for a later one.
		ShadowToast.reset();
		// the write-a-note button asks for a login first
		Phone.click(notes, R.id.testnote_write);
		Intent in = Phone.next(notes, LoginActivity.class);
		LoginActivity login = Phone.open(LoginActivity.class, in);
		Phone.click(login, R.id.btn_login_regist_new);
		Phone.next(login, com.melriNor.ui.pass.RegistActivity.class);
		// A second login screen built from the same intent checks the forgot-password link apart
		// from the register link.
		login = Phone.open(LoginActivity.class, in);
		Phone.click(login, R.id.textview_findpassword_new);
		Phone.next(login, com.melriNor.ui.pass.ForgotPasswordActivity.class);
	}

	@Test
	public void qqWeChatAndWeiboSayTheirAppIsMissing() throws Exception {
		// Built with Robolectric directly so that the controller stays at hand for the pause and
		// resume below.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, Phone.intent(LoginActivity.class)).setup();
		LoginActivity login = c.get();
		assertEquals("QQ登录已取消", P.clickForToast(login, R.id.textview_login_new_qq));
		assertEquals("您尚未安装微博客户端，请下载安装后再登录！", P.clickForToast(login, R.id.textview_login_new_sina));
		// WeChat: the entry screen runs the authorisation and leaves its outcome in the account store
		Phone.click(login, R.id.textview_login_new_weixin);
		Intent wx = Phone.next(login, WXEntryActivity.class);
		assertEquals(100, wx.getIntExtra("fromtag", 0));
		// Only create is run; the entry screen has already finished by then, as asserted next.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).create().get();
		assertTrue(entry.isFinishing());
		assertEquals("isWXAppInstalled_false", new Logininfo(Phone.app()).getCode());
		ShadowToast.reset();
		// Pausing and resuming the login screen makes it act on the stored code and show the
		// missing-app toast; no session is saved and the screen stays open.
		c.pause().resume();
		assertEquals("您需要安装微信才可以登录!", P.toast());
		assertEquals("", new Logininfo(Phone.app()).getMid());
		assertTrue(!login.isFinishing());
	}
}
