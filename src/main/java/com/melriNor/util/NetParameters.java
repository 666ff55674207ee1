/*
 * Builds the ordered parameter lists that the app's network layer sends to its server endpoints,
 * as lists of NetInfo name/value pairs. Each public builder starts with one of three shared
 * prefixes and then appends its own fields in a fixed order. The prefixes are the fixed token pair
 * from getNetList(), the random client id, signature and session id from getTuanNetList, and the
 * timed api signature, tokens and device ids from getNetList(Context, String). The static infor
 * field is reused as scratch space by almost every builder, and logininfo is replaced on each
 * context-based call. getMorder builds a signed order query and hands it to Net.setOrder itself.
 */
package com.melriNor.util;

import android.content.Context;

import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.manager.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class is used as a set of request builders and is never
 * instantiated in the shown code.
 */
public class NetParameters {
	/**
	 * Scratch holder shared by nearly all builders: each one assigns a new NetInfo here, fills it,
	 * adds it to its list and usually resets it to null, so the field carries no meaning between
	 * calls.
	 */
	public static NetInfo infor = null;

	/**
	 * These two values are copied into every list built on getNetList(), as access_token and
	 * token_secret. The context-based prefix reads its tokens from Const instead.
	 */
	public static String access_token = "YOUR_ACCESS_TOKEN";
	public static String token_secret = "YOUR_TOKEN_SECRET";
	public static String client_id = "0";
	public static String es_signature = "0";

	/**
	 * Order key and secret, used only by getMorder, both to sign the request and, for the key,
	 * inside its query string.
	 */
	private static String order_appKey = "YOUR_ORDER_APP_KEY";
	private static String order_appSectet = "YOUR_ORDER_APP_SECRET";

