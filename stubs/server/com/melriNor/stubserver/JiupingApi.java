/*
 * Registers "m:" handlers for the community calls; all of them answer through C.ok or C.err,
 * except that missing users are reported through noUser. Notes, replies, praises, likes, follows
 * and messages are Store rows linked by tid and uid, and note() and replyRow() expand a row by
 * joining in users, the latest four praises and the latest two replies. Unread counts compare row
 * ids with the user's seen_* marks, which user.update and clear_recieve_num set to a fresh
 * db.newId(). Deleting messages only adds the uid to their deleted_by list, which msgsOf checks to
 * skip them.
 */
package com.melriNor.stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melriNor.stubserver.C.*;
import static com.melriNor.stubserver.StubServer.on;
import static com.melriNor.stubserver.Store.rec;
import static com.melriNor.stubserver.Store.s;

/**
 * The community part of api/jiuping: tasting notes, comments, praises, likes, topics, users,
 * follows, fans, messages, mentions and profile edits.
 */
final class JiupingApi {
	private JiupingApi() {
	}

	// ---- record shapes ----

	static List<Object> images(Store db, Map<String, Object> n) {
		List<Object> l = new ArrayList<Object>();
		for (String id : s(n.get("img_ids")).split(",")) {
			if (id.trim().isEmpty())
				continue;
			Map<String, Object> im = db.find("images", "id", id.trim());
			String u = im == null ? img(id.trim()) : img(im.get("name"));
			l.add(rec("img_url_ori", u, "img_url_w100", u, "img_url_w650", u));
		}
		return l;
	}

	/** A note in every field the note lists (get_jp and the screens' copies) and jp_info read. */
	static Map<String, Object> note(Store db, Map<String, Object> n, String viewer) {
		String tid = s(n.get("id"));
		Map<String, Object> u = user(db, s(n.get("uid")));
		List<Object> pr = new ArrayList<Object>();
		List<Map<String, Object>> praises = newest(db.where("praises", "tid", tid));
		for (Map<String, Object> p : praises.subList(0, Math.min(4, praises.size()))) {
			Map<String, Object> pu = user(db, s(p.get("uid")));
			pr.add(rec("id", p.get("id"), "uid", p.get("uid"), "nickname", nick(db, p.get("uid")), "gender",
					pu == null ? "0" : pu.get("gender"), "avatar_filename", avatar(pu), "avatar_url", avatar(pu)));
		}
		List<Object> cm = new ArrayList<Object>();
		List<Map<String, Object>> replies = newest(db.where("replies", "tid", tid));
		for (Map<String, Object> r : replies.subList(0, Math.min(2, replies.size()))) {
			Map<String, Object> ru = user(db, s(r.get("uid")));
			cm.add(rec("id", r.get("id"), "uid", r.get("uid"), "content", r.get("content"), "root_topic_id", tid,
					"to_reply_id", r.get("to_reply_id"), "avatar_filename", avatar(ru), "gender",
					ru == null ? "0" : ru.get("gender"), "nickname", nick(db, r.get("uid")), "to_nickname",
					nick(db, r.get("to_uid")), "to_uid", r.get("to_uid"), "avatar_url", avatar(ru)));
		}
		boolean hasPrice = !s(n.get("price")).isEmpty() && !s(n.get("price")).equals("无")
				&& !s(n.get("price")).equals("-1");
		List<Object> imgs = images(db, n);
		return rec("uid", n.get("uid"), "nickname", u == null ? "" : u.get("nickname"), "avatar_url", avatar(u),
				"m_id", u == null ? "" : u.get("mid"), "id", tid, "tid", tid, "wine_name", n.get("wine_name"),
				"wine_e_name", n.get("wine_e_name"), "format_time", fmt(n.get("time")), "create_time", n.get("time"),
				"content", n.get("content"), "sub_content", n.get("content"), "from", "android", "wine_score",
				n.get("wine_score"), "replys", String.valueOf(replies.size()), "wine_year", n.get("wine_year"),
				"likes", String.valueOf(db.count("likes", "tid", tid)), "auth_per", u == null ? "0" : u.get("auth_per"),
				"auth_exp", u == null ? "0" : u.get("auth_exp"), "level", u == null ? "1" : u.get("level"),
				"has_video", s(n.get("video")).isEmpty() ? "0" : "1", "video", img(n.get("video")), "price",
				hasPrice ? n.get("price") : "-1", "have_price", hasPrice ? "true" : "false", "wine_cname_id",
				s(n.get("wine_id")).isEmpty() ? "0" : n.get("wine_id"), "have_praised",
				db.count("praises", "tid", tid, "uid", viewer) > 0 ? "true" : "false", "is_like",
				db.count("likes", "tid", tid, "uid", viewer) > 0 ? "true" : "false", "praise_num",
				String.valueOf(praises.size()), "img", imgs, "jp_img", imgs, "lastest_four_praises",
				rec("data", pr), "lastest_two_comments", cm);
	}

