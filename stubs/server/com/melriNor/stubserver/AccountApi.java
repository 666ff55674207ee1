/*
 * Registers handlers through StubServer.on under "pass:" keys for the account API and "proj:" keys
 * for the project form; each reads request fields with r.p, works on the shared Store r.db and
 * returns its reply as a map. One-time codes are kept in db.codes under the mobile or e-mail they
 * were sent to, and the account API replies with status "1" or "0" plus a message. Password reset
 * must go through check_findpass_secode first: it leaves a "reset:" marker that set_sign_password
 * needs and removes, and asking for a new code clears that marker. On QQ or WeChat sign-in, an
 * account that has not been seen before gets a new user and "sns" row. The project form answers
 * with response "0" for success, except checkVn, where "0" means a newer version exists.
 */
package com.melriNor.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.melriNor.stubserver.StubServer.on;
import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/**
 * The account API (POST field data={"key":…,"condition":{…}} to pass.*) and the
 * /Api/index/project_id/7/ form (field parameter={"get":…}): version check, recommended apps and
 * feedback.
 */
final class AccountApi {
	private static final Random RND = new Random();

	static Map<String, Object> res(boolean ok, String msg) {
		return rec("status", ok ? "1" : "0", "message", msg);
	}

	/** Makes a 6-digit code for a mobile or e-mail, keeps it and prints it instead of sending it. */
	static String sendCode(Store db, String to) {
		String code = String.format("%06d", RND.nextInt(1000000));
		db.codes.put(to, code);
		System.out.println("[stub-server] code for " + to + ": " + code);
		return code;
	}

	static boolean codeOk(Store db, String to, String code) {
		return !code.isEmpty() && code.equals(db.codes.get(to));
	}

	static Map<String, Object> byLogin(Store db, String name) {
		if (name.isEmpty())
			return null;
		Map<String, Object> u = db.find("users", "mobile", name);
		return u != null ? u : db.find("users", "email", name);
	}

	static Map<String, Object> newUser(Store db, String mobile, String email, String password) {
		String uid = db.newId();
		String nick = !mobile.isEmpty() ? "用户" + mobile.substring(Math.max(0, mobile.length() - 4))
				: email.indexOf('@') > 0 ? email.substring(0, email.indexOf('@')) : "用户" + uid;
		return db.add("users", "uid", uid, "mid", "9" + uid, "username", mobile.isEmpty() ? email : mobile,
				"mobile", mobile, "email", email, "password", password, "mobile_valid", "0", "email_valid", "0",
				"nickname", nick, "gender", "0", "avatar", "avatar0.png", "introduction", "", "level", "1",
				"auth_per", "0", "auth_exp", "0");
	}

	/** A new session for the user; its sid goes back to the app. */
	static String login(Store db, Map<String, Object> u) {
		String sid = Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + s(u.get("uid"));
		db.sessions.put(sid, s(u.get("uid")));
		return sid;
	}

	static String snsInfo(Map<String, Object> u) {
		return Json.write(rec("m_id", u.get("mid"), "uid", u.get("uid"), "nickname", u.get("nickname")));
	}

	/** The data object that JsonParseUtil.getLoginResult(…, 0) reads. */
	static Map<String, Object> info(Map<String, Object> u, String sid) {
		return rec("username", u.get("username"), "moblie_valid", u.get("mobile_valid"), "email_valid",
				u.get("email_valid"), "member_moblie", u.get("mobile"), "member_email", u.get("email"), "sid", sid,
				"sns_info", snsInfo(u));
	}

