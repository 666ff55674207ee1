/*
 * Turns JSON response text from the app's server into bean objects, maps and strings, with one
 * static method per kind of response. Most methods parse the text with org.json, check a status
 * field (rst, status or errno), then copy named keys one by one into a WineInfo, Userinfos,
 * SaoMaInfo or similar bean, or into a HashMap under fixed keys. Many methods also report success
 * and failure through the shared static fields tag and failMessage, so a caller reads those right
 * after the parse call, before another parse overwrites them. The other methods signal failure
 * through a null or empty return, or a sentinel value such as a count of "-1". A missing key or a
 * value of the wrong type throws inside the try, so one bad field ends parsing of the whole
 * response.
 */
package com.melriNor.util;

import android.content.Context;
import android.text.TextUtils;

import com.melriNor.been.AdInfo;
import com.melriNor.been.CommentInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.been.MoreSoftInfo;
import com.melriNor.been.MsgChatInfo;
import com.melriNor.been.MsgInfo;
import com.melriNor.been.PriseInfo;
import com.melriNor.been.ReplyInfo;
import com.melriNor.been.SaoMaInfo;
import com.melriNor.been.SaoMaWineInfoEnd;
import com.melriNor.been.ShopCommentInfo;
import com.melriNor.been.ShopInfo;
import com.melriNor.been.TestNoteCommentInfo;
import com.melriNor.been.Userinfos;
import com.melriNor.been.WineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析Json
 * 
 */
public class JsonParseUtil {
	/**
	 * Result flag shared by every caller. Most parse methods set it true when the response reports
	 * success and false when it reports failure or cannot be parsed. The scan-record, shop-list,
	 * order, cart, token, advert and wine-library methods leave it alone, so after those calls it
	 * still holds the outcome of whatever parse ran before.
	 */
	public static boolean tag = false;
	/**
	 * User-facing text for the last failure: either a message copied from the response (message or
	 * err) or a fixed Chinese fallback. It is not cleared on success, and several failure branches
	 * set only tag, so it can still hold text from an earlier call. Read it only when tag is false
	 * from the same call.
	 */
	public static String failMessage = null;

