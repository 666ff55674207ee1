/*
 * Runs SQLite reads and writes for wine, winery, tasting-note draft, image and search-history data
 * through one database handle chosen when the object is built. The constructor takes the handle
 * from DBOpen1.opendb() for a fixed set of screens and from DBOpen2.opendb() for any other
 * Context. Every public method closes that handle in its finally block, so each SQList instance
 * serves exactly one call. Most methods take a complete SQL string from the caller and map cursor
 * columns by position into lists, maps or beans. Most also catch and ignore exceptions, returning
 * whatever had been collected before the failure.
 */
package com.melriNor.sqlmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melriNor.been.BasicInfo;
import com.melriNor.been.ImgInfo;
import com.melriNor.been.datainfo.JIuzhuangwineInfo;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.been.datainfo.Jiuzhuang_level;
import com.melriNor.ui.home.HomeView;
import com.melriNor.ui.home.brands.BrandListItemDetailView;
import com.melriNor.ui.home.jiuku.ShopJiukuDetails;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.ui.personal.DraftView;
import com.melriNor.ui.personal.PersonalView;
import com.melriNor.ui.personal.Personal_note_save_View;
import com.melriNor.ui.testnote.add.AddView;
import com.melriNor.ui.testnote.add.photo.WatchPhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公用的SQL查询
 * 
 */
public class SQList {

	/**
	 * The handle is picked by the runtime class of the Context, so a screen outside this list,
	 * including a subclass-free new screen, gets DBOpen2's database even if its queries target
	 * tables opened by DBOpen1.
	 */
	public SQList(Context context) {
		this.context = context;
		if (context instanceof HomeView || context instanceof ShopJiukuDetails
				|| context instanceof SearchWineResultView
				|| context instanceof BrandListItemDetailView
				|| context instanceof PersonalView
				|| context instanceof DraftView || context instanceof AddView
				|| context instanceof Personal_note_save_View
				|| context instanceof WatchPhoto) {
			database = DBOpen1.opendb();
		} else {
			database = DBOpen2.opendb();
		}
	}

	/**
	 * Shared by every method and closed by the method that opened it; because the finally blocks
	 * close it, a second call on the same instance runs against a closed database.
	 */
	SQLiteDatabase database;
	/**
	 * Reused as the main result cursor by each query method and closed in its finally block when
	 * non-null.
	 */
	Cursor cursor = null;
	Context context;

	/**
	 * Ends a transaction that an error left open, so that it rolls back and frees the database.
	 */
	private void endOpenTransaction() {
		// On the normal path endTransaction has already run, so inTransaction is false and nothing
		// happens; this only acts when an exception skipped that call, and it must run before
		// database.close() in each finally.
		if (database.isOpen() && database.inTransaction()) {
			database.endTransaction();
		}
	}

	/**
	 * 获得一串已知的id
	 * 
	 * @param sq
	 *            这是sql语句
	 * @return 拿到id
	 */
	public String getId(String sq) {
		// 这里放的是id
		String string = "";
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			// Each row overwrites the previous value, so only the first column of the last row is
			// returned; rows with ids 3 and 7 give "7", and no rows or a failed query give "".
			while (cursor.moveToNext()) {
				int nid = cursor.getInt(0);
				string = String.valueOf(nid);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endOpenTransaction();
			database.close();

		}
		return string;
	}

