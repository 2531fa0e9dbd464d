/*
 * Reads, inserts and clears rows of the shangouitem table through a DBOpenHelper built from the
 * caller's Context. Every method opens its own database handle and closes it in a finally block,
 * so no connection is kept between calls and the methods can be called in any order. Failures are
 * not thrown to the caller. Each is written to the Android log and passed to FileUtil.saveToFile,
 * and if that save throws an IOException it is logged as well. Rows are exchanged as maps keyed by
 * column name, except that the imageid column appears under the key icon.
 */
package busy.ranshine.yijuantong.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBServiceShanGou {

	/**
	 * Source of the database handles; each method asks it for a new one and closes that handle
	 * before returning.
	 */
	private DBOpenHelper dbOpenHelper;

	public DBServiceShanGou(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Returns one map per row in the order the query yields them, with id read as an int and every
	 * other column as a string. On any exception the loop stops and the rows collected so far are
	 * still returned, so a failure gives an empty or partial list rather than an error.
	 */
	public ArrayList<Map<String, Object>> getShanGouList() {
		ArrayList<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			if (!db.isOpen()) {
				this.dbOpenHelper.onOpen(db);
			}
			String sql = "select * from shangouitem";
			cursor = db.rawQuery(sql, new String[] { });
			while (cursor.moveToNext()) {
				Map<String, Object> tagMap = new HashMap<String, Object>();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String click_url = cursor.getString(cursor
						.getColumnIndex("click_url"));
				String pic_url = cursor.getString(cursor
						.getColumnIndex("pic_url"));
				String endup = cursor.getString(cursor.getColumnIndex("endup"));
				String zhecono = cursor.getString(cursor
						.getColumnIndex("zhecono"));
				String youhuitype = cursor.getString(cursor
						.getColumnIndex("youhuitype"));
				String discount = cursor.getString(cursor
						.getColumnIndex("discount"));
				// The imageid column is handed out under the key icon, so callers must read it as
				// icon, not imageid.
				String icon = cursor.getString(cursor.getColumnIndex("imageid"));

				tagMap.put("id", id);
				tagMap.put("title", title);
				tagMap.put("pic_url", pic_url);
				tagMap.put("click_url", click_url);
				tagMap.put("endup", endup);
				tagMap.put("zhecono", zhecono);
				tagMap.put("youhuitype", youhuitype);
				tagMap.put("discount", discount);
				tagMap.put("icon", icon);
				tagList.add(tagMap);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getShanGouList ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "getShanGouList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getShanGouList ==>" + e1.getMessage());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return tagList;
	}

	/**
	 * Inserts one row from the map values under the keys id, title, click_url, pic_url, endup,
	 * zhecono, youhuitype and discount, and ignores any other keys. imageid is always written as 0
	 * whatever the map holds. The transaction is marked successful only after execSQL returns, so
	 * endTransaction in the finally block commits a good insert.
	 */
	public void saveShanGouItem(Map<String, Object> map) {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			if (!db.isOpen()) {
				this.dbOpenHelper.onOpen(db);
			}
			db.beginTransaction();
			String sql = "insert into shangouitem(id,title,click_url,pic_url,endup,zhecono,youhuitype,discount,imageid) values(?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql,
					new Object[] { map.get("id"),
							map.get("title"), map.get("click_url"),
							map.get("pic_url"), map.get("endup"),
							map.get("zhecono"), map.get("youhuitype"),
							map.get("discount"), 0 });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getClass().getName(), "saveShanGouItem ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "saveShanGouItem ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "saveShanGouItem ==>" + e1.getMessage());
			}
		} finally {
			if (db != null) {
				// A failed insert still ends (rolls back) its transaction before the close.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
	}

	/**
	 * Removes every row of shangouitem inside a transaction that is marked successful and then
	 * ended, which commits the delete before the handle closes. Its log lines carry the label
	 * deleteHuoDongItem, so search the log for that text.
	 */
	public void deleteShanGouItem() {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			if (!db.isOpen()) {
				this.dbOpenHelper.onOpen(db);
			}
			db.beginTransaction();
			String sql = "delete from shangouitem";
			db.execSQL(sql, new Object[] {  });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e(getClass().getName(), "deleteHuoDongItem ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "deleteHuoDongItem ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "deleteHuoDongItem ==>" + e1.getMessage());
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