	/**
	 * 解析用户登陆的返回结果
	 * 
	 * @param context
	 * @param jiexiString
	 * @param login_tag
	 *            登录方式区分 0为手机号登陆，其他为第三方登陆
	 */
	public static Logininfo getLoginResult(Context context, String jiexiString,
			int login_tag) {
		// Stays null unless status is "1". Once created, the object is returned even if a later
		// key lookup throws, so after an exception the caller gets a partly filled Logininfo with
		// tag false. Check tag rather than testing for null.
		Logininfo info = null;
		try {
			JSONObject object = new JSONObject(jiexiString);
			// Only a status of "1" counts as success. Any other value fails with the server's
			// message text, and a missing status key throws and falls to the generic retry message
			// in the catch.
			if (object.getString("status").equals("1")) {
				info = new Logininfo(context);
				String datastr = object.getString("data");
				JSONObject sns_info = null;
				// Phone login (login_tag 0) sends data as one object that already holds the
				// account fields. Every other login_tag sends data as an array, and only its first
				// element is read. Both branches leave sns_info pointing at the object that
				// carries sid and the nested sns_info, so the shared code below works for either
				// form.
				if (login_tag == 0) {
					JSONObject object1 = new JSONObject(datastr);
					info.setUsername(object1.getString("username"));
					info.setPhone_valid(object1.getString("moblie_valid"));
					info.setEmail_valid(object1.getString("email_valid"));
					info.setPhoneNum(object1.getString("member_moblie"));
					info.setEmail(object1.getString("member_email"));
					sns_info = object1;
				} else {
					// The data text is re-parsed as an array. An empty array makes
					// getJSONObject(0) throw, which ends the login with tag false and the generic
					// message.
					JSONArray array2 = new JSONArray(datastr);
					sns_info = array2.getJSONObject(0);
				}
				info.setSid(sns_info.getString("sid"));
				// getString hands back the nested value as JSON text whether the server sent an
				// object or a quoted string, so re-parsing it with new JSONObject accepts both
				// forms before m_id, uid and nickname are read.
				sns_info = new JSONObject(sns_info.getString("sns_info"));
				info.setMid(sns_info.getString("m_id"));
				info.setUid(sns_info.getString("uid"));
				info.setNickname(sns_info.getString("nickname"));
				// Marked "true" on every successful login, whichever login_tag was used.
				info.setFlag_wine("true");
				tag = true;
			} else {
				tag = false;
				failMessage = object.getString("message");
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 解析注册的返回结果
	 * 
	 * @param jiexiString
	 */
	public static String getRegResult(String jiexiString) {
		// Returns null on every path. The registration outcome reaches the caller only through tag
		// and failMessage.
		try {
			JSONObject object = new JSONObject(jiexiString);
			if (object.getString("status").equals("1")) {
				tag = true;
			} else {
				tag = false;
				failMessage = object.getString("message");
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置用户信息
	 * 
	 * @param jiexiString
	 */
	public static void getUserActResult(String jiexiString) {
		try {
			JSONObject object1 = new JSONObject(jiexiString);
			// A missing or empty rst sets tag false but leaves failMessage as it was, so the
			// caller may see text from an earlier call.
			if (object1.has("rst") && !object1.getString("rst").equals("")) {
				String str = object1.getString("rst");
				// Only the texts "true" and "1" count as success. Any other non-empty rst is a
				// failure whose reason is read from err, and a missing err key throws into the
				// catch.
				if (str.equals("true") || str.equals("1")) {
					tag = true;
				} else {
					tag = false;
					failMessage = object1.getString("err");
					// The server's English text for a taken nickname is swapped for the Chinese
					// message. Every other err text is passed through unchanged.
					if (failMessage.equals("nickname exists")) {
						failMessage = "昵称已存在";
					}
				}
			} else {
				tag = false;
			}

		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
	}

	/**
	 * 发表评论的返回
	 * 
	 * @param jiexiString
	 */
	public static void getCommentResult(String jiexiString) {
		try {
			JSONObject object = new JSONObject(jiexiString);
			// Any non-empty rst counts as a posted comment. Only an empty rst reads err; a
			// response without rst throws on the lookup and lands in the catch with the generic
			// message.
			if (!object.getString("rst").equals("")) {
				tag = true;
			} else {
				tag = false;
				failMessage = object.getString("err");
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
	}

	/**
	 * 关注
	 * 
	 * @param jiexiString
	 */
	public static void getFollowWine(String jiexiString) {
		try {
			JSONObject object = new JSONObject(jiexiString);
			// Success needs rst to be present, non-empty and not the text "false". A missing or
			// empty rst sets tag false without touching failMessage, while "false" copies err into
			// failMessage.
			if (object.has("rst") && !object.getString("rst").equals("")) {
				if (!object.getString("rst").equals("false")) {
					tag = true;
				} else {
					tag = false;
					failMessage = object.getString("err");
				}
			} else {
				tag = false;
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @param jiexiString
	 * @param context
	 * @return
	 */
	public static Userinfos getUser(Context context, String jiexiString) {
		Userinfos userinfos = null;
		// Built from the context before parsing, so it exists even when the response fails. It
		// receives the avatar and nickname only on the success path.
		Logininfo mLogininfo = new Logininfo(context);
		try {
			JSONObject object = new JSONObject(jiexiString);
			// An empty rst or the text "null" is a failure reported through err. Any other rst
			// must be an object; a plain value such as "false" makes getJSONObject throw, which
			// gives the generic message instead.
			if (object.getString("rst").equals("")
					|| object.getString("rst").equals("null")
					|| object.getString("rst").equals(null)
					|| object.getString("rst") == null) {
				tag = false;
				failMessage = object.getString("err");
			} else {
				JSONObject object2 = object.getJSONObject("rst");
				userinfos = new Userinfos();
				userinfos.setUid(object2.getString("uid"));
				userinfos.setMid(object2.getString("m_id"));
				userinfos.setNickname(object2.getString("nickname"));
				userinfos.setAvatar(object2.getString("avatar_url_big"));
				// Besides filling the returned Userinfos, the big avatar URL and nickname are also
				// handed to the Logininfo built from the context.
				mLogininfo.setAvatarurl(object2.getString("avatar_url_big"));
				mLogininfo.setNickname(object2.getString("nickname"));
				userinfos.setGender(object2.getString("gender"));
				userinfos.setAuth_per(object2.getString("auth_per"));
				userinfos.setAuth_exp(object2.getString("auth_exp"));
				userinfos.setLevel(object2.getString("level"));
				userinfos.setFans_count(object2.getString("fans_count"));
				userinfos.setFollow_wine(object2.getString("follow_wine"));
				userinfos.setFollow_count(object2.getString("follow_count"));
				userinfos.setJiuping_count(object2.getString("jiuping_count"));
				userinfos.setLike_count(object2.getString("like_count"));
				// The server key names differ from the setters here: favorite_shop_num feeds the
				// followed-shop count and comments_shop_num the shop-comment count; new_praise_num
				// and scan_num below are mapped the same way.
				userinfos.setFollowsp_count(object2
						.getString("favorite_shop_num"));
				userinfos.setSpcomment_count(object2
						.getString("comments_shop_num"));
				userinfos.setComment_new(object2.getString("comment_new"));
				userinfos.setMsg_new(object2.getString("msg_new"));
				userinfos.setAt_new(object2.getString("at_new"));
				userinfos.setPraise_new(object2.getString("new_praise_num"));
				userinfos.setIs_followed(object2.getString("is_followed"));
				userinfos.setScan_count(object2.getString("scan_num"));
				// An empty introduction is replaced by a Chinese placeholder, so the returned
				// object never carries an empty introduction.
				if (object2.getString("introduction").equals("")) {
					userinfos.setIntroduction("暂无简介");
				} else {
					userinfos.setIntroduction(object2
							.getString("introduction"));
				}

				tag = true;
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return userinfos;
	}

	/**
	 * 获得订单信息
	 * 
	 * @param jsonstr
	 * @param context
	 * @return
	 */
	public static ArrayList<Map<String, String>> get_Myshangou_data(
			String jsonstr, Context context) {
		// Returns an empty list, not null, on every failure, so callers must use tag to tell a
		// failed request from an empty page.
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			list = new ArrayList<Map<String, String>>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			// A status other than "1" is reported with the end-of-list message, as a paging
			// signal, rather than as an error.
			if (jsonObj.getString("status").equals("1")) {
				JSONArray array = jsonObj.getJSONArray("data");
				int lenth = array.length();
				// Each element must carry all ten keys. A missing one throws, and the list keeps
				// only the orders added before the failing element, with tag false.
				for (int i = 0; i < lenth; i++) {
					JSONObject item = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("orderid", item.getString("orderid"));
					map.put("name", item.getString("name"));
					map.put("productid", item.getString("productid"));
					map.put("productprice", item.getString("productprice"));
					map.put("productnum", item.getString("productnum"));
					map.put("totalprice", item.getString("totalprice"));
					map.put("wine_id", item.getString("wine_id"));
					map.put("thumb", item.getString("thumb"));
					map.put("type", item.getString("type"));
					map.put("str_status", item.getString("str_status"));
					list.add(map);
				}
				tag = true;
			} else {
				tag = false;
				failMessage = "已是最后一条了！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * Same flow as get_Myshangou_data, but it reads product-listing keys (price, discount, sales
	 * count, flag) instead of order keys. It also returns an empty list rather than null on
	 * failure.
	 */
	public static ArrayList<Map<String, String>> getshangou_data(String jsonstr) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			list = new ArrayList<Map<String, String>>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.getString("status").equals("1")) {
				JSONArray array = jsonObj.getJSONArray("data");
				int lenth = array.length();
				for (int i = 0; i < lenth; i++) {
					JSONObject item = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item.getString("id"));
					map.put("name", item.getString("name"));
					map.put("flag", item.getString("flag"));
					map.put("nowprice", item.getString("nowprice"));
					map.put("price", item.getString("price"));
					map.put("discount", item.getString("discount"));
					map.put("sells_count", item.getString("sells_count"));
					map.put("thumb", item.getString("thumb"));
					map.put("type", item.getString("type"));
					list.add(map);
				}
				tag = true;
			} else {
				tag = false;
				failMessage = "已是最后一条了！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * 获取导购data
	 * 
	 * @param jsonstr
	 * @param context
	 * @return
	 */
	public static ArrayList<Map<String, String>> get_DaogouData(
			String jsonstr, Context context) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			list = new ArrayList<Map<String, String>>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			// Success needs rst to be present and non-empty. rst must also be an array; any other
			// form throws on getJSONArray and ends in the generic failure message.
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				JSONArray array = jsonObj.getJSONArray("rst");
				int lenth = array.length();
				for (int i = 0; i < lenth; i++) {
					JSONObject item = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item.getString("id"));
					map.put("thum_img", item.getString("thum_img"));
					map.put("wine_id", item.getString("wine_id"));
					map.put("guide_title", item.getString("guide_title"));
					map.put("recommend_reason",
							item.getString("recommend_reason"));
					map.put("discount_price", item.getString("discount_price"));
					map.put("origin_price", item.getString("origin_price"));
					map.put("sales_num", item.getString("sales_num"));
					// The expiry time is passed through Tools.friendly_time2 before it is stored.
					// is_outofdate is fixed to "false" for every item, whatever the server sent.
					map.put("outofdate_time",
							Tools.friendly_time2(item
									.getString("outofdate_time")));
					map.put("is_outofdate", "false");
					list.add(map);
				}
				tag = true;
			} else {
				tag = false;
				failMessage = "已是最后一条了！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * 获取酒评列表信息json数据 jsonstr:json数据，context 上下文context
	 */
	public static ArrayList<WineInfo> get_jp(String jsonstr, Context context) {
		// The list is created before the text is parsed, so malformed JSON still returns an empty
		// list with tag false, never null.
		ArrayList<WineInfo> list = null;
		try {
			list = new ArrayList<WineInfo>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			// rst must be a non-empty array of tasting notes. Anything else is reported as the
			// end-of-list message, which callers use to stop paging.
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				JSONArray winearray = jsonObj.getJSONArray("rst");
				int n = winearray.length();
				for (int i = 0; i < n; i++) {
					JSONObject item = winearray.getJSONObject(i);
					WineInfo wine = new WineInfo();
					wine.setUser_uid(item.getString("uid"));
					wine.setUser_nick(item.getString("nickname"));
					wine.setUser_avatar(item.getString("avatar_url"));
					wine.setUser_mid(item.getString("m_id"));
					wine.setId(item.getString("id"));
					wine.setTid(item.getString("tid"));
					wine.setWine_name(item.getString("wine_name"));
					wine.setWine_e_name(item.getString("wine_e_name"));
					wine.setWine_time(item.getString("format_time"));
					wine.setWine_content(item.getString("content"));
					wine.setWine_from(item.getString("from"));
					wine.setWine_score(item.getString("wine_score"));
					wine.setWine_replys(item.getString("replys"));
					wine.setWine_year(item.getString("wine_year"));
					// A note without price gets "-1" and one without wine_cname_id gets "0", so
					// the fields are never left unset for those two keys.
					if (item.has("price")) {
						wine.setPrice(item.getString("price"));
					} else {
						wine.setPrice("-1");
					}
					if (item.has("wine_cname_id")) {
						wine.setWine_cname_id(item.getString("wine_cname_id"));
					} else {
						wine.setWine_cname_id("0");
					}
					// have_praised, have_price and praise_num are copied only when present, so
					// otherwise WineInfo keeps whatever its own defaults are.
					if (item.has("have_praised")) {
						wine.setIs_praised(item.getString("have_praised"));
					}
					if (item.has("have_price")) {
						wine.setHave_price(item.getString("have_price"));
					}
					if (item.has("praise_num")) {
						// praise_num must be integer text. A value such as "12" becomes 12, while
						// non-numeric text throws NumberFormatException, which the generic catch
						// turns into a failed parse of the whole page.
						wine.setWine_praises(Integer.valueOf(item
								.getString("praise_num")));
					}
					wine.setWine_likes(item.getString("likes"));
					wine.setUser_auth_per(item.getString("auth_per"));
					wine.setUser_auth_exp(item.getString("auth_exp"));
					wine.setUser_level(item.getString("level"));
					wine.setHas_video(item.getString("has_video"));
					// When both keys exist, img wins over img_data. The chosen key name is used
					// for the image lookup further down.
					String imgstr = "";
					if (item.has("img")) {
						imgstr = "img";
					} else if (item.has("img_data")) {
						imgstr = "img_data";
					}
					if (item.has("lastest_four_praises")) {
						JSONObject lastest_four_praises = item
								.getJSONObject("lastest_four_praises");
						// The data value is read as text first. Text of ten characters or fewer is
						// treated as no praises, for example an empty array "[]" (2 characters) or
						// "false" (5 characters), so only longer text is parsed as an array.
						String data = lastest_four_praises.getString("data");
						if (data == null || "".equals(data)
								|| data.length() <= 10) {
							wine.setHasPrise(false);
						} else {
							wine.setHasPrise(true);
							JSONArray array = lastest_four_praises
									.getJSONArray("data");
							ArrayList<PriseInfo> priseInfos = new ArrayList<PriseInfo>();
							for (int j = 0; j < array.length(); j++) {
								JSONObject object = array.getJSONObject(j);
								PriseInfo info = new PriseInfo();
								info.setId(object.getString("id"));
								info.setUid(object.getString("uid"));
								info.setNickname(object.getString("nickname"));
								info.setGender(object.getString("gender"));
								info.setAvatar_filename(object
										.getString("avatar_filename"));
								info.setAvatar_url(object
										.getString("avatar_url"));
								priseInfos.add(info);
							}
							wine.setPriseInfos(priseInfos);
						}
					}
					// The same ten-character threshold applies to the comments. An empty array
					// "[]" sets hasComment false instead of storing an empty list.
					if (item.has("lastest_two_comments")
							&& item.getString("lastest_two_comments").length() > 10) {
						JSONArray array = item
								.getJSONArray("lastest_two_comments");
						ArrayList<TestNoteCommentInfo> tNoteCommentInfos = new ArrayList<TestNoteCommentInfo>();
						wine.setHasComment(true);
						for (int j = 0; j < array.length(); j++) {
							JSONObject object = array.getJSONObject(j);
							TestNoteCommentInfo info = new TestNoteCommentInfo();
							info.setId(object.getString("id"));
							info.setUid(object.getString("uid"));
							info.setContent(object.getString("content"));
							info.setRoot_topic_id(object
									.getString("root_topic_id"));
							info.setTo_reply_id(object
									.getString("to_reply_id"));
							info.setAvatar_filename(object
									.getString("avatar_filename"));
							info.setGender(object.getString("gender"));
							info.setNickname(object.getString("nickname"));
							info.setTo_nickname(object
									.getString("to_nickname"));
							info.setTo_uid(object.getString("to_uid"));
							info.setAvatar_url(object
									.getString("avatar_url"));
							tNoteCommentInfos.add(info);
						}
						wine.setTestNoteCommentInfos(tNoteCommentInfos);
					} else {
						wine.setHasComment(false);
					}
					// Images are parsed only when the chosen key exists and its text is not
					// "null". Otherwise the 100-pixel image list is set to null, and the
					// original-size list is left as it was.
					if (item.has(imgstr)
							&& !item.getString(imgstr).equals("null")
							&& !item.getJSONArray(imgstr).equals(0)) {
						// For each image element, the original URL and the 100-pixel URL are
						// appended together, so index k in both lists refers to the same picture.
						if (item.getString(imgstr).length() > 10) {
							JSONArray imgarray = item.getJSONArray(imgstr);
							ArrayList<String> imglistorg = new ArrayList<String>();
							ArrayList<String> imglist100 = new ArrayList<String>();
							for (int k = 0; k < imgarray.length(); k++) {
								JSONObject item2 = imgarray.getJSONObject(k);
								imglistorg.add(item2.getString("img_url_ori"));
								imglist100.add(item2.getString("img_url_w100"));
							}
							wine.setWine_imageorg(imglistorg);
							wine.setWine_image100(imglist100);
						} else {
							wine.setWine_image100(null);
						}

					} else {
						wine.setWine_image100(null);
					}
					list.add(wine);
				}
				tag = true;
			} else {
				tag = false;
				failMessage = "已是最后一条了！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * Parses the same tasting-note item shape as get_jp, but rst is an object whose data key holds
	 * the array. Unlike get_jp, its image array has no ten-character length check before parsing.
	 */
	public static ArrayList<WineInfo> get_jp2(String jsonstr, Context context) {
		ArrayList<WineInfo> list = null;
		try {
			list = new ArrayList<WineInfo>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				// rst here must be an object; an array or plain text throws on getJSONObject and
				// ends the call with tag false and the generic message.
				JSONObject object_rst = jsonObj.getJSONObject("rst");
				JSONArray winearray = object_rst.getJSONArray("data");
				int n = winearray.length();
				for (int i = 0; i < n; i++) {
					JSONObject item = winearray.getJSONObject(i);
					WineInfo wine = new WineInfo();
					wine.setUser_uid(item.getString("uid"));
					wine.setUser_nick(item.getString("nickname"));
					wine.setUser_avatar(item.getString("avatar_url"));
					wine.setUser_mid(item.getString("m_id"));
					wine.setId(item.getString("id"));
					wine.setTid(item.getString("tid"));
					wine.setWine_name(item.getString("wine_name"));
					wine.setWine_e_name(item.getString("wine_e_name"));
					wine.setWine_time(item.getString("format_time"));
					wine.setWine_content(item.getString("content"));
					wine.setWine_from(item.getString("from"));
					wine.setWine_score(item.getString("wine_score"));
					wine.setWine_replys(item.getString("replys"));
					wine.setWine_year(item.getString("wine_year"));
					if (item.has("price")) {
						wine.setPrice(item.getString("price"));
					} else {
						wine.setPrice("-1");
					}
					if (item.has("wine_cname_id")) {
						wine.setWine_cname_id(item.getString("wine_cname_id"));
					} else {
						wine.setWine_cname_id("0");
					}
					if (item.has("have_praised")) {
						wine.setIs_praised(item.getString("have_praised"));
					}
					if (item.has("have_price")) {
						wine.setHave_price(item.getString("have_price"));
					}
					if (item.has("praise_num")) {
						wine.setWine_praises(Integer.valueOf(item
								.getString("praise_num")));
					}
					wine.setWine_likes(item.getString("likes"));
					wine.setUser_auth_per(item.getString("auth_per"));
					wine.setUser_auth_exp(item.getString("auth_exp"));
					wine.setUser_level(item.getString("level"));
					wine.setHas_video(item.getString("has_video"));
					String imgstr = "";
					if (item.has("img")) {
						imgstr = "img";
					} else if (item.has("img_data")) {
						imgstr = "img_data";
					}
					if (item.has("lastest_four_praises")) {
						JSONObject lastest_four_praises = item
								.getJSONObject("lastest_four_praises");
						String data = lastest_four_praises.getString("data");
						if (data == null || "".equals(data)
								|| data.length() <= 10) {
							wine.setHasPrise(false);
						} else {
							wine.setHasPrise(true);
							JSONArray array = lastest_four_praises
									.getJSONArray("data");
							ArrayList<PriseInfo> priseInfos = new ArrayList<PriseInfo>();
							for (int j = 0; j < array.length(); j++) {
								JSONObject object = array.getJSONObject(j);
								PriseInfo info = new PriseInfo();
								info.setId(object.getString("id"));
								info.setUid(object.getString("uid"));
								info.setNickname(object.getString("nickname"));
								info.setGender(object.getString("gender"));
								info.setAvatar_filename(object
										.getString("avatar_filename"));
								info.setAvatar_url(object
										.getString("avatar_url"));
								priseInfos.add(info);
							}
							wine.setPriseInfos(priseInfos);
						}
					}
					if (item.has("lastest_two_comments")
							&& item.getString("lastest_two_comments").length() > 10) {
						JSONArray array = item
								.getJSONArray("lastest_two_comments");
						ArrayList<TestNoteCommentInfo> tNoteCommentInfos = new ArrayList<TestNoteCommentInfo>();
						wine.setHasComment(true);
						for (int j = 0; j < array.length(); j++) {
							JSONObject object = array.getJSONObject(j);
							TestNoteCommentInfo info = new TestNoteCommentInfo();
							info.setId(object.getString("id"));
							info.setUid(object.getString("uid"));
							info.setContent(object.getString("content"));
							info.setRoot_topic_id(object
									.getString("root_topic_id"));
							info.setTo_reply_id(object
									.getString("to_reply_id"));
							info.setAvatar_filename(object
									.getString("avatar_filename"));
							info.setGender(object.getString("gender"));
							info.setNickname(object.getString("nickname"));
							info.setTo_nickname(object
									.getString("to_nickname"));
							info.setTo_uid(object.getString("to_uid"));
							info.setAvatar_url(object
									.getString("avatar_url"));
							tNoteCommentInfos.add(info);
						}
						wine.setTestNoteCommentInfos(tNoteCommentInfos);
					} else {
						wine.setHasComment(false);
					}
					// Without the length check used in get_jp, any non-"null" image value goes
					// straight to getJSONArray, so a non-array value throws and fails the whole
					// page.
					if (item.has(imgstr)
							&& !item.getString(imgstr).equals("null")
							&& !item.getJSONArray(imgstr).equals(0)) {

						JSONArray imgarray = item.getJSONArray(imgstr);
						ArrayList<String> imglistorg = new ArrayList<String>();
						ArrayList<String> imglist100 = new ArrayList<String>();
						for (int k = 0; k < imgarray.length(); k++) {
							JSONObject item2 = imgarray.getJSONObject(k);
							imglistorg.add(item2.getString("img_url_ori"));
							imglist100.add(item2.getString("img_url_w100"));
						}
						wine.setWine_imageorg(imglistorg);
						wine.setWine_image100(imglist100);

					} else {
						wine.setWine_image100(null);
					}
					list.add(wine);
				}
				tag = true;
			} else {
				tag = false;
				failMessage = "已是最后一条了！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * 获取酒评内容json数据 jsonstr:json数据，context 上下文context
	 */
	public static WineInfo get_jpinfo(String jsonstr, Context context) {
		// Returns null unless rst holds a note object; tag tells which failure message applies.
		WineInfo wine = null;
		try {
			ArrayList<WineInfo> list = new ArrayList<WineInfo>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			// The "false" test runs before the has check, so a response without rst throws here
			// and gives the generic message, not the not-found one.
			if (jsonObj.getString("rst").equals("false")) {
				tag = false;
				failMessage = "该酒评不存在或已删除，请先刷新列表！";
			} else if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				JSONObject item = jsonObj.getJSONObject("rst");
				wine = new WineInfo();
				wine.setUser_uid(item.getString("uid"));
				wine.setUser_nick(item.getString("nickname"));
				wine.setUser_avatar(item.getString("avatar_url"));
				wine.setUser_mid(item.getString("m_id"));
				wine.setId(item.getString("id"));
				wine.setTid(item.getString("tid"));
				wine.setWine_name(item.getString("wine_name"));
				wine.setWine_e_name(item.getString("wine_e_name"));
				wine.setWine_time(item.getString("format_time"));
				wine.setWine_content(item.getString("content"));
				wine.setWine_from(item.getString("from"));
				if (item.has("is_like")) {
					wine.setIs_like(item.getString("is_like"));
				}

				if (item.has("wine_cname_id")) {
					wine.setWine_cname_id(item.getString("wine_cname_id"));
				} else {
					wine.setWine_cname_id("0");
				}
				if (item.has("have_praised")) {
					wine.setIs_praised(item.getString("have_praised"));
				}
				// Unlike the list parsers, have_price, praise_num, price and video are read
				// without a has check. A detail response missing any of them fails as a whole.
				wine.setHave_price(item.getString("have_price"));
				wine.setWine_score(item.getString("wine_score"));
				wine.setWine_replys(item.getString("replys"));
				wine.setWine_praises(Integer.valueOf(item
						.getString("praise_num")));
				wine.setWine_year(item.getString("wine_year"));
				wine.setPrice(item.getString("price"));
				wine.setWine_likes(item.getString("likes"));
				wine.setUser_auth_per(item.getString("auth_per"));
				wine.setUser_auth_exp(item.getString("auth_exp"));
				wine.setUser_level(item.getString("level"));
				wine.setVideo(item.getString("video"));
				// The detail view reads the 650-pixel URL of each jp_img element into the image640
				// list. A note without jp_img stores null there.
				if (item.has("jp_img")
						&& !item.getJSONArray("jp_img").equals(0)) {
					JSONArray imgarray = item.getJSONArray("jp_img");
					ArrayList<String> imglist = new ArrayList<String>();
					for (int k = 0; k < imgarray.length(); k++) {
						JSONObject item2 = imgarray.getJSONObject(k);
						imglist.add(item2.getString("img_url_w650"));
					}
					wine.setWine_image640(imglist);
				} else {
					wine.setWine_image640(null);
				}
				tag = true;
			} else {
				tag = false;
				// An empty err becomes the end-of-list message; any other err text is shown as
				// sent.
				if (jsonObj.getString("err").equals("")) {
					failMessage = "已是最后一条了！";
				} else {
					failMessage = jsonObj.getString("err");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return wine;
	}

	/**
	 * 获取酒评评论 jsonstr:json数据
	 */
	public static ArrayList<CommentInfo> get_jpComment(String jsonstr) {
		ArrayList<CommentInfo> list = null;
		try {
			list = new ArrayList<CommentInfo>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			// Success needs a non-empty rst array. On failure failMessage is left as it was, and
			// the list is empty rather than null.
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				JSONArray array = jsonObj.getJSONArray("rst");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					CommentInfo comment = new CommentInfo();
					comment.setUid(item.getString("uid"));
					comment.setNickname(item.getString("nickname"));
					comment.setAvatar(item.getString("avatar_url"));
					comment.setMid(item.getString("m_id"));
					comment.setId(item.getString("id"));
					comment.setRoot_topic_id(item.getString("root_topic_id"));
					comment.setTo_reply_id(item.getString("to_reply_id"));
					comment.setTime(item.getString("format_time"));
					comment.setContent(item.getString("content"));
					list.add(comment);
				}
				tag = true;
			} else {
				tag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * 获取用户列表信息
	 * 
	 * @param jsonstr
	 * @return
	 */
	public static ArrayList<Userinfos> getUserList(String jsonstr) {
		ArrayList<Userinfos> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			// The list is created only inside the success branch, so it is null when rst is
			// missing or empty and an empty list when rst.data is an empty array.
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")) {
				JSONObject object = jsonObj.getJSONObject("rst");
				JSONArray array = object.getJSONArray("data");
				int length = array.length();
				Userinfos userinfos = null;
				list = new ArrayList<Userinfos>();
				for (int i = 0; i < length; i++) {
					JSONObject item = array.getJSONObject(i);
					userinfos = new Userinfos();
					userinfos.setUid(item.getString("uid"));
					userinfos.setNickname(item.getString("nickname"));
					// The user list reads avatar_image here, while getUser reads avatar_url_big
					// for the same setter.
					userinfos.setAvatar(item.getString("avatar_image"));
					userinfos.setAuth_per(item.getString("auth_per"));
					userinfos.setAuth_exp(item.getString("auth_exp"));
					userinfos.setLevel(item.getString("level"));
					// A user entry without is_followed is treated as "1", and every entry starts
					// unselected.
					if(item.has("is_followed")){
						userinfos.setIs_followed(item.getString("is_followed"));
					}else{
						userinfos.setIs_followed("1");
					}
					userinfos.setIs_selected(false);
					list.add(userinfos);
				}
				tag = true;

			} else {
				tag = false;
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取关注的酒列表
	 * 
	 * @param jsonstr
	 * @return
	 */
	public static ArrayList<WineInfo> getfollowWineList(String jsonstr) {
		ArrayList<WineInfo> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			// Returns null when rst is missing or empty, and a possibly empty list otherwise.
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")) {
				JSONArray array = jsonObj.getJSONArray("rst");
				int length = array.length();
				WineInfo wineInfo = null;
				list = new ArrayList<WineInfo>();
				for (int i = 0; i < length; i++) {
					JSONObject item = array.getJSONObject(i);
					wineInfo = new WineInfo();
					wineInfo.setId(item.getString("id"));
					// Server keys map to differently named fields: cname to the wine name, fname
					// to the English name, winename_id to wine_cname_id, and comment_num to the
					// reply count.
					wineInfo.setWine_id(item.getString("wine_id"));
					wineInfo.setWine_name(item.getString("cname"));
					wineInfo.setWine_e_name(item.getString("fname"));
					wineInfo.setWine_image(item.getString("img"));
					wineInfo.setPrice(item.getString("price"));
					wineInfo.setWine_score(item.getString("wine_score"));
					wineInfo.setWine_cname_id(item.getString("winename_id"));
					wineInfo.setWine_replys(item.getString("comment_num"));
					if(item.has("is_followed")){
						wineInfo.setIs_followed(item.getString("is_followed"));
					}
					list.add(wineInfo);
				}
				tag = true;
			} else {
				tag = false;
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取发送评论json数据 jsonstr:json数据
	 */
	public static ArrayList<ReplyInfo> getSend_reply(String jsonstr) {
		ArrayList<ReplyInfo> list = null;
		try {
			list = new ArrayList<ReplyInfo>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			// rst must be a non-empty array of replies. An empty rst sets tag false without a
			// message and returns an empty list.
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				JSONArray array = jsonObj.getJSONArray("rst");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					ReplyInfo contentinfo = new ReplyInfo();
					contentinfo.setAvatar(item.getString("avatar_url"));
					contentinfo.setContent(item.getString("content"));
					contentinfo.setId(item.getString("id"));
					contentinfo.setReply_content(item
							.getString("reply_content"));
					contentinfo.setReply_nickname(item
							.getString("reply_nickname"));
					contentinfo.setReply_tid(item.getString("reply_tid"));
					contentinfo.setReply_uid(item.getString("reply_uid"));
					contentinfo.setRoot_topic_id(item
							.getString("root_topic_id"));
					contentinfo.setTid(item.getString("tid"));
					contentinfo.setTime(item.getString("format_time"));
					contentinfo.setUid(item.getString("uid"));
					list.add(contentinfo);
				}
				tag = true;
			} else {
				tag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * 获取@评论列表
	 * 
	 * @param jsonstr
	 * @return
	 */
	public static ArrayList<ReplyInfo> getAtComment(String jsonstr) {
		ArrayList<ReplyInfo> list = null;
		try {
			list = new ArrayList<ReplyInfo>();
			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				JSONArray array = jsonObj.getJSONArray("rst");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					ReplyInfo contentinfo = new ReplyInfo();
					// Same ReplyInfo target as getSend_reply, but the @-mention feed sends
					// reply_avatar_image for the avatar, t_content for the content and
					// reply_parse_time for the time.
					contentinfo.setAvatar(item.getString("reply_avatar_image"));
					contentinfo.setContent(item.getString("t_content"));
					contentinfo.setId(item.getString("id"));
					contentinfo.setReply_content(item
							.getString("reply_content"));
					contentinfo.setReply_nickname(item
							.getString("reply_nickname"));
					contentinfo.setReply_tid(item.getString("reply_tid"));
					contentinfo.setReply_uid(item.getString("reply_uid"));
					contentinfo.setRoot_topic_id(item
							.getString("root_topic_id"));
					contentinfo.setTid(item.getString("tid"));
					contentinfo.setTime(item.getString("reply_parse_time"));
					contentinfo.setUid(item.getString("uid"));
					list.add(contentinfo);
				}
				tag = true;
			} else {
				tag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			tag = false;
			failMessage = "请求失败，请重新尝试！";
		}
		return list;
	}

	/**
	 * Builds search suggestions, skipping entries that lack a name in the requested language. With
	 * ETtag "ch", an entry with an empty cname is dropped; with "en", one with an empty fname. Any
	 * other ETtag keeps every entry. For example, three results with one empty cname and ETtag
	 * "ch" give two wines.
	 */
	public static ArrayList<WineInfo> get_newtestnote_serach(String jsonstr,
			String ETtag) {
		ArrayList<WineInfo> list = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")) {
				JSONArray array = jsonObj.getJSONArray("rst");
				list = new ArrayList<WineInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					if ((ETtag.equals("ch") && item.getString("cname").equals(
							""))
							|| (ETtag.equals("en") && item.getString("fname")
									.equals(""))) {
						continue;
					}
					WineInfo wine = new WineInfo();
					wine.setWine_e_name(item.getString("fname"));
					wine.setWine_name(item.getString("cname"));
					wine.setId(item.getString("id"));

					list.add(wine);
				}
				// An empty result after filtering is reported as failure, so tag is true only when
				// at least one suggestion survives.
				tag = true;
				if (list.size() == 0) {
					tag = false;
				}
			} else {
				tag = false;
			}
		} catch (JSONException e) {
			// Only JSONException is caught, and tag is set false here. A null ETtag throws
			// NullPointerException to the caller once rst has items.
			tag = false;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取发送图片信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String getSendImg(String jsonStr) {
		String str = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")) {
				// The rst text is returned even when it is "false". Callers must use tag, not the
				// return value, to tell whether the upload succeeded.
				str = jsonObj.getString("rst");
				if (!str.equals("false")) {
					tag = true;
				} else {
					tag = false;
					failMessage = jsonObj.getString("err");
				}
			} else {
				tag = false;
			}
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 获取第三方标题数据
	 * 
	 * @param data
	 * @return
	 */
	public static String getTheThirdTitle(String data) {
		String str = "";
		// Null or empty input returns null without touching tag. A parsed response whose errno is
		// not "0", or one that throws, returns the empty starting string with tag false.
		if (TextUtils.isEmpty(data)) {
			str = null;
		} else {
			try {
				JSONObject object = new JSONObject(data);
				if (object.getString("errno").equals("0")) {
					str = object.getString("rst");
					tag = true;
				} else {
					tag = false;
				}
			} catch (Exception e) {
				tag = false;
				e.printStackTrace();
			}
		}
		return str;
	}

	/**
	 * 发布后获取返回的tid
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static String getNewTest(String jsonStr) {
		String tid = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// An empty rst or the text "null" means nothing was published. Otherwise rst must be
			// an object holding tid.
			if (jsonObj.getString("rst").equals("")
					|| jsonObj.getString("rst").equals("null")
					|| jsonObj.getString("rst").equals(null)
					|| jsonObj.getString("rst") == null) {
				tag = false;
			} else {
				JSONObject object = jsonObj.getJSONObject("rst");
				tid = object.getString("tid");
				tag = true;
			}
		} catch (Exception e) {
			tag = false;
			e.printStackTrace();
		}
		return tid;

	}

	/**
	 * 获取私信列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<MsgInfo> getMsglist(String jsonStr) {
		ArrayList<MsgInfo> list = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !jsonObject.getString("rst").equals("")) {
				JSONArray array = jsonObject.getJSONArray("rst");
				MsgInfo info = null;
				list = new ArrayList<MsgInfo>();
				for (int i = 0; i < array.length(); i++) {
					info = new MsgInfo();
					JSONObject object = array.getJSONObject(i);
					info.setId(object.getString("id"));
					info.setNickname(object.getString("nickname"));
					info.setMsg_rel_uid(object.getString("msg_rel_uid"));
					info.setMessage(object.getString("message"));
					// create_time is multiplied by 1000 before it goes to Tools.friendly_time; for
					// example "1400000000" becomes "1400000000000". Non-numeric create_time throws
					// NumberFormatException, which the JSONException catch below does not take, so
					// it reaches the caller. The JSONException path itself leaves tag unchanged.
					info.setTime(Tools.friendly_time(String.valueOf(Long
							.valueOf(object.getString("create_time"))
							.longValue() * 1000L)));
					info.setGender(object.getString("gender"));
					info.setPersonal_domain(object
							.getString("personal_domain"));
					info.setUid(object.getString("uid"));
					info.setM_id(object.getString("m_id"));
					info.setAvatar_image(object.getString("avatar_image"));
					list.add(info);
				}
				tag = true;
			} else {
				tag = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取私信聊天列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<MsgChatInfo> getMsgChatlist(String jsonStr) {
		ArrayList<MsgChatInfo> list = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !jsonObject.getString("rst").equals("")) {
				JSONArray array = jsonObject.getJSONArray("rst");
				MsgChatInfo info = null;
				list = new ArrayList<MsgChatInfo>();
				for (int i = 0; i < array.length(); i++) {
					info = new MsgChatInfo();
					JSONObject object = array.getJSONObject(i);
					info.setId(object.getString("id"));
					info.setNickname(object.getString("nickname"));
					// The chat entries carry both msg_to_uid and msg_from_uid, so the view can
					// tell which side sent each message. The time uses the same ×1000 conversion
					// as getMsglist.
					info.setTo_uid(object.getString("msg_to_uid"));
					info.setMessage(object.getString("message"));
					info.setTime(Tools.friendly_time(String.valueOf(Long
							.valueOf(object.getString("create_time"))
							.longValue() * 1000L)));
					info.setFrom_uid(object.getString("msg_from_uid"));
					info.setAvatar_image(object.getString("avatar_image"));
					list.add(info);
				}
				tag = true;
			} else {
				tag = false;
			}
		} catch (JSONException e) {
			tag = false;
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 推荐软件获取
	 * 
	 * @param jsonstr
	 * @return
	 */
	public static List<MoreSoftInfo> getRecommentSoft(String jsonstr) {
		List<MoreSoftInfo> list = null;
		JSONArray array = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject.has("result")
					&& !jsonObject.getString("result").equals("")) {
				// array stays null when result is missing or empty, and the list is then
				// returned empty.
				array = jsonObject.getJSONArray("result");
			}
			// The list is created after the result check. Malformed JSON therefore returns null,
			// while a missing or empty result returns an empty list.
			list = new ArrayList<MoreSoftInfo>();
			MoreSoftInfo infro = null;
			for (int i = 0; array != null && i < array.length(); i++) {
				infro = new MoreSoftInfo();
				JSONObject object = array.getJSONObject(i);
				// Maps description to content, title to name and img to path. An element missing
				// any of the four keys stops the loop, leaving the earlier entries in the returned
				// list.
				infro.setContent(object.getString("description"));
				infro.setName(object.getString("title"));
				infro.setPath(object.getString("img"));
				infro.setUrl(object.getString("url"));
				list.add(infro);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 返回扫码信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<SaoMaInfo> getSaoMaResult(String jsonStr) {
		List<SaoMaInfo> list = null;
		// Null or empty input returns null before any parsing.
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		// The list exists before parsing. A missing or empty rst returns an empty list, and a
		// JSONException returns whatever entries were added before it.
		list = new ArrayList<SaoMaInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !jsonObject.getString("rst").equals("")) {
				// Whether rst is an array is decided by looking for both brackets in its text. The
				// array form gives one entry per match, and the object form gives a one-entry
				// list.
				if (jsonObject.getString("rst").contains("[")
						&& jsonObject.getString("rst").contains("]")) {
					JSONArray array = jsonObject.getJSONArray("rst");

					for (int i = 0; i < array.length(); i++) {
						SaoMaInfo info = new SaoMaInfo();
						info.setWine_id(array.getJSONObject(i).getString(
								"wine_id"));
						info.setFname(array.getJSONObject(i).getString("fname"));
						info.setCname(array.getJSONObject(i).getString("cname"));
						info.setPrice(array.getJSONObject(i).getString("price"));
						info.setAvg_score(array.getJSONObject(i).getString(
								"avg_score"));
						info.setTotal_comments(array.getJSONObject(i)
								.getString("total_comments"));
						info.setLabel_img(array.getJSONObject(i).getString(
								"label_img"));
						list.add(info);
					}
				} else {
					JSONObject object = jsonObject.getJSONObject("rst");
					SaoMaInfo info = new SaoMaInfo();
					info.setWine_id(object.getString("wine_id"));
					info.setFname(object.getString("fname"));
					info.setCname(object.getString("cname"));
					info.setPrice(object.getString("price"));
					info.setAvg_score(object.getString("avg_score"));
					info.setTotal_comments(object.getString("total_comments"));
					info.setLabel_img(object.getString("label_img"));
					list.add(info);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取扫码好友
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<SaoMaInfo> getSaomaFirstFirend(String jsonStr) {
		List<SaoMaInfo> list = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !"".equals(jsonObject.getString("rst"))) {
				// The list is created only when rst is non-empty. A missing rst returns null, and
				// so does any JSONException, because the catch resets list.
				list = new ArrayList<SaoMaInfo>();
				JSONObject rstobj = jsonObject.getJSONObject("rst");
				JSONArray array = rstobj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					SaoMaInfo info = new SaoMaInfo();
					info.setCn(array.getJSONObject(i).getString("cn"));
					info.setUid(array.getJSONObject(i).getString("uid"));
					info.setUname(array.getJSONObject(i).getString("uname"));
					info.setAvatar_url(array.getJSONObject(i).getString(
							"avatar_url"));
					list.add(info);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 获取历史记录
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<SaoMaInfo> getSaomaEndRecord(String jsonStr) {
		List<SaoMaInfo> list = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !"".equals(jsonObject.getString("rst"))) {
				JSONObject rstobj = jsonObject.getJSONObject("rst");
				// All three scan-record parsers share this path: rst object, then data object,
				// then one named array. This one reads is_distinguished; the list stays null when
				// data is missing or empty.
				if (rstobj.has("data")
						&& !"".equals(rstobj.getString("data"))) {
					JSONObject dataobj = rstobj.getJSONObject("data");
					JSONArray array = dataobj.getJSONArray("is_distinguished");
					list = new ArrayList<SaoMaInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject dateobj_child = array.getJSONObject(i);
						SaoMaInfo info = new SaoMaInfo();
						info.setId(dateobj_child.getString("id"));
						info.setFilename(dateobj_child.getString("filename"));
						info.setYear(dateobj_child.getString("year"));
						info.setWine_id(dateobj_child.getString("wine_id"));
						info.setUid(dateobj_child.getString("uid"));
						info.setUname(dateobj_child.getString("uname"));
						info.setStatus(dateobj_child.getString("status"));
						info.setCreate_time(dateobj_child
								.getString("create_time"));
						info.setUpdate_time(dateobj_child
								.getString("update_time"));
						String wine_infoStr = dateobj_child
								.getString("wine_info");
						// wine_info text longer than five characters is parsed as an object.
						// "false" (5 characters) and "null" (4) are skipped, and the details are
						// attached only when the object has a wine_id.
						if (wine_infoStr != null && wine_infoStr.length() > 5) {
							JSONObject wine_infoObj = dateobj_child
									.getJSONObject("wine_info");
							if (wine_infoObj.has("wine_id")) {
								SaoMaWineInfoEnd endinfo = new SaoMaWineInfoEnd();
								endinfo.setId(wine_infoObj.getString("id"));
								endinfo.setWine_id(wine_infoObj
										.getString("wine_id"));
								endinfo.setFname(wine_infoObj
										.getString("fname"));
								endinfo.setCname(wine_infoObj
										.getString("cname"));
								endinfo.setPrice(wine_infoObj
										.getString("price"));
								endinfo.setAvg_score(wine_infoObj
										.getString("avg_score"));
								endinfo.setTotal_comments(wine_infoObj
										.getString("total_comments"));
								info.setInfoEnd(endinfo);
							}
						}
						list.add(info);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 解析识别中
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<SaoMaInfo> getSaomaIngRecord(String jsonStr) {
		List<SaoMaInfo> list = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !"".equals(jsonObject.getString("rst"))) {
				JSONObject rstobj = jsonObject.getJSONObject("rst");
				if (rstobj.has("data")
						&& !"".equals(rstobj.getString("data"))) {
					JSONObject datajsonObject = rstobj.getJSONObject("data");
					// Same flow as getSaomaEndRecord but reads the distinguishing array, and there
					// is no per-entry wine_info.
					JSONArray array = datajsonObject
							.getJSONArray("distinguishing");
					list = new ArrayList<SaoMaInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject dateobj_child = array.getJSONObject(i);
						SaoMaInfo info = new SaoMaInfo();
						info.setId(dateobj_child.getString("id"));
						info.setFilename(dateobj_child.getString("filename"));
						info.setYear(dateobj_child.getString("year"));
						info.setWine_id(dateobj_child.getString("wine_id"));
						info.setUid(dateobj_child.getString("uid"));
						info.setUname(dateobj_child.getString("uname"));
						info.setStatus(dateobj_child.getString("status"));
						info.setCreate_time(dateobj_child
								.getString("create_time"));
						info.setUpdate_time(dateobj_child
								.getString("update_time"));
						list.add(info);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 解析识别失败
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<SaoMaInfo> getSaomaNoRecord(String jsonStr) {
		List<SaoMaInfo> list = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !"".equals(jsonObject.getString("rst"))) {
				JSONObject rstobj = jsonObject.getJSONObject("rst");
				if (rstobj.has("data")
						&& !"".equals(rstobj.getString("data"))) {
					JSONObject datajsonObject = rstobj.getJSONObject("data");
					// Same flow again for the not_label array, with the same fields and no
					// wine_info.
					JSONArray array = datajsonObject.getJSONArray("not_label");
					list = new ArrayList<SaoMaInfo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject dateobj_child = array.getJSONObject(i);
						SaoMaInfo info = new SaoMaInfo();
						info.setId(dateobj_child.getString("id"));
						info.setFilename(dateobj_child.getString("filename"));
						info.setYear(dateobj_child.getString("year"));
						info.setWine_id(dateobj_child.getString("wine_id"));
						info.setUid(dateobj_child.getString("uid"));
						info.setUname(dateobj_child.getString("uname"));
						info.setStatus(dateobj_child.getString("status"));
						info.setCreate_time(dateobj_child
								.getString("create_time"));
						info.setUpdate_time(dateobj_child
								.getString("update_time"));
						list.add(info);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 获取收藏商家
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<ShopInfo> getShopFollow(String jsonStr) {
		List<ShopInfo> list = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		// A missing or empty rst returns this empty list, a total of "0" returns null, and a
		// JSONException also returns null.
		list = new ArrayList<ShopInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !"".equals(jsonObject.getString("rst"))) {
				JSONObject rstobj = jsonObject.getJSONObject("rst");
				// total is compared as text, so "0" alone means no shops; any other value goes on
				// to read the data array.
				if (!rstobj.getString("total").equals("0")) {
					JSONArray array = rstobj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						ShopInfo info = new ShopInfo();
						// The overall total is copied into every ShopInfo, so any entry can supply
						// the count for the view.
						info.setTotal(rstobj.getString("total"));
						info.setId(array.getJSONObject(i).getString("id"));
						info.setName(array.getJSONObject(i).getString("name"));
						info.setAddress(array.getJSONObject(i).getString(
								"address"));
						info.setComplex(array.getJSONObject(i).getString(
								"complex"));
						info.setEnv(array.getJSONObject(i).getString("env"));
						info.setService(array.getJSONObject(i).getString(
								"service"));
						info.setCm_cn(array.getJSONObject(i).getString("cm_cn"));
						info.setLat(array.getJSONObject(i).getString("lat"));
						info.setLng(array.getJSONObject(i).getString("lng"));
						info.setDistance(array.getJSONObject(i).getString(
								"distance"));
						// Only the first element of each shop's img array is used. A shop with an
						// empty img array keeps its image fields unset.
						if (array.getJSONObject(i).getJSONArray("img").length() != 0) {
							JSONObject imgobj = array.getJSONObject(i)
									.getJSONArray("img").getJSONObject(0);
							info.setImg_small(imgobj.getString("small"));
							info.setImg_middle(imgobj.getString("middle"));
							info.setImg_big(imgobj.getString("big_middle"));
						}
						list.add(info);
					}
				} else {
					return null;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 获取商家评论
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static List<ShopCommentInfo> getShopComment(String jsonStr) {
		List<ShopCommentInfo> list = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return null;
		}
		list = new ArrayList<ShopCommentInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			if (jsonObject.has("rst")
					&& !"".equals(jsonObject.getString("rst"))) {
				JSONObject rstobj = jsonObject.getJSONObject("rst");
				if (!rstobj.getString("total").equals("0")) {
					JSONArray array = rstobj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						ShopCommentInfo info = new ShopCommentInfo();
						info.setTotal(rstobj.getString("total"));
						info.setId(array.getJSONObject(i).getString("id"));
						info.setShop_id(array.getJSONObject(i).getString(
								"shop_id"));
						info.setName(array.getJSONObject(i).getString("name"));
						// time is multiplied by 1000 before it goes to Tools.friendly_time, as in
						// the message lists. Non-numeric time throws NumberFormatException, which
						// this JSONException catch does not take.
						info.setTime(Tools.friendly_time(String.valueOf(Long
								.valueOf(array.getJSONObject(i)
										.getString("time")).longValue() * 1000L)));
						info.setComment(array.getJSONObject(i).getString(
								"comment"));
						info.setE_score(array.getJSONObject(i).getString(
								"e_score"));
						info.setS_score(array.getJSONObject(i).getString(
								"s_score"));
						info.setC_score(array.getJSONObject(i).getString(
								"c_score"));
						list.add(info);
					}
				} else {
					return null;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}

	/**
	 * 返回商家举报结果
	 * 
	 * @param jsonileStr
	 * @return
	 */
	public static String getShopReprotResult(String jsonileStr) {
		String result = null;
		try {
			JSONObject object = new JSONObject(jsonileStr);
			// Returns the raw rst text. tag and failMessage change only when parsing fails, and
			// the result is then null.
			result = object.getString("rst");
		} catch (Exception e) {
			tag = false;
			failMessage = "请求失败，请重新尝试！";
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 编写商家评论返回
	 * 
	 * @param jsonileStr
	 * @return
	 */
	public static String getWriteShopcomment(String jsonileStr) {
		String result = null;
		try {
			JSONObject object = new JSONObject(jsonileStr);
			// rst is read first, so a response without rst fails with the retry message even if
			// errno is "0". The result is then replaced by the errno outcome below.
			result = object.getString("rst");
			// errno "0" becomes "true". The two listed codes get messages for sensitive words and
			// for content of 300 or more characters, and every other errno becomes a generic
			// publish failure.
			if (object.getString("errno").equals("0")) {
				result = "true";
			} else if (object.getString("errno").equals("800010")) {
				result = "您的评论内容包含敏感词汇，发布失败！";
			} else if (object.getString("errno").equals("80007")) {
				result = "您的评论内容长度必须小于300！";
			} else {
				result = "发布失败！";
			}

		} catch (Exception e) {
			tag = false;
			e.printStackTrace();
			result = "请求失败，请重新尝试！";
		}
		return result;
	}

	/**
	 * 广告轮播图
	 * 
	 * @param datajson
	 * @return
	 */
	public static List<AdInfo> getHomeThreeAd(String datajson) {
		List<AdInfo> list = new ArrayList<AdInfo>();
		try {
			JSONObject jsonObject = new JSONObject(datajson);
			// Advert entries come from the sg array. On a JSONException the list keeps the adverts
			// read so far and may be empty, but it is never null.
			JSONArray array = jsonObject.getJSONArray("sg");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AdInfo info = new AdInfo();
				info.setAd_path(object.getString("img"));
				info.setId(object.getString("id"));
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * token校验重置
	 * 
	 * @param datajson
	 * @return
	 */
	public static String getTokenResset(String datajson) {
		String message = null;
		try {
			JSONObject jsonObject = new JSONObject(datajson);
			// Returns the message text, or null if the text cannot be parsed or has no message
			// key.
			message = jsonObject.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * token是否更新
	 * 
	 * @param datajson
	 * @return
	 */
	public static String getIsTokenUpdated(String datajson) {
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(datajson);
			// Returns the data value as text, or null if it is missing or the input cannot be
			// parsed.
			data = jsonObject.getString("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取我的订单
	 * 
	 * @param datajson
	 * @return
	 */
	public static List<HashMap<String, Object>> getMyorder(String datajson) {
		List<HashMap<String, Object>> orderlist = null;
		// 订单无goods时商品列表为空
		JSONArray goodsarray = null;
		try {
			JSONObject object = new JSONObject(datajson);
			object = object.getJSONObject("data");
			orderlist = new ArrayList<HashMap<String, Object>>();
			// A missing order_list, or one of ten characters or fewer (such as "[]"), returns an
			// empty list; any exception returns null.
			if (object.has("order_list")) {
				if (object.getString("order_list").length() > 10) {
					JSONArray orderarray = object.getJSONArray("order_list");
					for (int i = 0; i < orderarray.length(); i++) {
						HashMap<String, Object> ordermap = new HashMap<String, Object>();
						// object is reused for each order. The order's own fields, including
						// shop_name and add_time, must be read before the goods loop, which
						// reassigns object to each goods element.
						object = orderarray.getJSONObject(i);
						ordermap.put("order_id", object.getString("order_id"));
						ordermap.put("order_sn", object.getString("order_sn"));
						ordermap.put("order_amount",
								object.getString("order_amount"));
						// Server status codes are turned into Chinese labels. A code not in this
						// chain leaves the map without a status key, so callers reading status
						// must handle its absence.
						if (object.getString("status").equals("NEW_CREATED")) {
							ordermap.put("status", "已下单");
						} else if (object.getString("status").equals(
								"WAIT_SELLER_SEND_GOODS")) {
							ordermap.put("status", "待发货");
						} else if (object.getString("status").equals(
								"SELLER_SEND_GOODS")) {
							ordermap.put("status", "已发货");
						} else if (object.getString("status").equals(
								"TRADE_FINISHED")) {
							ordermap.put("status", "已完成");
						} else if (object.getString("status").equals(
								"TRADE_CANCELED")) {
							ordermap.put("status", "已取消");
						} else if (object.getString("status")
								.equals("EXPIRED")) {
							ordermap.put("status", "已过期");
						}
						ordermap.put("shop_name", object.getString("shop_name"));
						ordermap.put("shop_id", object.getString("shop_id"));
						ordermap.put("add_time",
								Tools.gettimeBychu(object.getString("add_time")));
						// An order without goods, or with goods text of 10 characters or fewer,
						// gets an empty goods list.
						if (object.has("goods")
								&& object.getString("goods").length() > 10) {
							goodsarray = object.getJSONArray("goods");
						} else {
							goodsarray = new JSONArray();
						}
						List<HashMap<String, String>> goodslist = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < goodsarray.length(); j++) {
							HashMap<String, String> goodsmap = new HashMap<String, String>();
							// From here object points at goods entries. The next order iteration
							// reassigns it from orderarray before reading order fields again.
							object = goodsarray.getJSONObject(j);
							goodsmap.put("goods_price",
									object.getString("goods_price"));
							goodsmap.put("goods_number",
									object.getString("goods_number"));
							goodsmap.put("goods_name",
									object.getString("goods_name"));
							goodsmap.put("pic", object.getString("pic"));
							goodslist.add(goodsmap);
						}
						ordermap.put("goods", goodslist);
						orderlist.add(ordermap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			orderlist = null;
		}
		return orderlist;
	}

	/**
	 * 获取订单详情
	 * 
	 * @param datajson
	 * @return
	 */
	public static HashMap<String, Object> getMyorderDetails(String datajson) {
		HashMap<String, Object> ordermap = null;
		try {
			JSONObject jsonObjectall = new JSONObject(datajson);
			// The order detail sits directly under data. A missing data key throws, and the method
			// returns null.
			JSONObject object = jsonObjectall.getJSONObject("data");
			if (object != null) {
				ordermap = new HashMap<String, Object>();
				ordermap.put("order_id", object.getString("order_id"));
				ordermap.put("order_sn", object.getString("order_sn"));
				ordermap.put("order_amount", object.getString("order_amount"));
				if (object.getString("status").equals("NEW_CREATED")) {
					ordermap.put("status", "已下单");
				} else if (object.getString("status").equals(
						"WAIT_SELLER_SEND_GOODS")) {
					ordermap.put("status", "待发货");
				} else if (object.getString("status").equals(
						"SELLER_SEND_GOODS")) {
					ordermap.put("status", "已发货");
				} else if (object.getString("status").equals("TRADE_FINISHED")) {
					ordermap.put("status", "已完成");
				} else if (object.getString("status").equals("TRADE_CANCELED")) {
					ordermap.put("status", "已取消");
				} else if (object.getString("status").equals("EXPIRED")) {
					ordermap.put("status", "已过期");
				}
				ordermap.put("shop_name", object.getString("shop_name"));
				ordermap.put("shop_id", object.getString("shop_id"));
				ordermap.put("add_time",
						Tools.gettimeBychu(object.getString("add_time")));
				// shipping_type "1" is shown as self-pickup; any other value, including an
				// unexpected one, is shown as seller delivery.
				if (object.getString("shipping_type").equals("1")) {
					ordermap.put("shipping_type", "用户自提");
				} else {
					ordermap.put("shipping_type", "商家配送");
				}
				JSONObject jsonuser = null;
				// Consignee text longer than ten characters is parsed as an address object.
				// Otherwise the map has no username, address or mobile keys.
				if (object.has("consignee")
						&& object.getString("consignee").length() > 10) {
					jsonuser = object.getJSONObject("consignee");
					ordermap.put("username", jsonuser.getString("consignee"));
					ordermap.put("country", jsonuser.getString("country"));
					ordermap.put("province", jsonuser.getString("province"));
					ordermap.put("city", jsonuser.getString("city"));
					ordermap.put("district", jsonuser.getString("district"));
					ordermap.put("address", jsonuser.getString("address"));
					ordermap.put("mobile", jsonuser.getString("mobile"));
				}
				JSONArray goodsarray = null;
				if (object.has("goods")
						&& object.getString("goods").length() > 10) {
					goodsarray = object.getJSONArray("goods");
				}
				List<HashMap<String, String>> goodslist = new ArrayList<HashMap<String, String>>();
				for (int j = 0; j < goodsarray.length(); j++) {
					HashMap<String, String> goodsmap = new HashMap<String, String>();
					JSONObject jsongoods = goodsarray.getJSONObject(j);
					// Each goods map repeats the order's shop_name, and the server's years key is
					// stored as goods_years.
					goodsmap.put("shop_name", object.getString("shop_name"));
					goodsmap.put("wine_caname_id",
							jsongoods.getString("wine_caname_id"));
					goodsmap.put("goods_years", jsongoods.getString("years"));
					goodsmap.put("goods_price",
							jsongoods.getString("goods_price"));
					goodsmap.put("goods_number",
							jsongoods.getString("goods_number"));
					goodsmap.put("goods_name", jsongoods.getString("goods_name"));
					goodsmap.put("goods_ename",
							jsongoods.getString("goods_ename"));
					goodsmap.put("pic", jsongoods.getString("pic"));
					goodsmap.put("alias_wine_id",
							jsongoods.getString("alias_wine_id"));
					goodslist.add(goodsmap);
				}
				ordermap.put("goods", goodslist);
				ordermap.put("is_comment", object.getString("is_comment"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ordermap = null;
		}
		return ordermap;
	}

	/**
	 * 获取订单详情列表
	 * 
	 * @param datajson
	 * @return
	 */
	public static List<HashMap<String, String>> getMyorderDetailsLog(
			String datajson) {
		List<HashMap<String, String>> list = null;
		try {
			JSONObject jsonObjectall = new JSONObject(datajson);
			JSONObject object = jsonObjectall.getJSONObject("data");
			// The log is read only when list text is longer than ten characters; otherwise null is
			// returned, and exceptions also return null.
			if (object.has("list") && object.getString("list").length() > 10) {
				list = new ArrayList<HashMap<String, String>>();
				JSONArray array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					// Every log entry carries the order's shop_name. createtime is formatted
					// through Tools.gettimeBychu.
					map.put("shop_name", object.getString("shop_name"));
					map.put("memo", array.getJSONObject(i).getString("memo"));
					map.put("content",
							array.getJSONObject(i).getString("content"));
					map.put("createtime",
							Tools.gettimeBychu(array.getJSONObject(i)
									.getString("createtime")));
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 订单取消返回
	 * 
	 * @param datajson
	 * @return
	 */
	public static String getOrderCancel(String datajson) {
		String str;
		try {
			JSONObject object = new JSONObject(datajson);
			// Returns "true" for status "1", the server's msg text for any other status, and the
			// retry message when parsing fails.
			if (object.getString("status").equals("1")) {
				str = "true";
			} else {
				str = object.getString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			str = "请求失败，请重新尝试！";
		}
		return str;
	}

	/**
	 * 获取购物车商品信息
	 * 
	 * @param datajson
	 * @param count
	 * @return
	 */
	public static HashMap getCartnum(String datajson, String count) {
		// Results are reported through the count entry of this raw map. "-1" means a failed or
		// empty response, "-2" means a response without status (with fail_msg holding msg), and
		// any other value is the requested count.
		HashMap map_cart = new HashMap();
		try {
			JSONObject object = new JSONObject(datajson);
			if (object.has("status")) {
				if (object.getString("status").equals("1")) {
					if (object.has("data") && object != null
							&& object.getString("data").length() > 0) {
						JSONObject jsondata = object.getJSONObject("data");
						// count names the data key to read, so the same parser serves different
						// cart queries. Only when count is "total_count" are cart_item_id,
						// goods_id, wine_caname_id and tag also copied.
						map_cart.put("count", jsondata.getString(count));
						if (count.equals("total_count")) {
							map_cart.put("cart_item_id",
									jsondata.getString("cart_item_id"));
							map_cart.put("goods_id",
									jsondata.getString("goods_id"));
							map_cart.put("wine_caname_id",
									jsondata.getString("wine_caname_id"));
							map_cart.put("tag", jsondata.getString("tag"));
						}
					} else {
						map_cart.put("count", "-1");
					}
				} else {
					map_cart.put("count", "-1");
				}
			} else {
				map_cart.put("fail_msg", object.getString("msg"));
				map_cart.put("count", "-2");
			}
		} catch (Exception e) {
			e.printStackTrace();
			map_cart.put("count", "-1");
		}
		return map_cart;
	}

	/**
	 * 酒库列表
	 * 
	 * @param datajson
	 * @return
	 */
	public static ArrayList<Map<String, String>> getJiuKulist(String datajson) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		try {
			JSONObject object = new JSONObject(datajson);
			// rst must be a non-empty array. A missing rst returns an empty list, and a non-array
			// rst throws, which also leaves the list empty.
			if (object.has("rst")
					&& object.getJSONArray("rst").length() > 0) {
				JSONArray arr = object.getJSONArray("rst");
				for (int i = 0; i < arr.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("alias_wine_id", arr.getJSONObject(i).getString(
							"alias_wine_id"));
					map.put("standa_wine_id", arr.getJSONObject(i).getString(
							"standa_wine_id"));
					map.put("cname", arr.getJSONObject(i).getString("cname"));
					map.put("ename", arr.getJSONObject(i).getString("ename"));
					// img is optional per entry, so a map may have no img key; every other key
					// must be present or parsing stops at that entry.
					if (arr.getJSONObject(i).has("img")) {
						map.put("img", arr.getJSONObject(i).getString("img"));
					}
					// >酒品数据
					map.put("jp_avg_score", arr.getJSONObject(i).getString(
							"jp_avg_score"));
					map.put("jp_count", arr.getJSONObject(i)
							.getString("jp_count"));
					map.put("shop_min_price", arr.getJSONObject(i).getString(
							"shop_min_price"));
					map.put("shop_max_price", arr.getJSONObject(i).getString(
							"shop_max_price"));
					map.put("shop_count", arr.getJSONObject(i).getString(
							"shop_count"));

					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Prints the final size to standard output on every call, including after an exception.
		System.out.println("list.size=  " + list.size());
		return list;

	}

	/**
	 * 读取酒库扫描记录
	 * 
	 * @param datajson
	 * @return
	 */
	public static ArrayList<Map<String, String>> getJiuKuSaolist(
			String datajson) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		try {
			JSONObject object = new JSONObject(datajson);
			// Unlike getJiuKulist, the entries sit under rst.data. A response whose rst is not an
			// object yields an empty list through the catch.
			JSONObject objrst = object.getJSONObject("rst");
			if (objrst.has("data") && objrst.getJSONArray("data").length() > 0) {
				JSONArray arr = objrst.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("alias_wine_id", arr.getJSONObject(i).getString(
							"alias_wine_id"));
					map.put("standa_wine_id", arr.getJSONObject(i).getString(
							"standa_wine_id"));
					map.put("cname", arr.getJSONObject(i).getString("cname"));
					map.put("ename", arr.getJSONObject(i).getString("ename"));
					if (arr.getJSONObject(i).has("img")) {
						map.put("img", arr.getJSONObject(i).getString("img"));
					}
					// >酒品数据
					map.put("jp_avg_score", arr.getJSONObject(i).getString(
							"jp_avg_score"));
					map.put("jp_count", arr.getJSONObject(i)
							.getString("jp_count"));
					// >商品数据
					map.put("shop_min_price", arr.getJSONObject(i).getString(
							"shop_min_price"));
					map.put("shop_max_price", arr.getJSONObject(i).getString(
							"shop_max_price"));
					map.put("shop_count", arr.getJSONObject(i).getString(
							"shop_count"));
					// Scan records add region and a scan_time passed through
					// Tools.distanceBetweenCurren, on top of the same wine and shop fields as
					// getJiuKulist.
					map.put("region",
							arr.getJSONObject(i).getString("region"));

					// >扫描时间对比格式

					map.put("scan_time", Tools.distanceBetweenCurren(arr
							.getJSONObject(i).getString("scan_time")));
					list.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("list.size=  " + list.size());
		return list;

	}
}