	/** 编辑 **/
	public static List<NetInfo> setUpdate(String uid, String nickename,
			String gender) {
		// Profile edit request: the token prefix, then uid, nickname and gender, in that order.
		List<NetInfo> list = new ArrayList<NetInfo>();
		// The two shared token entries always come first, so any code that reads parameters by
		// position sees access_token and token_secret at indexes 0 and 1.
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 昵称
		infor = new NetInfo();
		infor.setParameter("nickname");
		infor.setValue(nickename);
		list.add(infor);
		infor = null;
		// 性别
		infor = new NetInfo();
		infor.setParameter("gender");
		infor.setValue(gender);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 修改昵称 **/
	public static List<NetInfo> setUpdateNick(String uid, String uname) {
		// Nickname change: same shape as setUpdate but sends the new name under "uname" rather
		// than "nickname".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 昵称
		infor = new NetInfo();
		infor.setParameter("uname");
		infor.setValue(uname);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 修改性别 **/
	public static List<NetInfo> setUpdateSex(String uid, String gender) {
		// Gender-only update: token prefix, uid, gender.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 性别
		infor = new NetInfo();
		infor.setParameter("gender");
		infor.setValue(gender);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 编辑个人介绍信息 **/
	public static List<NetInfo> setUpdateInfo(String uid, String description) {
		// Profile description update: token prefix, uid, then the text under "description".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		infor.setParameter("description");
		infor.setValue(description);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 编辑2 **/
	public static List<NetInfo> setUpdate2(String uid, String key, String value) {
		// Generic single-field update: the caller chooses the parameter name, so one builder
		// covers any profile field the server accepts.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		// key is used as the parameter name unchanged; passing "uid" here would put a second uid
		// entry in the list, after the first.
		infor.setParameter(key);
		infor.setValue(value);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 获取个人信息 **/
	public static List<NetInfo> setUpdate3(String uid) {
		// Profile fetch: only the token prefix plus uid, three entries in all.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 关注 **/
	public static List<NetInfo> setFollow(String uid, String follow_uid) {
		// Follow request: uid is the acting user and follow_uid is the user being followed.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 被关注者Id
		infor = new NetInfo();
		infor.setParameter("follow_uid");
		infor.setValue(follow_uid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 赞、取消赞 **/
	public static List<NetInfo> setLike(String uid, String tid, String tuid) {
		// Like/unlike toggle: the same three fields, uid, tid and tuid, are sent for both
		// directions, so the server must decide which one applies.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// tid
		infor = new NetInfo();
		infor.setParameter("tid");
		infor.setValue(tid);
		list.add(infor);
		infor = null;
		// tuid
		infor = new NetInfo();
		infor.setParameter("tuid");
		infor.setValue(tuid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 好评 **/
	public static List<NetInfo> setPraise(String uid, String topicId,
			String author) {
		// Praise request: token prefix, uid, topicId and author, so the result always holds five
		// entries.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 文章Id
		infor = new NetInfo();
		infor.setParameter("topicId");
		infor.setValue(topicId);
		list.add(infor);
		infor = null;
		// 作者
		infor = new NetInfo();
		infor.setParameter("author");
		infor.setValue(author);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 取消粉丝 **/
	public static List<NetInfo> setcanclefans(String uid, String fans_uid) {
		// Removes a follower: fans_uid names the follower to drop from uid's list.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 粉丝Id
		infor = new NetInfo();
		infor.setParameter("fans_uid");
		infor.setValue(fans_uid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 评论文章 **/
	public static List<NetInfo> setComment(String uid, String topicId,
			String content) {
		// Top-level comment on an article: token prefix, uid, topicId, content and a fixed source
		// tag.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 文章Id
		infor = new NetInfo();
		infor.setParameter("topicId");
		infor.setValue(topicId);
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		infor.setParameter("content");
		infor.setValue(content);
		list.add(infor);
		infor = null;
		// 来源
		infor = new NetInfo();
		// The source is always the literal "android"; callers cannot override it.
		infor.setParameter("from");
		infor.setValue("android");
		list.add(infor);
		infor = null;

		return list;
	}

	/** 回复评论 **/
	public static List<NetInfo> setComment(String uid, String topicId,
			String content, String replyId) {
		// Reply overload: the same fields as the plain comment, plus replyId and a fixed type,
		// with the source tag moved to the end.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 文章Id
		infor = new NetInfo();
		infor.setParameter("topicId");
		infor.setValue(topicId);
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		infor.setParameter("content");
		infor.setValue(content);
		list.add(infor);
		infor = null;
		// 评论Id
		infor = new NetInfo();
		infor.setParameter("replyId");
		infor.setValue(replyId);
		list.add(infor);
		infor = null;
		// 类型
		infor = new NetInfo();
		// The literal "reply" type is what separates this request from a top-level comment sent
		// with the same topicId and content.
		infor.setParameter("type");
		infor.setValue("reply");
		list.add(infor);
		infor = null;
		// 来源
		infor = new NetInfo();
		infor.setParameter("from");
		infor.setValue("android");
		list.add(infor);
		infor = null;

		return list;
	}

	/** 获取评论 id 文章id page 当前页 **/
	public static List<NetInfo> getcomment(String id, int page) {
		// Comment page fetch: id is the article id and page picks which page of comments to load.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 文章id
		infor = new NetInfo();
		infor.setParameter("id");
		infor.setValue(id);
		list.add(infor);
		infor = null;
		// 判断是加载第几页
		infor = new NetInfo();
		infor.setParameter("page");
		// The int page is sent as decimal text, so page 3 becomes "3"; no range check is done
		// here, so 0 or negative values pass straight through.
		infor.setValue(String.valueOf(page));
		list.add(infor);
		infor = null;

		return list;
	}

	/** 头像上传 **/
	public static List<NetInfo> setUpdate_Avatar(String img_str,
			String img_ext, String uid) {
		// Avatar upload: the image content, its extension and the uid, in that order, after the
		// token prefix. Unlike most builders, uid comes last here.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 图片名字
		infor = new NetInfo();
		infor.setParameter("img_str");
		infor.setValue(img_str);
		list.add(infor);
		infor = null;
		// 图片格式
		infor = new NetInfo();
		infor.setParameter("img_ext");
		infor.setValue(img_ext);
		list.add(infor);
		infor = null;
		// 用户id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 上传酒瓶封面图片 **/
	public static List<NetInfo> setJiupingImg(String img_str) {
		// Cover image upload for a wine review; takes only the image content and fixes the
		// extension.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 图片名字
		infor = new NetInfo();
		infor.setParameter("img_str");
		infor.setValue(img_str);
		list.add(infor);
		infor = null;
		// 图片格式
		infor = new NetInfo();
		infor.setParameter("img_ext");
		// The extension is always "jpg", so the caller must supply image data in that format.
		infor.setValue("jpg");
		list.add(infor);
		infor = null;
		return list;
	}

	/** 发送酒评 **/
	public static List<NetInfo> setJiuping(String uid, String wine_name,
			String wine_e_name, String wine_year, String img_ids,
			String wine_id, int wine_score, String content, String price) {
		// Wine review post: token prefix followed by nine fields in a fixed order, from uid
		// through price.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 酒属性
		infor = new NetInfo();
		infor.setParameter("wine_name");
		infor.setValue(wine_name);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("wine_e_name");
		infor.setValue(wine_e_name);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("wine_year");
		infor.setValue(wine_year);
		list.add(infor);
		infor = null;
		// 图片id
		infor = new NetInfo();
		infor.setParameter("img_ids");
		infor.setValue(img_ids);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("wine_id");
		infor.setValue(wine_id);
		list.add(infor);
		infor = null;
		// 评分
		infor = new NetInfo();
		infor.setParameter("wine_score");
		// The int score is converted to text, so a score of 4 is sent as "4".
		infor.setValue(String.valueOf(wine_score));
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		infor.setParameter("content");
		infor.setValue(content);
		list.add(infor);
		infor = null;
		// 价格
		infor = new NetInfo();
		infor.setParameter("price");
		infor.setValue(price);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 音频上传 **/
	public static List<NetInfo> setjiuping_sendVideo(String tid, String uid,
			String path) {
		// Audio upload for an existing review: tid, uid, then the encoded audio under video_str.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 酒评Id
		infor = new NetInfo();
		infor.setParameter("tid");
		infor.setValue(tid);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;

		// 音频
		infor = new NetInfo();
		infor.setParameter("video_str");
		// The value comes from Tools.getAudio(path), so reading the file at path happens while the
		// list is built, before any request is sent.
		infor.setValue(Tools.getAudio(path));
		list.add(infor);
		infor = null;

		return list;
	}

	/** 删除酒评 **/
	public static List<NetInfo> setJiupingDelete(String tid, String uid) {
		// Review deletion: token prefix, tid, then uid.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 酒评Id
		infor = new NetInfo();
		infor.setParameter("tid");
		infor.setValue(tid);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 举报该用户 **/
	public static List<NetInfo> setpersonanReport(String tid, String uid,
			String content) {
		// Report a user: the first argument, named tid, is sent as "touid", the reported user's
		// id, followed by the reporter's uid and the report text.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 被举报人ID
		infor = new NetInfo();
		infor.setParameter("touid");
		infor.setValue(tid);
		list.add(infor);
		infor = null;
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		infor.setParameter("content");
		infor.setValue(content);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 发送私信 **/
	public static List<NetInfo> setSendMsg(String uid, String to_uid,
			String msg) {
		// Private message: recipient touid first, then sender uid, then msg. The argument order
		// (uid, to_uid) differs from the parameter order in the list.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 接受者ID
		infor = new NetInfo();
		infor.setParameter("touid");
		infor.setValue(to_uid);
		list.add(infor);
		infor = null;
		// 发私信者id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 内容
		infor = new NetInfo();
		infor.setParameter("msg");
		infor.setValue(msg);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 删除私信列表 **/
	public static List<NetInfo> setDeleteMsgList(String uid, String id) {
		// Deletes a message thread from the list: uid and the thread id.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 私信Id
		infor = new NetInfo();
		infor.setParameter("id");
		infor.setValue(id);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 删除私信 **/
	public static List<NetInfo> setDeleteMsg(String uid, String id, String stat) {
		// Deletes a single message; stat is passed through unchanged as the third field.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 私信Id
		infor = new NetInfo();
		infor.setParameter("id");
		infor.setValue(id);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("stat");
		infor.setValue(stat);
		list.add(infor);
		infor = null;

		return list;
	}

	/** ******************同世天下版本接口******************************* ***/

	/** 意见反馈 get **/
	public static List<NetInfo> setSuggest(Context context, String content) {
		// Feedback submission, the only builder that uses the timed, signed prefix from
		// getNetList(Context, String).
		List<NetInfo> list = new ArrayList<NetInfo>();
		// The flag "feedback" is what Tools.getSign signs for this request, so the api_sign entry
		// is tied to this endpoint.
		list.addAll(getNetList(context,"feedback"));
		// 内容
		infor = new NetInfo();
		infor.setParameter("content");
		infor.setValue(content);
		list.add(infor);
		infor = null;
		// 平台
		infor = new NetInfo();
		infor.setParameter("type");
		infor.setValue("android");
		list.add(infor);

		return list;
	}

	/** 共同参数 **/
	private static List<NetInfo> getNetList() {
		// Token prefix shared by most builders: exactly two entries, built fresh on each call from
		// the current access_token and token_secret fields, so changing those fields affects every
		// list built afterwards.
		List<NetInfo> list = new ArrayList<NetInfo>();
		infor = new NetInfo();
		infor.setParameter("access_token");
		infor.setValue(access_token);
		list.add(infor);
		infor = null;
		infor = new NetInfo();
		infor.setParameter("token_secret");
		infor.setValue(token_secret);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 同世天下版本共同参数 **/
	public static Logininfo logininfo = null;

	/**
	 * Prefix for the address and order builders: a random client id, an MD5 signature over that id
	 * plus a salt, and the session id from a new Logininfo.
	 */
	private static List<NetInfo> getTuanNetList(Context content) {

		// Replaces the shared logininfo on every call, so the sid read below always comes from a
		// fresh Logininfo for this context.
		logininfo = new Logininfo(content);
		List<NetInfo> list = new ArrayList<NetInfo>();
		// Math.random() is in [0,1), so after truncation miniid runs from 0 to 899999. It can have
		// fewer than six digits, for example 42.
		int miniid = (int) (Math.random() * 900000);// 随机数
		
		infor = new NetInfo();
		infor.setParameter("clientid");
		
		StringBuffer sb = new StringBuffer();// es_sign client_id
		// Parsing the digits back to a long leaves them unchanged, so miniid 123456 gives
		// "123456", and the clientid value becomes "123456essign".
		sb.append(Long.parseLong(String.valueOf(miniid)));
		sb.append("essign");
		infor.setValue(sb.toString());
		list.add(infor);
		infor = null;
		
		infor = new NetInfo();
		infor.setParameter("es_signature");  //es_sign
		// Appending to the same buffer means the signature covers the clientid text followed by
		// the salt: for the example above, the md5 of "123456essign" plus the salt string.
		sb.append("YOUR_SIGN_SALT");	
		infor.setValue(MD5_Tool.md5(sb.toString()));
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("sid");
		infor.setValue(logininfo.getSid());
		list.add(infor);
		infor = null;
		return list;
	}
	/**
	 * String form of the random client id, signature and session id, returned as a fragment of
	 * query text in which every pair starts with "&", so it is meant to be appended to an existing
	 * query.
	 */
	public static String getTuanNetListStr(Context content) {
		logininfo = new Logininfo(content);
		int miniid = (int) (Math.random() * 900000);// 随机数
		StringBuffer sb = new StringBuffer();// es_sign client_id
		sb.append(Long.parseLong(String.valueOf(miniid)));
		// This variant uses "es_sign" as the suffix, not the "essign" used in getTuanNetList, so
		// the two methods produce different clientid and signature values for the same random
		// number.
		sb.append("es_sign");
		String clientid="&clientid="+sb;
		
		// append changes sb in place, yet clientid was already turned into a String above, so it
		// keeps the value without the salt.
		String es_signature=MD5_Tool.md5(sb.append("YOUR_SIGN_SALT").toString());
		es_signature="&es_signature="+es_signature;
		
		String sid="&sid="+logininfo.getSid();
		// For miniid 7 the result begins "&clientid=7es_sign&es_signature=" followed by the hash,
		// then "&sid=" and the session id.
		return clientid+es_signature+sid;
	}

	/** 手机端专用加密 phone get **/
	private static List<NetInfo> getNetList(Context context, String api_flag) {
		// Phone-specific prefix: six entries, api_time, api_sign, access_token, token_secret, mid
		// and uuid, in that order. It also replaces the shared logininfo.
		logininfo = new Logininfo(context);
		// The sign depends only on api_flag and whatever Tools.getSign adds, so each endpoint flag
		// yields its own signature.
		String sign = Tools.getSign(api_flag);
		List<NetInfo> list = new ArrayList<NetInfo>();

		NetInfo info4 = new NetInfo();
		info4.setParameter("api_time");
		// api_time is taken from Const and not computed here, so it must match whatever time
		// Tools.getSign used for the signature.
		info4.setValue(Const.API_TIME);
		list.add(info4);

		NetInfo info5 = new NetInfo();
		info5.setParameter("api_sign");
		info5.setValue(sign);
		list.add(info5);

		NetInfo info6 = new NetInfo();
		info6.setParameter("access_token");
		// Tokens here come from Const, not from this class's access_token and token_secret fields
		// used by getNetList().
		info6.setValue(Const.access_token);
		list.add(info6);

		NetInfo info7 = new NetInfo();
		info7.setParameter("token_secret");
		info7.setValue(Const.token_secret);
		list.add(info7);

		NetInfo info8 = new NetInfo();
		info8.setParameter("mid");
		// getMid() is converted with String.valueOf, so whatever value it returns is sent as text.
		info8.setValue(String.valueOf(logininfo.getMid()));
		list.add(info8);

		NetInfo info9 = new NetInfo();
		info9.setParameter("uuid");
		info9.setValue(Tools.android_userid(context));
		list.add(info9);

		return list;
	}

	/** 导购请求accesstoken **/
	public static List<NetInfo> getShopGuideToken(String appkey, String appid) {
		// Shop guide token request: no shared prefix, just appid and appkey. The local infor hides
		// the static field, so this method leaves that field untouched.
		List<NetInfo> list = new ArrayList<NetInfo>();
		NetInfo infor = new NetInfo();
		infor.setParameter("appid");
		infor.setValue(appid);
		list.add(infor);

		NetInfo infor3 = new NetInfo();
		infor3.setParameter("appkey");
		infor3.setValue(appkey);
		list.add(infor3);
		return list;
	}

	/** 导购请求数据 get **/
	public static List<NetInfo> getShopGuide(String page, String token,
			String appid) {
		// Shop guide data request: page number under "p", the token obtained earlier, and appid,
		// with no shared prefix.
		List<NetInfo> list = new ArrayList<NetInfo>();
		NetInfo infor = new NetInfo();
		infor.setParameter("p"); // p 页号
		infor.setValue(page);
		list.add(infor);
		NetInfo infor2 = new NetInfo();
		infor2.setParameter("accessToken");
		infor2.setValue(token);
		list.add(infor2);

		NetInfo infor3 = new NetInfo();
		infor3.setParameter("appid");
		infor3.setValue(appid);
		list.add(infor3);
		return list;
	}

	// ************&&&&&&&****************扫瓶子***************&&&&&&&*********************************/
	/** 发送扫瓶子 **/
	public static List<NetInfo> getSaoMaPrametes(String uid, String img_ext,
			String img_str, String uname) {
		// Bottle scan upload: token prefix, uid, image extension, image content and user name.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("img_ext");
		infor.setValue(img_ext);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("img_str");
		infor.setValue(img_str);
		list.add(infor);
		infor = null;

		// 用户名
		infor = new NetInfo();
		infor.setParameter("uname");
		infor.setValue(uname);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 删除扫瓶子 **/
	public static List<NetInfo> getSaoMaDelete(String uid, String id) {
		// Deletes a bottle scan record: token prefix, uid and the record id.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("id");
		infor.setValue(id);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 关注 **/
	public static List<NetInfo> getFollow(String uid, String follow_uid) {
		// Follow request with the same fields and order as setFollow.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 被关注者Id
		infor = new NetInfo();
		infor.setParameter("follow_uid");
		infor.setValue(follow_uid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 取消关注 **/
	public static List<NetInfo> getUnFollow(String uid, String follow_uid) {
		// Unfollow: the argument named follow_uid is sent under "unfollow_uid".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 被取消关注者Id
		infor = new NetInfo();
		// The server sees "unfollow_uid", not "follow_uid", which is what separates this list from
		// getFollow's.
		infor.setParameter("unfollow_uid");
		infor.setValue(follow_uid);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 导购问题反馈 **/
	public static List<NetInfo> setShopReaprot(String shop_id, String uid,
			String uname, int error_type) {
		// Shop problem report: token prefix, shop_id, uid, uname, and the error type converted to
		// text, for example 2 becomes "2".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 店铺Id
		infor = new NetInfo();
		infor.setParameter("shop_id");
		infor.setValue(shop_id);
		list.add(infor);
		infor = null;
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 用户名
		infor = new NetInfo();
		infor.setParameter("uname");
		infor.setValue(uname);
		list.add(infor);
		infor = null;
		// 错误类型
		infor = new NetInfo();
		infor.setParameter("error_type");
		infor.setValue(String.valueOf(error_type));
		list.add(infor);
		infor = null;

		return list;
	}

	/** 导购问题反馈 **/
	public static List<NetInfo> setShopReaprot(String shop_id, String uid,
			String uname, int error_type, String contact, String other) {
		// Reuses the four-field report and appends contact and other, so these two entries always
		// come after error_type.
		List<NetInfo> list = setShopReaprot(shop_id, uid, uname, error_type);
		// 联系方式
		infor = new NetInfo();
		infor.setParameter("contact");
		infor.setValue(contact);
		list.add(infor);
		infor = null;
		// 其他
		infor = new NetInfo();
		infor.setParameter("other");
		infor.setValue(other);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 关注 **/
	public static List<NetInfo> getFollowShop(String shop_id, String uid) {
		// Follows a shop: uid comes before shop_id in the list, the reverse of the argument order.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 店铺Id
		infor = new NetInfo();
		infor.setParameter("shop_id");
		infor.setValue(shop_id);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 删除商圈评论 **/
	public static List<NetInfo> getDeleteComment(String shop_id, String uid,
			String comment_id) {
		// Deletes a shop comment: uid, shop_id and comment_id after the token prefix.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 店铺Id
		infor = new NetInfo();
		infor.setParameter("shop_id");
		infor.setValue(shop_id);
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("comment_id");
		infor.setValue(comment_id);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 删除专享优惠 ***/
	public static List<NetInfo> getDelete(String uid, String id, String top_id) {
		// Deletes an exclusive offer: uid, id, and the top_id argument sent under "topic_id".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// id
		infor = new NetInfo();
		infor.setParameter("id");
		infor.setValue(id);
		list.add(infor);
		infor = null;

		// topic_id
		infor = new NetInfo();
		infor.setParameter("topic_id");
		infor.setValue(top_id);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 商圈评论 ***/
	public static List<NetInfo> getShopComment(String shop_id, String uid,
			String uname, int service, int env, int complex, String comment,
			String comment_id) {

		// Edit variant: builds the full seven-argument comment list, then appends comment_id last,
		// so a list carrying comment_id differs from a new comment only by that entry.
		List<NetInfo> list = getShopComment(shop_id, uid, uname, service, env,
				complex, comment);

		/** comment_id **/
		infor = new NetInfo();
		infor.setParameter("comment_id");
		infor.setValue(comment_id);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 商圈评论 ***/
	public static List<NetInfo> getShopComment(String shop_id, String uid,
			String uname, int service, int env, int complex, String comment) {
		String clientID = "123456";// es_sign client_id
		StringBuffer sb = new StringBuffer();
		sb.append(clientID);
		sb.append("YOUR_SIGN_SALT");

		// The request list starts from the plain token prefix. The three ratings are sent as text,
		// so service 5, env 4 and complex 3 become "5", "4" and "3".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// 店铺Id
		infor = new NetInfo();
		infor.setParameter("shop_id");
		infor.setValue(shop_id);
		list.add(infor);
		infor = null;
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 用户名
		infor = new NetInfo();
		infor.setParameter("uname");
		infor.setValue(uname);
		list.add(infor);
		infor = null;
		// 评分
		infor = new NetInfo();
		infor.setParameter("service");
		infor.setValue(String.valueOf(service));
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("env");
		infor.setValue(String.valueOf(env));
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("complex");
		infor.setValue(String.valueOf(complex));
		list.add(infor);
		infor = null;

		infor = new NetInfo();
		infor.setParameter("comment");
		infor.setValue(comment);
		list.add(infor);
		infor = null;

		return list;
	}

	// ****************&&&&&&&&&&&&&&&&&&&&******************************

	/** 添加地址 **/
	public static List<NetInfo> getAddAddress(Context context, String uid,
			String name, String phone, String zip, String address,
			String province, String city, String county, String default1) {

		// Add address: the random-id and session prefix, then nine address fields ending with the
		// default flag, sent under "default".
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getTuanNetList(context));
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 用户name
		infor = new NetInfo();
		infor.setParameter("name");
		infor.setValue(name);
		list.add(infor);
		infor = null;
		// 用户phone
		infor = new NetInfo();
		infor.setParameter("phone");
		infor.setValue(phone);
		list.add(infor);
		infor = null;
		// 用户zip
		infor = new NetInfo();
		infor.setParameter("zip");
		infor.setValue(zip);
		list.add(infor);
		infor = null;
		// 地址
		infor = new NetInfo();
		infor.setParameter("address");
		infor.setValue(address);
		list.add(infor);
		infor = null;
		// 省
		infor = new NetInfo();
		infor.setParameter("province");
		// province is already a String, so String.valueOf returns its text unchanged; a null
		// province would be sent as the text "null".
		infor.setValue(String.valueOf(province));
		list.add(infor);
		infor = null;
		// 市
		infor = new NetInfo();
		infor.setParameter("city");
		infor.setValue(city);
		list.add(infor);
		infor = null;
		// 区县
		infor = new NetInfo();
		infor.setParameter("county");
		infor.setValue(county);
		list.add(infor);
		infor = null;
		// 是否为缺省地址
		infor = new NetInfo();
		infor.setParameter("default");
		infor.setValue(default1);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 更新地址 **/
	public static List<NetInfo> getUpdateAddress(Context context, String uid,
			String name, String phone, String zip, String address,
			String province, String city, String address_id, String county,
			String default1) {
		// Address update: the same fields as getAddAddress, plus address_id placed after county
		// and before default.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getTuanNetList(context));
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// 用户name
		infor = new NetInfo();
		infor.setParameter("name");
		infor.setValue(name);
		list.add(infor);
		infor = null;
		// 用户phone
		infor = new NetInfo();
		infor.setParameter("phone");
		infor.setValue(phone);
		list.add(infor);
		infor = null;
		// 用户zip
		infor = new NetInfo();
		infor.setParameter("zip");
		infor.setValue(zip);
		list.add(infor);
		infor = null;
		// 地址
		infor = new NetInfo();
		infor.setParameter("address");
		infor.setValue(address);
		list.add(infor);
		infor = null;
		// 省
		infor = new NetInfo();
		infor.setParameter("province");
		infor.setValue(String.valueOf(province));
		list.add(infor);
		infor = null;
		// 市
		infor = new NetInfo();
		infor.setParameter("city");
		infor.setValue(city);
		list.add(infor);
		infor = null;
		// 区县
		infor = new NetInfo();
		infor.setParameter("county");
		infor.setValue(county);
		list.add(infor);
		infor = null;
		// 地址Id
		infor = new NetInfo();
		infor.setParameter("address_id");
		infor.setValue(address_id);
		list.add(infor);
		infor = null;
		// 是否为缺省地址
		infor = new NetInfo();
		infor.setParameter("default");
		infor.setValue(default1);
		list.add(infor);
		infor = null;

		return list;
	}

	/** 提交订单 **/
	public static List<NetInfo> getCommitOrder(Context context, String uid,
			String product_id, String num_buys, String nowprice, String phone,
			String address_id, String pay, String beizhu) {
		// Order submission: the random-id and session prefix, then uid, product, quantity, price,
		// phone, address_id, payment type and note. All values are passed through as the strings
		// given.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getTuanNetList(context));
		// 用户Id
		infor = new NetInfo();
		infor.setParameter("uid");
		infor.setValue(uid);
		list.add(infor);
		infor = null;
		// product_id
		infor = new NetInfo();
		infor.setParameter("product_id");
		infor.setValue(product_id);
		list.add(infor);
		infor = null;
		// num_buys
		infor = new NetInfo();
		infor.setParameter("num_buys");
		infor.setValue(num_buys);
		list.add(infor);
		infor = null;
		// nowprice
		infor = new NetInfo();
		infor.setParameter("nowprice");
		infor.setValue(nowprice);
		list.add(infor);
		infor = null;
		// phone
		infor = new NetInfo();
		infor.setParameter("phone");
		infor.setValue(phone);
		list.add(infor);
		infor = null;
		// address_id
		infor = new NetInfo();
		infor.setParameter("address_id");
		infor.setValue(String.valueOf(address_id));
		list.add(infor);
		infor = null;

		// pay
		infor = new NetInfo();
		infor.setParameter("pay");
		infor.setValue(pay);
		list.add(infor);
		infor = null;
		// beizhu
		infor = new NetInfo();
		infor.setParameter("beizhu");
		infor.setValue(beizhu);
		list.add(infor);
		infor = null;
		return list;
	}

	/** 获取微信解析订单号 **/
	public static List<NetInfo> getWXOrderNO(Context context,
			String out_trade_no, String spbill_create_ip, String pay) {

		// Payment order lookup: the random-id and session prefix, then the trade number, the
		// client ip and the payment type.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getTuanNetList(context));
		infor = new NetInfo();
		infor.setParameter("out_trade_no"); // out_trade_no 订单号
		infor.setValue(out_trade_no);
		list.add(infor);
		infor = null;

		// spbill_create_ip
		infor = new NetInfo();
		infor.setParameter("spbill_create_ip");
		infor.setValue(spbill_create_ip);
		list.add(infor);
		infor = null;

		// pay
		infor = new NetInfo();
		infor.setParameter("pay");
		infor.setValue(pay);
		list.add(infor);
		infor = null;

		return list;
	}

	/** Morder **/
	public static String getMorder(String method, String data) {
		// Signs and sends an order call: data goes in the request body list, and appkey, version,
		// method, timestamp and sign go in the query text passed to Net.setOrder.
		List<NetInfo> list = new ArrayList<NetInfo>();

		// A fresh timestamp on each call means the sign also changes on each call, even for
		// identical method and data.
		String timestamp = Tools.getCurrentTime2();
		// The signed text wraps the name/value pairs in alphabetical order between two copies of
		// the secret. The double 2.0 is joined as "2.0", the same form the query uses.
		String sign = MD5_Tool.md5(order_appSectet + "appkey" + order_appKey
				+ "data" + data + "method" + method + "timestamp" + timestamp
				+ "version" + 2.0 + order_appSectet);

		/** appkey=appKey&version=2.0&method=method&timestamp=param&sign=sign **/
		String query = "appkey=" + order_appKey + "&version=" + 2.0
				+ "&method=" + method + "&timestamp=" + timestamp
				+ "&sign=" + sign.toUpperCase();

		// a local: MyorderDetailView builds two order requests at once on two threads
		NetInfo infor = new NetInfo();
		// The local infor hides the static field, so this request never touches the shared scratch
		// field.
		infor.setParameter("data");
		infor.setValue(data);
		list.add(infor);
		infor = null;

		// The sign is sent in upper case in the query, and the result of Net.setOrder is returned
		// to the caller unchanged.
		return Net.setOrder(list, query);

	}

	/** 商圈评分 ***/
	public static List<NetInfo> setShopCmt(String user_id, String shop_id,
			String order_id, float score, String content) {

		// Shop rating: token prefix, user_id, shop_id, order_id, score and content, in that order.
		List<NetInfo> list = new ArrayList<NetInfo>();
		list.addAll(getNetList());
		// user_id
		infor = new NetInfo();
		infor.setParameter("user_id");
		infor.setValue(user_id);
		list.add(infor);
		infor = null;
		// shop_id
		infor = new NetInfo();
		infor.setParameter("shop_id");
		infor.setValue(shop_id);
		list.add(infor);
		infor = null;
		// order_id
		infor = new NetInfo();
		infor.setParameter("order_id");
		infor.setValue(order_id);
		list.add(infor);
		infor = null;
		// score
		infor = new NetInfo();
		infor.setParameter("score");
		// A float score is sent in Java's float text form, so 4.5f becomes "4.5" and 4f becomes
		// "4.0".
		infor.setValue(String.valueOf(score));
		list.add(infor);
		infor = null;
		// content
		infor = new NetInfo();
		infor.setParameter("content");
		infor.setValue(content);
		list.add(infor);
		infor = null;

		return list;

	}

}
