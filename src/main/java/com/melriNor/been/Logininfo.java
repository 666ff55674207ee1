/*
 * Keeps the signed-in account's details, third-party login tokens and a few flags in the
 * SharedPreferences file "EswineDict_longinfo". Every setter writes its key through the shared
 * Editor and commits at once, also copying the value into a private field. Every getter reads the
 * preference instead, so separate instances see the same values. loginOut wipes the whole file
 * together with the stored access token and web cookies; afterwards the getters return their
 * defaults.
 */
package com.melriNor.been;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.util.open.AccessTokenKeeper;

public class Logininfo {

    /**
     * These fields only mirror values passed to the setters; the getters read SharedPreferences,
     * never these fields.
     */
    private String mid;
    private String uid;
    private String nickname;
    private String username;
    private String avatarurl;
    private String sina_nickName;
    private String sina_sns_id;
    private String sina_token;
    private String sina_expires_in;

    private String qq_openid;
    private String qq_token;
    private String qq_tokensecret;
    private String qq_nikname;
    private String qq_accessToken;
    private String qq_expires_in;

    private String flag_wine;
    private String flag_sina;
    private String flag_qq;

    private String phone_valid;
    private String email_valid;
    private String sid;
    private String phoneNum;
    private String email;

    private String authFlag;

    private SharedPreferences sp;
    /**
     * Static, so each constructor replaces it. Every instance, and loginOut, writes through the
     * editor of the most recently built Logininfo, so loginOut needs one constructed first.
     */
    private static Editor editor;

    public Logininfo(Context context) {
        // Mode 0 keeps the file private to the app.
        sp = context.getSharedPreferences("EswineDict_longinfo", 0);
        editor = sp.edit();
    }

    /**
     * Defaults to "0" when never set or after loginOut, as do phone_valid and email_valid. The
     * other string keys default to empty, except cartnum.
     */
    public String getAuthFlag() {
        return sp.getString("authFlag", "0");
    }

    public void setAuthFlag(String authFlag) {
        editor.putString("authFlag", authFlag);
        // commit writes the file synchronously before returning, so the value is readable right
        // after this call.
        editor.commit();
        this.authFlag = authFlag;
    }

    public String getSid() {
        // Stored under "user_sid", not "sid".
        return sp.getString("user_sid", "");
    }

    public void setSid(String sid) {
        editor.putString("user_sid", sid);
        editor.commit();
        this.sid = sid;
    }

    public String getEmail() {
        return sp.getString("email", "");
    }

    public void setEmail(String email) {
        editor.putString("email", email);
        editor.commit();
        this.email = email;
    }

    public String getPhoneNum() {
        // Stored under the key "phoneNumber".
        return sp.getString("phoneNumber", "");
    }

    public void setPhoneNum(String phoneNum) {
        editor.putString("phoneNumber", phoneNum);
        editor.commit();
        this.phoneNum = phoneNum;
    }

    public String getPhone_valid() {
        return sp.getString("phone_valid", "0");
    }

    public void setPhone_valid(String phone_valid) {
        editor.putString("phone_valid", phone_valid);
        editor.commit();
        this.phone_valid = phone_valid;
    }

    public String getEmail_valid() {
        return sp.getString("email_valid", "0");
    }

    public void setEmail_valid(String email_valid) {
        editor.putString("email_valid", email_valid);
        editor.commit();
        this.email_valid = email_valid;
    }

    public String getFlag_wine() {
        return sp.getString("flag_wine", "");
    }

    public void setFlag_wine(String flag_wine) {
        editor.putString("flag_wine", flag_wine);
        editor.commit();
        this.flag_wine = flag_wine;
    }

    public String getFlag_sina() {
        return sp.getString("flag_sina", "");
    }

    public void setFlag_sina(String flag_sina) {
        editor.putString("flag_sina", flag_sina);
        editor.commit();
        this.flag_sina = flag_sina;
    }

    public String getFlag_qq() {
        return sp.getString("flag_qq", "");
    }

    public void setFlag_qq(String flag_qq) {
        editor.putString("flag_qq", flag_qq);
        editor.commit();
        this.flag_qq = flag_qq;
    }

    public String getMid() {
        // Mid is stored under the key "id".
        return sp.getString("id", "");
    }

    public void setMid(String mid) {
        editor.putString("id", mid);
        editor.commit();
        this.mid = mid;
    }

    public String getUid() {
        return sp.getString("uid", "");
    }

    public void setUid(String uid) {
        editor.putString("uid", uid);
        editor.commit();
        this.uid = uid;
    }