	/**
	 * 返回酒庄等级列表
	 * 
	 * @param sq
	 * @return
	 */
	public List<Jiuzhuang_level> getJiuzhuangFuList(String sq) {
		Jiuzhuang_level info = null;
		List<Jiuzhuang_level> lists = new ArrayList<Jiuzhuang_level>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				info = new Jiuzhuang_level();
				// Columns are read by position: 0 is the id, 1 the name and 3 the parent id, while
				// column 2 is skipped.
				info.setId(cursor.getInt(0));
				info.setName(cursor.getString(1));
				info.setPid(cursor.getInt(3));
				lists.add(info);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endOpenTransaction();
			database.close();
		}
		return lists;
	}

	/**
	 * 大牌推荐
	 * 
	 * @return
	 */
	public ArrayList<Map<String, String>> getRemenMingzhuang() {
		// The IN list fixes which eleven wineries are loaded, not their order; rows come back in
		// whatever order SQLite scans them.
		String sq = "SELECT * FROM winery WHERE id in ('1','2','4','8','10','5','79','125','7','143','138')";
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// The eleven map keys assume the winery table's first eleven columns are in this
				// order; a schema change that reorders them silently shifts values between keys.
				map.put("id", cursor.getInt(0) + "");
				map.put("fname", cursor.getString(1));
				map.put("cname", cursor.getString(2));
				map.put("tel", cursor.getString(3));
				map.put("url", cursor.getString(4));
				map.put("address", cursor.getString(5));
				map.put("acreage", cursor.getString(6));
				map.put("plant_age", cursor.getString(7));
				map.put("description", cursor.getString(8));
				map.put("content", cursor.getString(9));
				map.put("img", cursor.getString(10));
				lists.add(map);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			// Unlike the other readers, a failure here returns an empty list instead of the rows
			// read before the error.
			lists.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endOpenTransaction();
			database.close();
		}
		return lists;
	}

	/**
	 * 获取葡萄列表
	 * 
	 * @return
	 */
	public List<Map<String, String>> getJiuzhuangGrapeList(String sq) {
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// All three values are read as integers and turned into strings, so a percentage
				// stored as 12.5 comes back as "12".
				map.put("winery_id", cursor.getInt(0) + "");
				map.put("grape_id", cursor.getInt(1) + "");
				map.put("grape_percentage", cursor.getInt(2) + "");
				lists.add(map);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endOpenTransaction();
			database.close();
		}
		return lists;
	}

	/**
	 * 获取年份评分列表
	 * 
	 * @param sq
	 * @return
	 */
	public List<Map<String, String>> getScoreList(String sq) {
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		try {
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				String year = cursor.getInt(1) + "";
				// The regex keeps only all-digit strings, so a negative year such as -1 becomes
				// "-1" and that row is skipped.
				if (year.matches("[0-9]+")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("year", cursor.getInt(1) + "");
					map.put("rp", cursor.getString(2) + "");
					map.put("ws", cursor.getString(3) + "");
					map.put("jr", cursor.getString(4) + "");
					lists.add(map);
				}
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return lists;
	}

	/**
	 * 获取葡萄名称
	 * 
	 * @param sq
	 * @return
	 */
	public String getGrapeName(String sq) {
		String g_name = "";
		try {
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				// Only the third column of the last row is kept; with no rows the result stays "".
				g_name = cursor.getString(2);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return g_name;
	}

	/**
	 * 返回一个酒庄详情
	 * 
	 * @param sq
	 * @return
	 */
	public List<JiuZhuangDetailInfo> getJiuZhuangDetailList(String sq) {
		JiuZhuangDetailInfo info = null;
		List<JiuZhuangDetailInfo> lists = new ArrayList<JiuZhuangDetailInfo>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				info = new JiuZhuangDetailInfo();
				info.setId(cursor.getInt(0));
				info.setFname(cursor.getString(1));
				info.setCname(cursor.getString(2));
				info.setTel(cursor.getString(3));
				info.setUrl(cursor.getString(4));
				info.setAddress(cursor.getString(5));
				info.setAcreage(cursor.getString(6));
				info.setPlant_age(cursor.getString(7));
				info.setDescription(cursor.getString(8));
				info.setContent(cursor.getString(9));
				info.setImg(cursor.getString(10));
				// The level lookup runs once per winery row on the same database inside the open
				// transaction, using the winery id just read.
				String jiuzhuang_fu_sql = "SELECT * FROM level WHERE id = "
						+ "(SELECT level_id FROM join_level_winery WHERE winery_id = "
						+ info.getId() + ");";
				Cursor cursor2 = database.rawQuery(jiuzhuang_fu_sql, null);
				// If several level rows match, the last one's name wins; if none match, the parent
				// name is left unset.
				while (cursor2.moveToNext()) {
					info.setParentNmae(cursor2.getString(1));
				}
				cursor2.close();
				lists.add(info);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endOpenTransaction();
			database.close();
		}
		return lists;
	}

	/**
	 * 返回酒list 的 接口
	 * 
	 * @param sq
	 * @return
	 */
	public List<JIuzhuangwineInfo> getJiuZhuangjiuList(String sq) {
		JIuzhuangwineInfo info = null;
		List<JIuzhuangwineInfo> lists = new ArrayList<JIuzhuangwineInfo>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				info = new JIuzhuangwineInfo();
				info.setId(cursor.getInt(0));
				info.setFname(cursor.getString(1));
				info.setCname(cursor.getString(2));
				info.setYield(cursor.getString(3));
				info.setType(cursor.getString(4));
				lists.add(info);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				endOpenTransaction();
				database.close();
			}
		}
		return lists;
	}

	/**
	 * 获取最后一条记录的id
	 * 
	 * @param sq
	 * @return
	 */
	public int getLastId(String sq) {
		int id = -1;
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			// moveToLast takes the final row of the caller's query, so the result depends on the
			// ORDER BY in sq; an empty result or a failure leaves -1.
			if (cursor.moveToLast()) {
				id = cursor.getInt(0);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				endOpenTransaction();
				database.close();
			}
		}
		return id;
	}

	/**
	 * 保存到本地图片
	 * 
	 * @param info
	 */
	public void saveImg(ImgInfo info) {
		try {
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("path", info.getPath());
			values.put("noteid", info.getNote_id());
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
			// rejected row still reaches setTransactionSuccessful and the method gives no sign of
			// it.
			database.insert("image", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (database != null) {
				// If an exception skipped setTransactionSuccessful, this endTransaction rolls the
				// insert back.
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 获取图片列表
	 * 
	 * @param sq
	 * @return
	 */
	public List<ImgInfo> getImgList(String sq) {
		List<ImgInfo> lists = new ArrayList<ImgInfo>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				ImgInfo info = new ImgInfo();
				info.setId(cursor.getInt(0));
				info.setPath(cursor.getString(1));
				// The note id is read as a string here, matching the text value saveImg writes
				// into the noteid column.
				info.setNote_id(cursor.getString(2));
				lists.add(info);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endOpenTransaction();
			database.close();
		}
		return lists;
	}

	/**
	 * 保存到草稿
	 * 
	 * @param info
	 */
	public void saveNote(BasicInfo info) {
		try {
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("cname", info.getCname());
			// The English name is stored in the fname column and the body text in content;
			// getNoteList reads them back by position in this same order.
			values.put("fname", info.getEname());
			values.put("year", info.getWyear());
			values.put("price", info.getPrice());
			values.put("score", info.getScore());
			values.put("audio", info.getAudio());
			values.put("content", info.getContens());
			values.put("user_id", info.getUser_id());
			values.put("wine_id", info.getWine_id());
			database.insert("note", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			// Without a prior setTransactionSuccessful, for example after a failed put, this ends
			// the transaction with a rollback.
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * 获取草稿箱
	 * 
	 * @param sq
	 * @return
	 */
	public List<BasicInfo> getNoteList(String sq) {
		List<BasicInfo> lists = new ArrayList<BasicInfo>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				BasicInfo info = new BasicInfo();
				// Positions 0 to 9 assume the note table starts with id followed by the nine
				// columns written by saveNote in the same order.
				info.setId(cursor.getInt(0));
				info.setCname(cursor.getString(1));
				info.setEname(cursor.getString(2));
				info.setWyear(cursor.getString(3));
				info.setPrice(cursor.getString(4));
				info.setScore(cursor.getString(5));
				info.setAudio(cursor.getString(6));
				info.setContens(cursor.getString(7));
				info.setUser_id(cursor.getString(8));
				info.setWine_id(cursor.getString(9));
				lists.add(info);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				endOpenTransaction();
				database.close();
			}
		}
		return lists;
	}

	/**
	 * @param name
	 *            保存搜索记录
	 */
	public void saveSearchHistory(String name) {
		try {
			// Each call adds a new row, so searching the same name twice stores it twice.
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("name", name);
			database.insert("search_history", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * 获取搜索记录
	 * 
	 * @param sq
	 * @return
	 */
	public List<Map<String, String>> getSearchList(String sq) {
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(sq, null);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// Only the second column is read, on the assumption that column 0 is the row id.
				map.put("name", cursor.getString(1));
				lists.add(map);
			}
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				endOpenTransaction();
				database.close();
			}
		}

		return lists;
	}

	/**
	 * 删除note
	 * 
	 * @param sq
	 *            删除语句
	 */
	public void DeleteNote(String sq) {
		try {
			// The statement runs without a transaction and without a catch, so any SQL error
			// reaches the caller, with the database already closed by the finally block.
			database.execSQL(sq);
		} finally {
			database.close();
		}
	}

	/**
	 * 更新note
	 * 
	 * @param uid
	 * @param info
	 */
	public void updateBasic(String uid, BasicInfo info) {
		try {
			database.beginTransaction();
			// The note id is concatenated into the SQL while the nine values are bound to the ?
			// placeholders in order.
			String sq = "update note set cname = ?,fname=?,year=?,price=?,score=?,audio=?,content=?,user_id=?,wine_id=?"
					+ " where id = " + info.getId();
			// The uid argument is bound to user_id in place of info's own user id; for a note with
			// id 5 and uid "u1", row 5 gets user_id "u1".
			database.execSQL(sq, new Object[] { info.getCname(),
					info.getEname(), info.getWyear(), info.getPrice(),
					info.getScore(), info.getAudio(), info.getContens(), uid,
					info.getWine_id() });
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
		} finally {
			endOpenTransaction();
			database.close();
		}
	}
}