	static void register() {
		on("pass:login", r -> {
			String name = r.p("username");
			if (name.isEmpty())
				name = r.p("mobile").isEmpty() ? r.p("email") : r.p("mobile");
			Map<String, Object> u = byLogin(r.db, name);
			if (u == null || !s(u.get("password")).equals(r.p("password")))
				return res(false, "用户名或密码错误");
			return rec("status", "1", "message", "登录成功", "data", info(u, login(r.db, u)));
		});
		on("pass:getinfo", r -> {
			Map<String, Object> u = C.userBySid(r.db, r.p("sid"));
			if (u == null)
				return res(false, "登录已过期，请重新登录");
			return rec("status", "1", "message", "", "data", info(u, r.p("sid")));
		});
		on("pass:editpass", r -> {
			Map<String, Object> u = C.userByMid(r.db, r.p("mid"));
			if (u == null)
				return res(false, "用户不存在");
			if (!s(u.get("password")).equals(r.p("oldpass")))
				return res(false, "现有密码错误");
			u.put("password", r.p("newpass"));
			return res(true, "密码修改成功");
		});
		on("pass:send_check_mobile_secode", r -> {
			if (C.userByMid(r.db, r.p("mid")) == null)
				return res(false, "用户不存在");
			Map<String, Object> other = r.db.find("users", "mobile", r.p("mobile"));
			if (other != null && !s(other.get("mid")).equals(r.p("mid")))
				return res(false, "该手机号已被其他账户使用");
			sendCode(r.db, r.p("mobile"));
			return res(true, "验证码已发送");
		});
		on("pass:check_mobile_secode", r -> {
			Map<String, Object> u = C.userByMid(r.db, r.p("mid"));
			if (u == null)
				return res(false, "用户不存在");
			if (!codeOk(r.db, r.p("mobile"), r.p("code")))
				return res(false, "验证码错误");
			r.db.codes.remove(r.p("mobile"));
			u.put("mobile", r.p("mobile"));
			u.put("mobile_valid", "1");
			return res(true, "手机验证成功");
		});
		on("pass:bind_email", r -> {
			Map<String, Object> u = C.userByMid(r.db, r.p("mid"));
			if (u == null)
				return res(false, "用户不存在");
			if (r.body.containsKey("password") && !s(u.get("password")).equals(r.p("password")))
				return res(false, "登录密码错误");
			Map<String, Object> other = r.db.find("users", "email", r.p("email"));
			if (other != null && other != u)
				return res(false, "该邮箱已被其他账户使用");
			if (!r.p("email").equals(s(u.get("email")))) {
				u.put("email", r.p("email"));
				u.put("email_valid", "0");
			}
			sendCode(r.db, r.p("email"));
			return res(true, "验证邮件已发送");
		});
		// The link of the verification mail; a test reads the code through StubServer.lastCode.
		on("pass:verify_email", r -> {
			Map<String, Object> u = r.db.find("users", "email", r.p("email"));
			if (u == null || !codeOk(r.db, r.p("email"), r.p("code")))
				return res(false, "验证链接无效");
			u.put("email_valid", "1");
			return res(true, "邮箱验证成功");
		});
		on("pass:mobile_sign_secode", r -> {
			if (r.db.find("users", "mobile", r.p("mobile")) != null)
				return res(false, "该手机号已注册");
			sendCode(r.db, r.p("mobile"));
			return res(true, "验证码已发送");
		});
		on("pass:send_sign_mobile_secode", r -> {
			if (r.db.find("users", "mobile", r.p("mobile")) != null)
				return res(false, "该手机号已注册");
			sendCode(r.db, r.p("mobile"));
			return res(true, "验证码已发送");
		});
		on("pass:check_sign_mobile_secode", r -> codeOk(r.db, r.p("mobile"), r.p("code"))
				? res(true, "验证成功") : res(false, "验证码错误"));
		on("pass:set_sign_password_no_valid", r -> {
			if (r.p("mobile").isEmpty() || r.db.find("users", "mobile", r.p("mobile")) != null)
				return res(false, "该手机号已注册");
			newUser(r.db, r.p("mobile"), "", r.p("password"));
			return res(true, "注册成功");
		});
		on("pass:email_signup", r -> {
			String email = r.p("username");
			if (!email.contains("@"))
				return res(false, "邮箱格式不正确");
			if (r.db.find("users", "email", email) != null)
				return res(false, "该邮箱已注册");
			newUser(r.db, "", email, r.p("password"));
			sendCode(r.db, email);
			return res(true, "注册成功，验证邮件已发送");
		});
		on("pass:send_findpass_secode", r -> {
			if (r.db.find("users", "mobile", r.p("mobile")) == null)
				return res(false, "该手机号未注册");
			sendCode(r.db, r.p("mobile"));
			r.db.codes.remove("reset:" + r.p("mobile"));
			return res(true, "验证码已发送");
		});
		on("pass:check_findpass_secode", r -> {
			if (!codeOk(r.db, r.p("mobile"), r.p("code")))
				return res(false, "验证码错误");
			r.db.codes.put("reset:" + r.p("mobile"), "ok");
			return res(true, "验证成功");
		});
		on("pass:set_sign_password", r -> {
			Map<String, Object> u = r.db.find("users", "mobile", r.p("mobile"));
			if (u == null || !"ok".equals(r.db.codes.get("reset:" + r.p("mobile"))))
				return res(false, "请先验证手机号");
			r.db.codes.remove("reset:" + r.p("mobile"));
			r.db.codes.remove(r.p("mobile"));
			u.put("password", r.p("password"));
			return res(true, "密码设置成功");
		});
		on("pass:openlogin", r -> {
			// QQ sends its openid as sns_id; WeChat sends only the auth code, which stands for the account.
			String snsId = r.p("sns_id").isEmpty() ? r.p("code") : r.p("sns_id");
			if (snsId.isEmpty())
				return res(false, "授权失败");
			Map<String, Object> sns = null;
			for (Map<String, Object> x : r.db.where("sns", "from", r.p("from"), "sns_id", snsId))
				sns = x;
			Map<String, Object> u;
			if (sns == null) {
				u = newUser(r.db, "", "", "");
				if (!r.p("nickname").isEmpty())
					u.put("nickname", r.p("nickname"));
				u.put("username", u.get("nickname"));
				sns = r.db.add("sns", "from", r.p("from"), "sns_id", snsId, "mid", u.get("mid"));
			} else {
				u = C.userByMid(r.db, s(sns.get("mid")));
			}
			sns.put("access_token", r.p("access_token"));
			sns.put("expires", String.valueOf(C.num(C.now()) + (r.p("expires_in").isEmpty() ? 7200 : C.num(r.p("expires_in")))));
			List<Object> data = new ArrayList<Object>();
			data.add(rec("sid", login(r.db, u), "sns_info", snsInfo(u)));
			return rec("status", "1", "message", "", "data", data);
		});
		on("pass:oauth_has_update", r -> {
			Map<String, Object> sns = r.db.find("sns", "mid", r.p("mid"));
			boolean valid = sns != null && C.num(sns.get("expires")) > C.num(C.now());
			return rec("status", "1", "message", "", "data", valid ? "true" : "false");
		});
		on("pass:token_reset", r -> {
			Map<String, Object> sns = r.db.find("sns", "mid", r.p("old_mid"));
			if (sns == null)
				return res(false, "授权信息不存在");
			sns.put("sns_id", r.p("new_sns_id"));
			sns.put("access_token", r.p("new_access_token"));
			sns.put("expires", String.valueOf(C.num(C.now()) + 7776000));
			return res(true, "insert ok");
		});

		// ---- the /Api/index/project_id/7/ form ----
		on("proj:checkVn", r -> {
			Map<String, Object> v = r.db.t("version").get(0);
			if (newer(s(v.get("vn")), r.p("vn")))
				return rec("response", "0", "result", rec("url", v.get("url"), "description", v.get("description"),
						"vn", v.get("vn")));
			return rec("response", "1", "result", "");
		});
		on("proj:getSoft", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> a : r.db.t("apps"))
				l.add(rec("title", a.get("title"), "description", a.get("description"), "img", C.img(a.get("img")),
						"url", a.get("url")));
			return rec("response", "0", "result", l);
		});
		on("proj:feedBack", r -> {
			if (r.p("content").trim().isEmpty())
				return rec("response", "1", "result", "");
			r.db.add("feedback", "id", r.db.newId(), "username", r.p("username"), "code", r.p("code"), "content",
					r.p("content"), "time", C.now());
			return rec("response", "0", "result", "");
		});
	}

	/** Whether version a is later than version b (dotted numbers). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? C.num(x[i]) : 0, q = i < y.length ? C.num(y[i]) : 0;
			if (p != q)
				return p > q;
		}
		return false;
	}
}