    public String getNickname() {
        // Nickname is stored under the key "name".
        return sp.getString("name", "");
    }

    public void setNickname(String nickname) {
        editor.putString("name", nickname);
        editor.commit();
        this.nickname = nickname;
    }

    public String getUsername() {
        return sp.getString("username", "");
    }

    public void setUsername(String username) {
        editor.putString("username", username);
        editor.commit();
        this.username = username;
    }

    public String getSina_nickName() {
        return sp.getString("sina_nickName", "");
    }

    public void setSina_nickName(String sina_nickName) {
        editor.putString("sina_nickName", sina_nickName);
        editor.commit();
        this.sina_nickName = sina_nickName;
    }

    public String getAvatarurl() {
        return sp.getString("avatarurl", "");
    }

    public void setAvatarurl(String avatarurl) {
        editor.putString("avatarurl", avatarurl);
        editor.commit();
        this.avatarurl = avatarurl;
    }

    public String getSina_sns_id() {
        return sp.getString("sina_sns_id", "");
    }

    public void setSina_sns_id(String sina_sns_id) {
        editor.putString("sina_sns_id", sina_sns_id);
        editor.commit();
        this.sina_sns_id = sina_sns_id;
    }

    public String getSina_token() {
        return sp.getString("sina_token", "");
    }

    public void setSina_token(String sina_token) {
        editor.putString("sina_token", sina_token);
        editor.commit();
        this.sina_token = sina_token;
    }

    public String getSina_expires_in() {
        return sp.getString("sina_expires_in", "");
    }

    public void setSina_expires_in(String sina_expires_in) {
        editor.putString("sina_expires_in", sina_expires_in);
        editor.commit();
        this.sina_expires_in = sina_expires_in;
    }

    public String getQq_openid() {
        return sp.getString("qq_openid", "");
    }

    public void setQq_openid(String qq_openid) {
        editor.putString("qq_openid", qq_openid);
        editor.commit();
        this.qq_openid = qq_openid;
    }

    public String getQq_token() {
        return sp.getString("qq_token", "");
    }

    public void setQq_token(String qq_token) {
        editor.putString("qq_token", qq_token);
        editor.commit();
        this.qq_token = qq_token;
    }

    public String getQq_tokensecret() {
        return sp.getString("qq_tokensecret", "");
    }

    public void setQq_tokensecret(String qq_tokensecret) {
        editor.putString("qq_tokensecret", qq_tokensecret);
        editor.commit();
        this.qq_tokensecret = qq_tokensecret;
    }

    public String getQq_nikname() {
        return sp.getString("qq_nikname", "");
    }

    public void setQq_nikname(String qq_nikname) {
        editor.putString("qq_nikname", qq_nikname);
        editor.commit();
        this.qq_nikname = qq_nikname;
    }

    public String getQq_accessToken() {
        return sp.getString("qq_accessToken", "");
    }

    public void setQq_accessToken(String qq_accessToken) {
        editor.putString("qq_accessToken", qq_accessToken);
        editor.commit();
        this.qq_accessToken = qq_accessToken;
    }

    public String getQq_expires_in() {
        return sp.getString("qq_expires_in", "");
    }

    public void setQq_expires_in(String qq_expires_in) {
        editor.putString("qq_expires_in", qq_expires_in);
        editor.commit();
        this.qq_expires_in = qq_expires_in;
    }

    /**
     * The token keeper and LoginActivity's static token are cleared first. CookieSyncManager is
     * then created for the application context before CookieManager is used. Finally every key in
     * this preferences file is removed, including isTest and cartnum.
     */
    public static void loginOut(Context context) {
        AccessTokenKeeper.clear(context);
        LoginActivity.accessToken = null;
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        editor.clear();
        editor.commit();
    }

    private boolean isTest = true;

    public boolean isTest() {
        // Defaults to true when unset or cleared; setTest updates the field before the editor,
        // unlike the string setters.
        return sp.getBoolean("isTest", true);
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
        editor.putBoolean("isTest", isTest);
        editor.commit();
    }

    private String code;

    public String getCode() {
        // Stored under "code" and empty when unset.
        return sp.getString("code", "");
    }

    public void setCode(String code) {
        editor.putString("code", code);
        editor.commit();
        this.code = code;
    }

    private String cartnum = "-1";

    public String getCartnum() {
        // "-1" is the default for both the field and the preference, so after loginOut this
        // returns "-1".
        return sp.getString("cartnum", "-1");
    }

    public void setCartnum(String cartnum) {
        editor.putString("cartnum", cartnum);
        editor.commit();
        this.cartnum = cartnum;
    }


}
