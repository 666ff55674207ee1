/*
 * Drives the account screens end to end under Robolectric: each test signs in (or stays signed
 * out), opens the account page, clicks through to a child screen and checks its toasts, labels and
 * the intents it starts. Results are checked on both sides: the local account store read through
 * Logininfo, and the stub server's last code sent to a number or mailbox. Child screens are mostly
 * opened from the intent the screen before them started, so a step only passes if the one before
 * it navigated as expected.
 */
package com.melriNor.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.stubserver.StubServer;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.pass.PassActivity;
import com.melriNor.ui.pass.Setting_ChangePwActivity;
import com.melriNor.ui.pass.Setting_EmailNoValidActivity;
import com.melriNor.ui.pass.Setting_EmailValidActivity;
import com.melriNor.ui.pass.Setting_EmailValidExtrActivity;
import com.melriNor.ui.pass.Setting_EmailValidSuccessActivity;
import com.melriNor.ui.pass.Setting_MobileNoValidActivity;
import com.melriNor.ui.pass.Setting_MobileValidActivity;
import com.melriNor.ui.pass.Setting_MobileValidExtrActivity;
import com.melriNor.ui.set.SetView;
import com.melriNor.ui.tuan.MyAddressView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account page (from the more tab) and its screens: password, phone and e-mail, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void up() {
		P.up();
	}

	/** The account page once getinfo has set the phone and e-mail labels. */
	private static PassActivity page() throws Exception {
		PassActivity pass = Phone.open(PassActivity.class);
		// Only the e-mail label is polled, because its text stays empty until the reply is
		// applied; a false result from until fails the test here rather than in a later label
		// check.
		assertTrue(Phone.until(() -> P.text(pass, R.id.textview_setting_checkstate_email).length() > 0));
		return pass;
	}

	@Test
	public void accountPageFromTheMoreTabShowsStatesAndLogsOut() throws Exception {
		Phone.login("13800000002");
		// Tab id 4 selects the more tab; the tab content is started through
		// ShadowLocalActivityManager, so getCurrentActivity returns the SetView instance itself
		// and the cast holds.
		MainTableView main = Phone.open(MainTableView.class, Phone.intent(MainTableView.class).putExtra("tabid", 4));
		SetView more = (SetView) main.getCurrentActivity();
		Phone.click(more, R.id.set_currentaccount);
		// The account page is opened from the intent the more tab started, not from a fresh one,
		// so this navigation is covered too.
		PassActivity pass = Phone.open(PassActivity.class, Phone.next(more, PassActivity.class));
		assertTrue(Phone.until(() -> P.text(pass, R.id.textview_setting_checkstate_email).length() > 0));
		assertEquals("酒友小李", P.text(pass, R.id.textview_setting_nickName));
		assertEquals("已验证", P.text(pass, R.id.textview_setting_checkstate_phone));
		assertEquals("未验证", P.text(pass, R.id.textview_setting_checkstate_email));
		// The unverified e-mail label is also drawn in the pass_red colour; the verified phone
		// label above has only its text checked.
		assertEquals(pass.getResources().getColor(R.color.pass_red),
				((android.widget.TextView) pass.findViewById(R.id.textview_setting_checkstate_email)).getCurrentTextColor());
		assertEquals(View.VISIBLE, pass.findViewById(R.id.layout_pass_expecise).getVisibility());
		assertTrue(pass.findViewById(R.id.linearlayout_setting_changepassword).isShown());
		Phone.click(pass, R.id.linearlayout_setting_my_address);
		// The address row tells MyAddressView where it came from through the from extra.
		assertEquals("pass", Phone.next(pass, MyAddressView.class).getStringExtra("from"));
		Phone.click(pass, R.id.btn_setting_exit);
		// Logging out sends the main screen back to tab 0 (it was opened on 4) and finishes the
		// account page.
		assertEquals(0, Phone.next(pass, MainTableView.class).getIntExtra("tabid", -1));
		assertTrue(pass.isFinishing());
		// Both session values are cleared to empty strings, not left as they were.
		assertEquals("", new Logininfo(Phone.app()).getMid());
		assertEquals("", new Logininfo(Phone.app()).getSid());
	}

	@Test
	public void aQqAccountHasNoPasswordPhoneOrEmailRows() throws Exception {
		P.qqLogin("QQ0001", "小钱");
		// waits for getinfo, whose late reply would write into the next test's login
		PassActivity pass = page();
		// The nickname comes from the QQ login, not from an account fetched by phone or e-mail.
		assertEquals("小钱", P.text(pass, R.id.textview_setting_nickName));
		// These three rows are password, phone and e-mail; a QQ account has none of them, so each
		// must be hidden, while the address row and the log-out text still show.
		for (int row : new int[] { R.id.linearlayout_setting_changepassword, R.id.linearlayout_setting_check_phone,
				R.id.linearlayout_setting_check_email })
			assertFalse(pass.findViewById(row).isShown());
		assertTrue(pass.findViewById(R.id.linearlayout_setting_my_address).isShown());
		assertTrue(Phone.texts(pass.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("收货地址", "退出登录")));
	}

	@Test
	public void offlineTheAccountPageSaysSo() throws Exception {
		Phone.login("13800000001");
		// Going offline after the login makes the page's info request fail, so it opens with the
		// net_fail toast.
		Phone.offline();
		PassActivity pass = Phone.open(PassActivity.class);
		assertEquals(pass.getString(R.string.net_fail), P.toast());
		// With no info loaded, the phone row does nothing: no screen is started and the phone
		// state label keeps its empty text.
		Phone.click(pass, R.id.linearlayout_setting_check_phone);
		assertEquals(null, shadowOf(pass).getNextStartedActivity());
		assertEquals("", P.text(pass, R.id.textview_setting_checkstate_phone));
	}

	@Test
	public void changePassword() throws Exception {
		Phone.login("13800000001");
		PassActivity pass = page();
		Phone.click(pass, R.id.linearlayout_setting_changepassword);
		Setting_ChangePwActivity ch = P.follow(pass, Setting_ChangePwActivity.class);
		// Each row is current, new, confirm and the expected toast. The rows show which check
		// wins: in the fourth, new and confirm match but are only 3 characters, so the length rule
		// fires; in the fifth both are 6 long but differ in the last letter; in the sixth the new
		// password equals the current one.
		String[][] cases = { { "", "", "", "现有密码不能为空！" }, { "123456", "", "", "新密码不能为空！" },
				{ "123456", "abcdef", "", "请再次确认新密码！" }, { "123456", "abc", "abc", "密码长度为6-20位！" },
				{ "123456", "abcdef", "abcdeg", "两次密码不一致，请重新输入！" }, { "123456", "123456", "123456", "新密码不能与原密码一致" } };
		// All three fields are retyped for every row, so no row depends on what the row before
		// left behind.
		for (String[] c : cases) {
			P.type(ch, R.id.edittext_setting_changepw_now, c[0]);
			P.type(ch, R.id.edittext_setting_changepw_new, c[1]);
			P.type(ch, R.id.edittext_setting_changepw_new2, c[2]);
			Phone.click(ch, R.id.btn_setting_changepw_commit);
			assertEquals(c[3], P.toast());
		}
		// A well-formed change with a wrong current password passes the form checks and is refused
		// by the server; the screen stays open for another try.
		P.type(ch, R.id.edittext_setting_changepw_now, "111111");
		P.type(ch, R.id.edittext_setting_changepw_new, "abcdef");
		P.type(ch, R.id.edittext_setting_changepw_new2, "abcdef");
		assertEquals("现有密码错误", P.clickForToast(ch, R.id.btn_setting_changepw_commit));
		assertFalse(ch.isFinishing());
		// Only the current password is retyped; the new and confirm fields keep abcdef from above.
		P.type(ch, R.id.edittext_setting_changepw_now, "123456");
		Phone.click(ch, R.id.btn_setting_changepw_commit);
		assertTrue(Phone.settle(ch::isFinishing));
		assertEquals("密码修改成功", P.toast());
		// The server side is checked both ways: the new password signs in and the old one no
		// longer does.
		assertTrue(P.passwordWorks("13800000001", "abcdef"));
		assertFalse(P.passwordWorks("13800000001", "123456"));
	}

	@Test
	public void changeAVerifiedPhone() throws Exception {
		Phone.login("13800000002");
		PassActivity pass = page();
		Phone.click(pass, R.id.linearlayout_setting_check_phone);
		Setting_MobileValidActivity valid = P.follow(pass, Setting_MobileValidActivity.class);
		assertEquals("13800000002", P.text(valid, R.id.textview_setting_phone_valid_phoneNum));
		// Pressing next before asking for a code gives the same toast as the expired code further
		// down.
		Phone.click(valid, R.id.btn_setting_phone_valid_next);
		assertEquals("请先获取验证码", P.toast());
		assertEquals("验证码已发送", P.clickForToast(valid, R.id.btn_setting_phone_valid_reget));
		// A 3-digit entry is refused on length before anything is sent.
		P.type(valid, R.id.edittext_setting_phone_valid_code, "123");
		Phone.click(valid, R.id.btn_setting_phone_valid_next);
		assertEquals("验证码长度为6位", P.toast());
		// a code is good for the two minutes of the countdown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// With 121 seconds idled, even the correct last code now gets the no-code toast, so a new
		// code has to be requested.
		P.type(valid, R.id.edittext_setting_phone_valid_code, StubServer.lastCode("13800000002"));
		Phone.click(valid, R.id.btn_setting_phone_valid_next);
		assertEquals("请先获取验证码", P.toast());
		assertEquals("验证码已发送", P.clickForToast(valid, R.id.btn_setting_phone_valid_reget));
		P.type(valid, R.id.edittext_setting_phone_valid_code, StubServer.lastCode("13800000002"));
		Phone.click(valid, R.id.btn_setting_phone_valid_next);
		// The success toast may come after the click returns, so the check waits for it instead of
		// reading the toast once.
		assertTrue(Phone.settle(() -> "手机验证成功".equals(P.toast())));
		Intent in = Phone.next(valid, Setting_MobileValidExtrActivity.class);
		// The change flag gives the follow-up screen the change title, not the add title seen when
		// the account has no phone.
		assertEquals("change", in.getStringExtra("flag"));
		Setting_MobileValidExtrActivity extr = Phone.open(Setting_MobileValidExtrActivity.class, in);
		assertEquals("更换认证手机", P.text(extr, R.id.textview_title));
		Phone.click(extr, R.id.btn_setting_phone_validExtr_reget);
		assertEquals("请输入手机号码！", P.toast());
		// A short number with a dash fails the local format check; the next number belongs to
		// another stub account and is refused by the server.
		P.type(extr, R.id.edittext_setting_phone_validExtr_phone, "139-1111");
		Phone.click(extr, R.id.btn_setting_phone_validExtr_reget);
		assertEquals("手机号码不合法！", P.toast());
		P.type(extr, R.id.edittext_setting_phone_validExtr_phone, "13800000001");
		assertEquals("该手机号已被其他账户使用", P.clickForToast(extr, R.id.btn_setting_phone_validExtr_reget));
		P.type(extr, R.id.edittext_setting_phone_validExtr_phone, "13911112222");
		// Confirming before a code is requested for the new number is refused, even though a code
		// was sent earlier to the old one.
		Phone.click(extr, R.id.btn_setting_phone_validExtr_cofirm);
		assertEquals("请先获取验证码", P.toast());
		assertEquals("验证码已发送", P.clickForToast(extr, R.id.btn_setting_phone_validExtr_reget));
		P.type(extr, R.id.edittext_setting_phone_validExtr_code, StubServer.lastCode("13911112222"));
		Phone.click(extr, R.id.btn_setting_phone_validExtr_cofirm);
		assertTrue(Phone.settle(extr::isFinishing));
		// Finishing the change also finishes the verification screen that led to it.
		assertTrue(valid.isFinishing());
		// The new number is written both to the local store and on the server, and it now works as
		// a login name with the unchanged password.
		assertEquals("13911112222", new Logininfo(Phone.app()).getPhoneNum());
		assertEquals("13911112222", P.info().getString("member_moblie"));
		assertTrue(P.passwordWorks("13911112222", "123456"));
	}

	@Test
	public void anAccountWithoutAPhoneAddsOne() throws Exception {
		// This stub account signs in by e-mail and has no phone, so the phone row leads straight
		// to the add screen.
		Phone.login("zhao@mail.example");
		PassActivity pass = page();
		Phone.click(pass, R.id.linearlayout_setting_check_phone);
		Setting_MobileValidExtrActivity add = P.follow(pass, Setting_MobileValidExtrActivity.class);
		assertEquals("认证手机", P.text(add, R.id.textview_title));
		P.type(add, R.id.edittext_setting_phone_validExtr_phone, "13977778888");
		assertEquals("验证码已发送", P.clickForToast(add, R.id.btn_setting_phone_validExtr_reget));
		// Five digits fail the length check just as three did on the verification screen.
		P.type(add, R.id.edittext_setting_phone_validExtr_code, "12345");
		Phone.click(add, R.id.btn_setting_phone_validExtr_cofirm);
		assertEquals("验证码长度为6位", P.toast());
		P.type(add, R.id.edittext_setting_phone_validExtr_code, StubServer.lastCode("13977778888"));
		Phone.click(add, R.id.btn_setting_phone_validExtr_cofirm);
		assertTrue(Phone.settle(add::isFinishing));
		assertEquals("13977778888", P.info().getString("member_moblie"));
	}

	@Test
	public void signedOutTheAccountPageGetsNoCodeSent() throws Exception {
		// No login in this test: the page still opens, the code request is refused by the server,
		// and no code is recorded for the number.
		PassActivity pass = Phone.open(PassActivity.class);
		Phone.click(pass, R.id.linearlayout_setting_check_phone);
		Setting_MobileValidExtrActivity add = P.follow(pass, Setting_MobileValidExtrActivity.class);
		P.type(add, R.id.edittext_setting_phone_validExtr_phone, "13977778888");
		assertEquals("用户不存在", P.clickForToast(add, R.id.btn_setting_phone_validExtr_reget));
		assertNull(StubServer.lastCode("13977778888"));
	}

	@Test
	public void verifyAPhoneAndAddAnEmail() throws Exception {
		// A fresh account whose phone is set but not yet verified, as the state label then shows.
		P.newPhoneUser("13955556666");
		Phone.login("13955556666");
		PassActivity pass = page();
		assertEquals("未验证", P.text(pass, R.id.textview_setting_checkstate_phone));
		Phone.click(pass, R.id.linearlayout_setting_check_phone);
		Setting_MobileNoValidActivity nov = P.follow(pass, Setting_MobileNoValidActivity.class);
		assertEquals("13955556666", P.text(nov, R.id.textview_setting_phone_novalid_phoneNum));
		Phone.click(nov, R.id.btn_setting_phone_novalid_cofrim);
		assertEquals("请先获取验证码", P.toast());
		assertEquals("验证码已发送", P.clickForToast(nov, R.id.btn_setting_phone_novalid_reget));
		P.type(nov, R.id.edittext_setting_phone_novalid_code, StubServer.lastCode("13955556666"));
		Phone.click(nov, R.id.btn_setting_phone_novalid_cofrim);
		assertTrue(Phone.settle(nov::isFinishing));
		// The server now marks the phone verified with the string 1.
		assertEquals("1", P.info().getString("moblie_valid"));
		// no e-mail yet: the e-mail row opens the add screen
		Phone.click(pass, R.id.linearlayout_setting_check_email);
		Setting_EmailValidExtrActivity add = P.follow(pass, Setting_EmailValidExtrActivity.class);
		// An empty address is caught before any request; the first filled address is already used
		// by another stub account.
		Phone.click(add, R.id.btn_setting_email_validExtr_bind);
		assertEquals("请输入新邮箱！", P.toast());
		P.type(add, R.id.edittext_setting_email_validExtr_newEmail, "wang@mail.example");
		assertEquals("该邮箱已被其他账户使用", P.clickForToast(add, R.id.btn_setting_email_validExtr_bind));
		P.type(add, R.id.edittext_setting_email_validExtr_newEmail, "sun@mail.example");
		assertEquals("验证邮件已发送", P.clickForToast(add, R.id.btn_setting_email_validExtr_bind));
		Setting_EmailValidSuccessActivity ok = P.follow(add, Setting_EmailValidSuccessActivity.class);
		// The success screen repeats the address the mail went to.
		assertEquals("已发送到 sun@mail.example ，请登录邮箱完成验证", P.text(ok, R.id.textview_setting_email_novalid_succed_info));
		Phone.click(ok, R.id.btn_setting_email_novalid_succed_return);
		Phone.settle(100);
		// Returning from the success screen finishes both it and the add screen behind it.
		assertTrue(ok.isFinishing());
		assertTrue(add.isFinishing());
		assertEquals("sun@mail.example", P.info().getString("member_email"));
		// A code was recorded for the new address, so the verification mail went there.
		assertNotNull(StubServer.lastCode("sun@mail.example"));
	}

	@Test
	public void resendToAnUnverifiedEmailThenChangeIt() throws Exception {
		Phone.login("13800000002");
		PassActivity pass = page();
		Phone.click(pass, R.id.linearlayout_setting_check_email);
		Setting_EmailNoValidActivity nov = P.follow(pass, Setting_EmailNoValidActivity.class);
		// This account's e-mail is set but unverified, so the row opens the resend screen showing
		// that address.
		assertEquals("li@mail.example", P.text(nov, R.id.textview_setting_email_novalid_email));
		assertEquals("验证邮件已发送", P.clickForToast(nov, R.id.btn_setting_email_novalid_comfirm));
		assertNotNull(StubServer.lastCode("li@mail.example"));
		// The resend starts the success screen; it is checked here so that the intent looked up
		// next is the one the change button starts.
		Phone.next(nov, Setting_EmailValidSuccessActivity.class);
		Phone.click(nov, R.id.btn_setting_email_novalid_changeEmail);
		Intent in = Phone.next(nov, Setting_EmailValidActivity.class);
		assertEquals("change", in.getStringExtra("flag"));
		Setting_EmailValidActivity change = Phone.open(Setting_EmailValidActivity.class, in);
		// The change screen reached this way shows the current address as unverified.
		assertEquals("未验证", P.text(change, R.id.textview_setting_email_valid_confirmState));
		P.type(change, R.id.edittext_setting_email_valid_loginPw, "123456");
		P.type(change, R.id.edittext_setting_email_valid_newEmail, "li2@mail.example");
		// the change's own reply, not the toast of the resend above
		assertEquals("验证邮件已发送", P.clickForToast(change, R.id.btn_setting_email_valid_bind));
		// The local store takes the new address as soon as the change reply arrives, before the
		// success screen is dismissed.
		assertEquals("li2@mail.example", new Logininfo(Phone.app()).getEmail());
		Phone.open(Setting_EmailValidSuccessActivity.class, Phone.next(change, Setting_EmailValidSuccessActivity.class))
				.findViewById(R.id.btn_setting_email_novalid_succed_return).performClick();
		Phone.settle(100);
		// Returning from the success screen finishes the change screen and the resend screen
		// behind it.
		assertTrue(change.isFinishing());
		assertTrue(nov.isFinishing());
		assertEquals("li2@mail.example", P.info().getString("member_email"));
	}

	@Test
	public void changeAVerifiedEmailNeedsTheLoginPassword() throws Exception {
		Phone.login("13800000001");
		PassActivity pass = page();
		Phone.click(pass, R.id.linearlayout_setting_check_email);
		Setting_EmailValidActivity ch = P.follow(pass, Setting_EmailValidActivity.class);
		assertEquals("已验证", P.text(ch, R.id.textview_setting_email_valid_confirmState));
		assertEquals("wang@mail.example", P.text(ch, R.id.textview_setting_email_valid_email));
		// The checks run in form order: login password first, then the new address, and only then
		// the server, which refuses the wrong password.
		Phone.click(ch, R.id.btn_setting_email_valid_bind);
		assertEquals("请输入登录密码！", P.toast());
		P.type(ch, R.id.edittext_setting_email_valid_loginPw, "000000");
		Phone.click(ch, R.id.btn_setting_email_valid_bind);
		assertEquals("请输入新邮箱！", P.toast());
		P.type(ch, R.id.edittext_setting_email_valid_newEmail, "wang2@mail.example");
		assertEquals("登录密码错误", P.clickForToast(ch, R.id.btn_setting_email_valid_bind));
		// Offline, the same request fails with net_fail; the server address stays as it was after
		// both refusals.
		Phone.offline();
		Phone.click(ch, R.id.btn_setting_email_valid_bind);
		assertEquals(ch.getString(R.string.net_fail), P.toast());
		Phone.online();
		assertEquals("wang@mail.example", P.info().getString("member_email"));
		// Clears Robolectric's recorded toasts so that the net_fail toast from the offline try
		// cannot stand in for the next reply.
		ShadowToast.reset();
		P.type(ch, R.id.edittext_setting_email_valid_loginPw, "123456");
		assertEquals("验证邮件已发送", P.clickForToast(ch, R.id.btn_setting_email_valid_bind));
		Phone.next(ch, Setting_EmailValidSuccessActivity.class);
		assertEquals("wang2@mail.example", P.info().getString("member_email"));
		// The new address replaces the old one on the server and starts unverified, with
		// email_valid 0.
		assertEquals("0", P.info().getString("email_valid"));
	}
}
