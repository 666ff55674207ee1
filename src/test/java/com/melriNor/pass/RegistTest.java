/*
 * Walks the phone and e-mail sign-up flows and the SMS password reset through their step views,
 * against the backend P.up resets before each test. RegistActivity and ForgotPasswordActivity swap
 * step views held by UiManager, so step() reads the current view's class to tell which step is
 * shown. Phone.settle waits for step changes that follow a server reply. Each successful flow
 * finishes its activity and starts LoginActivity with the account and password as extras, and
 * signIn opens that intent and checks that the sign-in works. P.clickForToast is used where a
 * message arrives only after a server round trip.
 */
package com.melriNor.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.pass.ForgotPasswordActivity;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.pass.RegistActivity;
import com.melriNor.ui.pass.view.Forgot_SecondStepView;
import com.melriNor.ui.pass.view.Forgot_ThridStepView;
import com.melriNor.ui.pass.view.Regist_FirstStepView;
import com.melriNor.ui.pass.view.Regist_SecondStep_EmailView;
import com.melriNor.ui.pass.view.Regist_ThirdStep_PhonelView;
import com.melriNor.ui.pass.view.UiManager;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New accounts by phone and by e-mail, and a forgotten password reset by SMS; each ends on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {
	@Before
	public void up() {
		P.up();
	}

	private static Class<?> step() {
		// This only reflects the current test because P.up clears UiManager's cache; otherwise a
		// step view left from an earlier test could still be current.
		return UiManager.getInstance().getCurrentView().getClass();
	}

	/** The login screen that a last step opened signs in with what it was handed. */
	private static void signIn(Intent toLogin, String account, String pw) throws Exception {
		// The last step must hand over exactly the account and password just set, under the extras
		// phoneNum and pw.
		assertEquals(account, toLogin.getStringExtra("phoneNum"));
		assertEquals(pw, toLogin.getStringExtra("pw"));
		LoginActivity login = Phone.open(LoginActivity.class, toLogin);
		assertEquals(account, P.text(login, R.id.edittext_login_account));
		Phone.click(login, R.id.btn_login_new);
		// The latest toast is passed as the failure message, so a rejected sign-in shows the
		// server's reason. A non-empty stored mid then shows that the sign-in saved the account.
		assertTrue(P.toast(), Phone.settle(login::isFinishing));
		assertTrue(new Logininfo(Phone.app()).getMid().length() > 0);
	}

	@Test
	public void registerByPhone() throws Exception {
		// the number is read from the SIM card
		shadowOf((Application) Phone.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13912345678");
		RegistActivity reg = Phone.open(RegistActivity.class);
		assertEquals(Regist_FirstStepView.class, step());
		assertEquals("13912345678", P.text(reg, R.id.edittext_regist_first_inputphone));
		Phone.click(reg, R.id.btn_regist_first_phone_next);
		// Once the server accepts the number, the flow goes straight from the first step to the
		// third, the password step.
		assertTrue(Phone.settle(() -> step() == Regist_ThirdStep_PhonelView.class));
		P.type(reg, R.id.edittext_regist_phone_third_password1, "abc123");
		Phone.click(reg, R.id.btn_regist_third_phone_commit);
		assertTrue(Phone.settle(reg::isFinishing));
		assertEquals("注册成功", P.toast());
		signIn(Phone.next(reg, LoginActivity.class), "13912345678", "abc123");
		// The server names a new phone account 用户 followed by the number's last four digits, so
		// 13912345678 becomes 用户5678.
		assertEquals("用户5678", new Logininfo(Phone.app()).getNickname());
	}

	@Test
	public void phoneRegistrationRulesAndBackKey() throws Exception {
		RegistActivity reg = Phone.open(RegistActivity.class);
		Phone.click(reg, R.id.btn_regist_first_phone_next);
		// The checks run in order: an empty number, then a number too short to be valid, then a
		// number the backend already has, which needs a server reply and so goes through
		// clickForToast.
		assertEquals("请输入手机号码！", P.toast());
		P.type(reg, R.id.edittext_regist_first_inputphone, "1391234");
		Phone.click(reg, R.id.btn_regist_first_phone_next);
		assertEquals("手机号码格式错误！", P.toast());
		P.type(reg, R.id.edittext_regist_first_inputphone, "13800000001");
		assertEquals("该手机号已注册", P.clickForToast(reg, R.id.btn_regist_first_phone_next));
		assertEquals(Regist_FirstStepView.class, step());
		Phone.offline();
		P.type(reg, R.id.edittext_regist_first_inputphone, "13912345678");
		Phone.click(reg, R.id.btn_regist_first_phone_next);
		// Offline, the tap only toasts the network failure; back online, the same number is
		// accepted.
		assertEquals(reg.getString(R.string.net_fail), P.toast());
		Phone.online();
		Phone.click(reg, R.id.btn_regist_first_phone_next);
		assertTrue(Phone.settle(() -> step() == Regist_ThirdStep_PhonelView.class));
		Phone.click(reg, R.id.btn_regist_third_phone_commit);
		// The password is checked for emptiness first, then for a length of 6 to 20, so "12345"
		// with 5 characters fails the length rule.
		assertEquals("密码不能为空！", P.toast());
		P.type(reg, R.id.edittext_regist_phone_third_password1, "12345");
		Phone.click(reg, R.id.btn_regist_third_phone_commit);
		assertEquals("密码长度为6到20位之间！", P.toast());
		// the back key returns to the first step; the screen stays
		assertTrue(reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Regist_FirstStepView.class, step());
		// its 登录 button goes to the login screen instead
		Phone.click(reg, R.id.btn_regist_first_right_phone_login);
		Phone.next(reg, LoginActivity.class);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerByEmail() throws Exception {
		RegistActivity reg = Phone.open(RegistActivity.class);
		// Tapping this text switches the first step from the phone form to the e-mail form.
		Phone.click(reg, R.id.textview_regist_first_phone_email);
		Phone.click(reg, R.id.btn_regist_first_email_next);
		assertEquals("请输入注册邮箱！", P.toast());
		P.type(reg, R.id.edittext_regist_first_inputEmail, "qian@mail.example");
		Phone.click(reg, R.id.btn_regist_first_email_next);
		// The address is checked before the password, and "abc" with 3 characters is under the
		// 6-character minimum.
		assertEquals("请输入密码！", P.toast());
		P.type(reg, R.id.edittext_regist_first_inputEmail_pw, "abc");
		Phone.click(reg, R.id.btn_regist_first_email_next);
		assertEquals("密码长度为6-20位！", P.toast());
		P.type(reg, R.id.edittext_regist_first_inputEmail_pw, "qian2024");
		Phone.click(reg, R.id.btn_regist_first_email_next);
		assertTrue(Phone.settle(() -> step() == Regist_SecondStep_EmailView.class));
		assertEquals("qian@mail.example", P.text(reg, R.id.textview_regist_second_email));
		assertEquals("已发送到 qian@mail.example ，请登录邮箱查收并完成验证", P.text(reg, R.id.textview_regist_second_email_info));
		// A code recorded for the address shows that the backend sent a verification mail.
		assertTrue(StubServer.lastCode("qian@mail.example") != null);
		// Commit needs no code entered and finishes at once, handing the address and password to
		// the login screen.
		Phone.click(reg, R.id.btn_regist_second_email_commit);
		assertTrue(reg.isFinishing());
		signIn(Phone.next(reg, LoginActivity.class), "qian@mail.example", "qian2024");
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		ForgotPasswordActivity fp = Phone.open(ForgotPasswordActivity.class);
		Phone.click(fp, R.id.btn_forgotpw_first_next);
		assertEquals("手机号码不能为空！", P.toast());
		P.type(fp, R.id.edittext_forgotpw_first_inputphone, "23800000002");
		Phone.click(fp, R.id.btn_forgotpw_first_next);
		// A number starting with 2 fails the format rule, a well-formed number the backend does
		// not know fails the registration check, and 13800000002 is a registered account.
		assertEquals("请输入合法格式的手机号！", P.toast());
		P.type(fp, R.id.edittext_forgotpw_first_inputphone, "13900000000");
		assertEquals("该手机号未注册", P.clickForToast(fp, R.id.btn_forgotpw_first_next));
		P.type(fp, R.id.edittext_forgotpw_first_inputphone, "13800000002");
		Phone.click(fp, R.id.btn_forgotpw_first_next);
		assertTrue(Phone.settle(() -> step() == Forgot_SecondStepView.class));
		assertEquals("13800000002", P.text(fp, R.id.textview_forgotpw_second_phoneNum));
		// the resend button counts down
		Phone.until(() -> P.text(fp, R.id.btn_forgotpw_second_reget).endsWith("S"));
		// While the countdown runs, its label ends in S and the button cannot be tapped.
		assertTrue(!fp.findViewById(R.id.btn_forgotpw_second_reget).isClickable());
		P.type(fp, R.id.edittext_forgotpw_second_code, "12a456");
		Phone.click(fp, R.id.btn_forgotpw_second_next);
		// The format check comes before the length check, so a letter is reported even when the
		// length is right, and five digits fail only on length.
		assertEquals("验证码格式不正确！", P.toast());
		P.type(fp, R.id.edittext_forgotpw_second_code, "12345");
		Phone.click(fp, R.id.btn_forgotpw_second_next);
		assertEquals("请输入长度为6位的验证码！", P.toast());
		// after two minutes a new code may be asked for; the old one no longer counts
		String first = StubServer.lastCode("13800000002");
		// Idling 121 seconds runs the main looper just past the two-minute countdown, which then
		// restores the button label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新获取", P.text(fp, R.id.btn_forgotpw_second_reget));
		assertEquals("验证码已发送", P.clickForToast(fp, R.id.btn_forgotpw_second_reget));
		String code = StubServer.lastCode("13800000002");
		// The old code is tried only when the resend produced a different one; if the two match,
		// this check would not apply.
		if (!code.equals(first)) {
			P.type(fp, R.id.edittext_forgotpw_second_code, first);
			assertEquals("验证码错误", P.clickForToast(fp, R.id.btn_forgotpw_second_next));
		}
		// This types a six-digit code sure to be wrong: 000001 if the real code is 000000,
		// otherwise 000000.
		P.type(fp, R.id.edittext_forgotpw_second_code, code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误", P.clickForToast(fp, R.id.btn_forgotpw_second_next));
		P.type(fp, R.id.edittext_forgotpw_second_code, code);
		Phone.click(fp, R.id.btn_forgotpw_second_next);
		assertTrue(Phone.settle(() -> step() == Forgot_ThridStepView.class));
		P.type(fp, R.id.edittext_forgotpw_third_password1, "newpass1");
		Phone.click(fp, R.id.btn_forgotpw_third_reset);
		// The reset step first needs the second field filled, then needs both fields to match.
		assertEquals("请再次输入密码！", P.toast());
		P.type(fp, R.id.edittext_forgotpw_third_password2, "newpass2");
		Phone.click(fp, R.id.btn_forgotpw_third_reset);
		assertEquals("两次输入密码不同，请重新输入！", P.toast());
		P.type(fp, R.id.edittext_forgotpw_third_password2, "newpass1");
		Phone.click(fp, R.id.btn_forgotpw_third_reset);
		assertTrue(Phone.settle(fp::isFinishing));
		assertEquals("密码设置成功", P.toast());
		signIn(Phone.next(fp, LoginActivity.class), "13800000002", "newpass1");
		assertEquals("5002", new Logininfo(Phone.app()).getMid());
	}
}