	static List<Object> notes(Store db, List<Map<String, Object>> l, String viewer) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : l)
			out.add(note(db, n, viewer));
		return out;
	}

	/** A comment on a note as the comment lists read it. */
	static Map<String, Object> comment(Store db, Map<String, Object> r) {
		Map<String, Object> u = user(db, s(r.get("uid")));
		return rec("id", r.get("id"), "uid", r.get("uid"), "nickname", nick(db, r.get("uid")), "avatar_url",
				avatar(u), "m_id", u == null ? "" : u.get("mid"), "to_uid", r.get("to_uid"), "root_topic_id",
				r.get("tid"), "to_reply_id", r.get("to_reply_id"), "format_time", fmt(r.get("time")), "content",
				r.get("content"));
	}

	/** A comment in the shape of the sent/received/mention lists. */
	static Map<String, Object> replyRow(Store db, Map<String, Object> r) {
		Map<String, Object> n = db.find("notes", "id", s(r.get("tid")));
		Map<String, Object> ru = user(db, s(r.get("uid")));
		String author = n == null ? "" : s(n.get("uid"));
		String text = n == null ? "该主题内容已被删除" : s(n.get("content"));
		Map<String, Object> to = db.find("replies", "id", s(r.get("to_reply_id")));
		return rec("reply_tid", r.get("id"), "reply_uid", r.get("uid"), "reply_nickname", nick(db, r.get("uid")),
				"reply_personal_domain", "", "reply_content", r.get("content"), "root_topic_id", r.get("tid"),
				"to_reply_id", r.get("to_reply_id"), "to_uid", r.get("to_uid"), "reply_touid", r.get("to_uid"),
				"reply_create_time", fmt(r.get("time")), "reply_parse_time", fmt(r.get("time")),
				"reply_avatar_filename", avatar(ru), "reply_avatar_image", avatar(ru), "gender",
				ru == null ? "0" : ru.get("gender"), "tid", r.get("tid"), "id", r.get("tid"), "uid", author,
				"t_content", text, "content", text, "topic_show", text, "r_duo_tid",
				to == null ? "0" : to.get("id"), "r_duo_uid", to == null ? "0" : to.get("uid"), "r_duo_content",
				to == null ? "" : to.get("content"), "u_to_nickname", nick(db, r.get("to_uid")), "last_reply_content",
				to == null ? "" : to.get("content"), "last_reply_content_uname", nick(db, to == null ? author : to.get("uid")),
				"topic_author_name",
				nick(db, author), "format_time", fmt(r.get("time")), "avatar_url", avatar(ru), "extra_param_exists",
				"0", "from_url", "", "type_name", "评论", "type", "reply");
	}

	static boolean follows(Store db, String uid, String other) {
		return db.count("follows", "uid", uid, "follow_uid", other) > 0;
	}

	/** A user in the fields of the follow, fans and recommendation lists. */
	static Map<String, Object> userRow(Store db, Map<String, Object> u, String viewer) {
		return rec("uid", u.get("uid"), "nickname", u.get("nickname"), "avatar_image", avatar(u),
				"avatar_url_small", avatar(u), "auth_per", u.get("auth_per"), "auth_exp", u.get("auth_exp"),
				"level", u.get("level"), "is_followed", follows(db, viewer, s(u.get("uid"))) ? "1" : "0");
	}

	static int unseen(List<Map<String, Object>> l, Object seen) {
		int c = 0;
		for (Map<String, Object> r : l)
			if (num(r.get("id")) > num(seen))
				c++;
		return c;
	}

	/** Comments by others on the user's notes. */
	static List<Map<String, Object>> commentsIn(Store db, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.t("replies")) {
			Map<String, Object> n = db.find("notes", "id", s(r.get("tid")));
			if (!s(r.get("uid")).equals(uid) && (s(r.get("to_uid")).equals(uid)
					|| n != null && s(n.get("uid")).equals(uid)))
				out.add(r);
		}
		return out;
	}

	static List<Map<String, Object>> praisesIn(Store db, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : db.t("praises")) {
			Map<String, Object> n = db.find("notes", "id", s(p.get("tid")));
			if (n != null && s(n.get("uid")).equals(uid) && !s(p.get("uid")).equals(uid))
				out.add(p);
		}
		return out;
	}

	static List<Map<String, Object>> atNotes(Store db, Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : db.t("notes"))
			if (s(n.get("content")).contains("@" + s(u.get("nickname"))))
				out.add(n);
		return out;
	}

	static List<Map<String, Object>> atReplies(Store db, Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db.t("replies"))
			if (s(r.get("content")).contains("@" + s(u.get("nickname"))))
				out.add(r);
		return out;
	}

	static List<Map<String, Object>> msgsOf(Store db, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : db.t("messages"))
			if ((s(m.get("from_uid")).equals(uid) || s(m.get("to_uid")).equals(uid))
					&& !("," + s(m.get("deleted_by")) + ",").contains("," + uid + ","))
				out.add(m);
		return out;
	}

	static void hide(Map<String, Object> m, String uid) {
		m.put("deleted_by", s(m.get("deleted_by")) + "," + uid);
	}

	/** The profile that getUser reads. */
	static Map<String, Object> profile(Store db, Map<String, Object> u, String self) {
		String uid = s(u.get("uid"));
		int msgNew = 0;
		for (Map<String, Object> m : msgsOf(db, uid))
			if (s(m.get("to_uid")).equals(uid) && num(m.get("id")) > num(u.get("seen_msg")))
				msgNew++;
		return rec("uid", uid, "m_id", u.get("mid"), "nickname", u.get("nickname"), "avatar_url_big", avatar(u),
				"gender", u.get("gender"), "auth_per", u.get("auth_per"), "auth_exp", u.get("auth_exp"), "level",
				u.get("level"), "fans_count", String.valueOf(db.count("follows", "follow_uid", uid)), "follow_wine",
				String.valueOf(db.count("wine_follows", "uid", uid)), "follow_count",
				String.valueOf(db.count("follows", "uid", uid)), "jiuping_count",
				String.valueOf(db.count("notes", "uid", uid)), "like_count", String.valueOf(db.count("likes", "uid", uid)),
				"favorite_shop_num", String.valueOf(db.count("shop_follows", "uid", uid)), "comments_shop_num",
				String.valueOf(db.count("shop_comments", "uid", uid)), "comment_new",
				String.valueOf(unseen(commentsIn(db, uid), u.get("seen_comment"))), "msg_new", String.valueOf(msgNew),
				"at_new", String.valueOf(unseen(atReplies(db, u), u.get("seen_at")) + unseen(atNotes(db, u),
						u.get("seen_at"))), "new_praise_num", String.valueOf(unseen(praisesIn(db, uid), u.get("seen_praise"))),
				"is_followed", follows(db, self, uid) ? "1" : "0", "scan_num",
				String.valueOf(db.count("scans", "uid", uid)), "introduction", u.get("introduction"));
	}

	/** Stores an uploaded base64 file and returns its name under /img/. */
	static String upload(Store db, String b64, String ext) {
		byte[] b;
		try {
			b = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			b = b64.getBytes();
		}
		String name = "up" + db.newId() + "." + (ext.isEmpty() ? "jpg" : ext);
		db.uploads.put(name, b);
		return name;
	}

	// ---- handlers ----

	static void register() {
		// notes
		on("m:jiuping.get_jp", r -> ok(notes(r.db, page(newest(r.db.t("notes")), r.i("page", 1), 10), r.p("uid"))));
		on("m:jiuping.get_follow_wine_jp", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : r.db.t("notes"))
				if (r.db.count("wine_follows", "uid", r.p("uid"), "wine_id", s(n.get("wine_id"))) > 0)
					l.add(n);
			return ok(notes(r.db, page(newest(l), r.i("page", 1), 10), r.p("uid")));
		});
		on("m:topic.show", r -> {
			String name = r.p("name").replace("#", "");
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : r.db.t("notes"))
				if (!name.isEmpty() && s(n.get("content")).contains("#" + name + "#"))
					l.add(n);
			return ok(notes(r.db, page(newest(l), r.i("page", 1), 10), r.p("uid")));
		});
		on("m:jiuping.like_list", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> k : newest(r.db.where("likes", "uid", r.p("uid")))) {
				Map<String, Object> n = r.db.find("notes", "id", s(k.get("tid")));
				if (n != null)
					l.add(n);
			}
			return ok(notes(r.db, page(l, r.i("page", 1), 20), r.p("self")));
		});
		on("m:jiuping.get_jp_by_uid_v27", r -> {
			List<Map<String, Object>> all = r.db.where("notes", "uid", r.p("uid"));
			List<Map<String, Object>> l = afterCursor(all, r.p("next_cursor"), 10);
			return ok(rec("next_cursor", nextCursor(all, l), "data", notes(r.db, l, r.p("self"))));
		});
		on("m:weibo.at_list_v285", r -> {
			Map<String, Object> u = user(r.db, r.p("uid"));
			return ok(u == null ? list() : notes(r.db, page(newest(atNotes(r.db, u)), r.i("page", 1), 10), r.p("uid")));
		});
		on("m:weibo.at_list", r -> StubServer.routes.get("m:weibo.at_list_v285").on(r));
		on("m:jiuping.jp_info", r -> {
			Map<String, Object> n = r.db.find("notes", "id", r.p("id"));
			return n == null ? err("1", "该酒评不存在或已删除") : ok(note(r.db, n, r.p("uid")));
		});
		on("m:jiuping.jiuping_img", r -> {
			String name = upload(r.db, r.p("img_str"), r.p("img_ext"));
			Map<String, Object> im = r.db.add("images", "id", r.db.newId(), "name", name);
			return ok(im.get("id"));
		});
		on("m:jiuping.send", r -> {
			if (user(r.db, r.p("uid")) == null)
				return err("1", "请先登录");
			String id = r.db.newId();
			r.db.add("notes", "id", id, "uid", r.p("uid"), "wine_id", r.p("wine_id"), "wine_name", r.p("wine_name"),
					"wine_e_name", r.p("wine_e_name"), "wine_year", r.p("wine_year"), "price", r.p("price"),
					"wine_score", r.p("wine_score"), "content", r.p("content"), "img_ids", r.p("img_ids"), "video", "",
					"time", now());
			return ok(rec("tid", id));
		});
		on("m:jiuping.send_video", r -> {
			Map<String, Object> n = r.db.find("notes", "id", r.p("tid"));
			if (n == null || !s(n.get("uid")).equals(r.p("uid")))
				return err("1", "酒评不存在");
			n.put("video", upload(r.db, r.p("video_str"), "amr"));
			return ok("true");
		});
		on("m:jiuping.delete", r -> {
			Map<String, Object> n = r.db.find("notes", "id", r.p("tid"));
			if (n == null || !s(n.get("uid")).equals(r.p("uid")))
				return err("1", "删除失败");
			r.db.t("notes").remove(n);
			r.db.remove("likes", "tid", r.p("tid"));
			r.db.remove("praises", "tid", r.p("tid"));
			return ok("true");
		});
		on("m:jiuping.like", r -> {
			if (r.db.count("likes", "tid", r.p("tid"), "uid", r.p("uid")) > 0)
				return err("1", "you have liked it");
			r.db.add("likes", "id", r.db.newId(), "tid", r.p("tid"), "uid", r.p("uid"), "time", now());
			return ok("true");
		});
		on("m:jiuping.unlike", r -> r.db.remove("likes", "tid", r.p("tid"), "uid", r.p("uid")) ? ok("true")
				: err("1", "you have not liked it"));
		on("m:praise.hit", r -> {
			if (r.db.find("notes", "id", r.p("topicId")) == null)
				return err("1", "该酒评不存在或已删除");
			if (r.db.count("praises", "tid", r.p("topicId"), "uid", r.p("uid")) > 0)
				return err("1", "you have priaised it");
			r.db.add("praises", "id", r.db.newId(), "tid", r.p("topicId"), "uid", r.p("uid"), "time", now());
			return ok("true");
		});
		on("m:praise.unpraise", r -> r.db.remove("praises", "tid", r.p("topicId"), "uid", r.p("uid")) ? ok("true")
				: err("1", "you have not praised it"));
		on("m:praise.show", r -> {
			List<Object> l = new ArrayList<Object>();
			List<Map<String, Object>> all = newest(r.db.where("praises", "tid", r.p("id")));
			for (Map<String, Object> p : page(all, r.i("page", 1), 100)) {
				Map<String, Object> u = user(r.db, s(p.get("uid")));
				l.add(rec("nickname", nick(r.db, p.get("uid")), "avatar_filename", avatar(u), "gender",
						u == null ? "0" : u.get("gender"), "uid", p.get("uid"), "avatar_url", avatar(u)));
			}
			return ok(rec("total", String.valueOf(all.size()), "data", l));
		});
		on("m:weibo.reply", r -> {
			Map<String, Object> n = r.db.find("notes", "id", r.p("topicId"));
			if (n == null)
				return err("1", "该酒评不存在或已删除");
			if (r.p("content").trim().isEmpty())
				return err("1", "请输入内容");
			Map<String, Object> to = r.p("replyId").isEmpty() ? null : r.db.find("replies", "id", r.p("replyId"));
			String id = r.db.newId();
			r.db.add("replies", "id", id, "tid", r.p("topicId"), "uid", r.p("uid"), "to_uid",
					to == null ? n.get("uid") : to.get("uid"), "to_reply_id", to == null ? "0" : to.get("id"),
					"content", r.p("content"), "time", now());
			return ok(id);
		});
		on("m:weibo.reply_list_v28", r -> {
			List<Map<String, Object>> all = r.db.where("replies", "tid", r.p("id"));
			List<Map<String, Object>> l = afterCursor(all, r.p("next_cursor"), 10);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> x : l)
				data.add(comment(r.db, x));
			return ok(rec("total", String.valueOf(all.size()), "next_cursor", nextCursor(all, l), "data", data));
		});
		on("m:weibo.reply_input", r -> replyList(r.db, commentsIn(r.db, r.p("uid")), r.i("page", 1)));
		on("m:weibo.reply_output", r -> replyList(r.db, r.db.where("replies", "uid", r.p("uid")), r.i("page", 1)));
		on("m:weibo.at_list_reply", r -> {
			Map<String, Object> u = user(r.db, r.p("uid"));
			return replyList(r.db, u == null ? new ArrayList<Map<String, Object>>() : atReplies(r.db, u), r.i("page", 1));
		});
		on("m:weibo.delete_sent_comment", r -> {
			Map<String, Object> x = r.db.find("replies", "id", r.p("id"));
			if (x == null)
				return err("1", "评论不存在");
			Map<String, Object> n = r.db.find("notes", "id", s(x.get("tid")));
			if (!s(x.get("uid")).equals(r.p("uid")) && (n == null || !s(n.get("uid")).equals(r.p("uid"))))
				return err("1", "无权删除");
			r.db.t("replies").remove(x);
			return ok("true");
		});
		on("m:praise.receive_list", r -> {
			List<Map<String, Object>> all = praisesIn(r.db, r.p("uid"));
			List<Map<String, Object>> l = afterCursor(all, r.p("cursor"), r.i("limit", 10));
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> p : l) {
				Map<String, Object> u = user(r.db, s(p.get("uid")));
				Map<String, Object> n = r.db.find("notes", "id", s(p.get("tid")));
				data.add(rec("nickname", nick(r.db, p.get("uid")), "avatar_filename", avatar(u), "gender",
						u == null ? "0" : u.get("gender"), "uid", p.get("uid"), "create_time", p.get("time"),
						"content", n == null ? "" : n.get("content"), "jp_id", p.get("tid"), "topic_id", p.get("tid"),
						"show", n == null ? "" : n.get("content")));
			}
			return ok(rec("total", String.valueOf(all.size()), "cursor", nextCursor(all, l), "data", data));
		});
		on("m:praise.send_list", r -> {
			List<Map<String, Object>> all = r.db.where("praises", "uid", r.p("uid"));
			List<Map<String, Object>> l = afterCursor(all, r.p("cursor"), r.i("limit", 10));
			List<Map<String, Object>> ns = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : l) {
				Map<String, Object> n = r.db.find("notes", "id", s(p.get("tid")));
				if (n != null)
					ns.add(n);
			}
			return ok(rec("total", String.valueOf(all.size()), "cursor", nextCursor(all, l), "data",
					notes(r.db, ns, r.p("uid"))));
		});

		// users
		on("m:user.get", r -> {
			Map<String, Object> u = user(r.db, r.p("uid"));
			return u == null ? noUser() : ok(profile(r.db, u, r.p("self")));
		});
		on("m:user.show_by_name", r -> {
			Map<String, Object> u = r.db.find("users", "nickname", r.p("uname").replace("@", "").trim());
			return u == null ? noUser() : ok(profile(r.db, u, r.p("self")));
		});
		on("m:user.update", r -> {
			Map<String, Object> u = user(r.db, r.p("uid"));
			if (u == null)
				return err("1", "用户不存在");
			for (String k : new String[] { "msg_new", "at_new", "comment_new" })
				if (r.p.containsKey(k))
					u.put("seen_" + k.substring(0, k.indexOf('_')), r.db.newId());
			return ok("true");
		});
		on("m:user.clear_recieve_num", r -> {
			Map<String, Object> u = user(r.db, r.p("uid"));
			if (u == null)
				return err("1", "用户不存在");
			u.put("seen_praise", r.db.newId());
			return ok("true");
		});
		on("m:user.update_gender", r -> setField(r.db, r.p("uid"), "gender", r.p("gender")));
		on("m:user.update_description", r -> setField(r.db, r.p("uid"), "introduction", r.p("description")));
		on("m:user.update_uname", r -> {
			Map<String, Object> other = r.db.find("users", "nickname", r.p("uname"));
			if (other != null && !s(other.get("uid")).equals(r.p("uid")))
				return err("1", "nickname exists");
			return setField(r.db, r.p("uid"), "nickname", r.p("uname"));
		});
		on("m:user.update_avatar", r -> setField(r.db, r.p("uid"), "avatar", upload(r.db, r.p("img_str"), r.p("img_ext"))));
		on("m:user.follow", r -> {
			String other = r.p("follow_uid");
			if (user(r.db, other) == null || other.equals(r.p("uid")))
				return err("1", "关注失败");
			if (!follows(r.db, r.p("uid"), other))
				r.db.add("follows", "id", r.db.newId(), "uid", r.p("uid"), "follow_uid", other);
			// "1": the recommendation list counts only that as a follow; the other callers take "1" or "true"
			return ok("1");
		});
		on("m:user.unfollow", r -> {
			String other = r.p("follow_uid").isEmpty() ? r.p("unfollow_uid") : r.p("follow_uid");
			r.db.remove("follows", "uid", r.p("uid"), "follow_uid", other);
			return ok("true");
		});
		on("m:user.unfans", r -> {
			r.db.remove("follows", "uid", r.p("fans_uid"), "follow_uid", r.p("uid"));
			return ok("true");
		});
		on("m:user.follow_list", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> f : page(newest(r.db.where("follows", "uid", r.p("uid"))), r.i("page", 1), 20)) {
				Map<String, Object> u = user(r.db, s(f.get("follow_uid")));
				if (u != null)
					l.add(userRow(r.db, u, r.p("self")));
			}
			return ok(rec("data", l));
		});
		on("m:user.fans_list", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> f : page(newest(r.db.where("follows", "follow_uid", r.p("uid"))), r.i("page", 1), 20)) {
				Map<String, Object> u = user(r.db, s(f.get("uid")));
				if (u != null)
					l.add(userRow(r.db, u, r.p("self")));
			}
			return ok(rec("data", l));
		});
		on("m:user.user_list_by_most_jiuping", r -> {
			List<Map<String, Object>> us = new ArrayList<Map<String, Object>>(r.db.t("users"));
			final Store db = r.db;
			Collections.sort(us, (a, b) -> db.count("notes", "uid", s(b.get("uid"))) - db.count("notes", "uid", s(a.get("uid"))));
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> u : us.subList(0, Math.min(10, us.size())))
				l.add(userRow(r.db, u, r.p("uid")));
			return ok(l);
		});
		on("m:user.feedback", r -> {
			if (user(r.db, r.p("touid")) == null)
				return err("1", "举报失败");
			r.db.add("reports", "id", r.db.newId(), "uid", r.p("uid"), "touid", r.p("touid"), "content", r.p("content"),
					"time", now());
			return ok("true");
		});

		// wine follows
		on("m:wine.follow_wine", r -> {
			if (wine(r.db, r.p("wineid")) == null || user(r.db, r.p("uid")) == null)
				return ok("0");
			if (r.db.count("wine_follows", "uid", r.p("uid"), "wine_id", r.p("wineid")) == 0)
				r.db.add("wine_follows", "id", r.db.newId(), "uid", r.p("uid"), "wine_id", r.p("wineid"));
			return ok("1");
		});
		on("m:wine.unfollow_wine", r -> {
			r.db.remove("wine_follows", "uid", r.p("uid"), "wine_id", r.p("wineid"));
			return ok("true");
		});
		on("m:wine.get_follow_wine_v28", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> f : page(newest(r.db.where("wine_follows", "uid", r.p("uid"))), r.i("page", 1), 10)) {
				Map<String, Object> w = wine(r.db, s(f.get("wine_id")));
				if (w == null)
					continue;
				Map<String, Object> row = wineRow(r.db, w);
				row.put("is_followed", r.db.count("wine_follows", "uid", r.p("self"), "wine_id", s(w.get("id"))) > 0 ? "1" : "0");
				l.add(row);
			}
			return ok(l);
		});
		on("m:user.wine_list_by_recommend", r -> {
			List<Map<String, Object>> ws = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : r.db.t("wines"))
				if ("1".equals(w.get("recommend")))
					ws.add(w);
			return ok(wineRows(r.db, ws));
		});
		on("m:user.is_user_follow_alias_wine", r -> ok(
				r.db.count("wine_follows", "uid", r.p("user_id"), "wine_id", r.p("alias_wine_id")) > 0 ? "1" : "0"));

		// messages
		on("m:msg.get_msg_list", r -> {
			String uid = r.p("uid");
			Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> m : newest(msgsOf(r.db, uid))) {
				String other = s(m.get("from_uid")).equals(uid) ? s(m.get("to_uid")) : s(m.get("from_uid"));
				if (!last.containsKey(other))
					last.put(other, m);
			}
			List<Object> l = new ArrayList<Object>();
			for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
				Map<String, Object> u = user(r.db, e.getKey());
				Map<String, Object> m = e.getValue();
				l.add(rec("id", m.get("id"), "nickname", u == null ? "" : u.get("nickname"), "msg_rel_uid", e.getKey(),
						"message", m.get("message"), "create_time", m.get("time"), "gender", u == null ? "0" : u.get("gender"),
						"personal_domain", "", "uid", e.getKey(), "m_id", u == null ? "" : u.get("mid"), "avatar_image",
						avatar(u)));
			}
			return ok(page(l, r.i("page", 1), 20));
		});
		on("m:msg.drop_list", r -> {
			Map<String, Object> m = r.db.find("messages", "id", r.p("id"));
			if (m == null)
				return err("1", "删除失败");
			String uid = r.p("uid");
			String other = s(m.get("from_uid")).equals(uid) ? s(m.get("to_uid")) : s(m.get("from_uid"));
			for (Map<String, Object> x : msgsOf(r.db, uid))
				if (s(x.get("from_uid")).equals(other) || s(x.get("to_uid")).equals(other))
					hide(x, uid);
			return ok("true");
		});
		on("m:msg.get_msg", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : msgsOf(r.db, r.p("uid")))
				if (s(m.get("from_uid")).equals(r.p("to_uid")) || s(m.get("to_uid")).equals(r.p("to_uid")))
					l.add(m);
			List<Map<String, Object>> sorted = newest(l);
			Collections.reverse(sorted);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> m : sorted) {
				Map<String, Object> u = user(r.db, s(m.get("from_uid")));
				out.add(rec("id", m.get("id"), "nickname", u == null ? "" : u.get("nickname"), "msg_to_uid",
						m.get("to_uid"), "message", m.get("message"), "create_time", m.get("time"), "msg_from_uid",
						m.get("from_uid"), "avatar_image", avatar(u)));
			}
			return ok(out);
		});
		on("m:msg.publish_msg", r -> {
			if (user(r.db, r.p("touid")) == null || r.p("msg").trim().isEmpty())
				return err("1", "发送失败");
			r.db.add("messages", "id", r.db.newId(), "from_uid", r.p("uid"), "to_uid", r.p("touid"), "message",
					r.p("msg"), "time", now(), "deleted_by", "");
			return ok("true");
		});
		on("m:msg.drop_msg", r -> {
			boolean any = false;
			for (String id : r.p("id").split(",")) {
				Map<String, Object> m = r.db.find("messages", "id", id.trim());
				if (m != null && (s(m.get("from_uid")).equals(r.p("uid")) || s(m.get("to_uid")).equals(r.p("uid")))) {
					hide(m, r.p("uid"));
					any = true;
				}
			}
			return any ? ok("true") : err("1", "删除失败");
		});
	}

	/** getUser reads a refusal from an empty rst, with the reason in err. */
	static Object noUser() {
		return rec("errno", "1", "err", "用户不存在", "rst", "");
	}

	static Object setField(Store db, String uid, String field, String value) {
		Map<String, Object> u = user(db, uid);
		if (u == null)
			return err("1", "用户不存在");
		u.put(field, value);
		return ok("true");
	}

	static Object replyList(Store db, List<Map<String, Object>> all, int page) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> x : page(newest(all), page, 10))
			l.add(replyRow(db, x));
		return ok(l);
	}
}
