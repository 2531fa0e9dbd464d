/*
 * Keeps a list of sites in the site table, each an integer id and a name, reached through a
 * DBOpenHelper. Each method opens its own handle and closes it in finally. Any exception is logged
 * and saved through FileUtil instead of reaching the caller. Both writes run inside a transaction
 * that is marked successful only after the statement has run.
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

public class DBServiceSite {

	private DBOpenHelper dbOpenHelper;

	public DBServiceSite(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * Inserts one row with id and name taken from the map and ignores any other keys. For example,
	 * a map {id=3, name=X} becomes the row (3, X), and getSiteList later returns it as {id=3,
	 * name=X}.
	 */
	public void saveSiteItem(Map<String, Object> map) {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			if (!db.isOpen()) {
				this.dbOpenHelper.onOpen(db);
			}
			db.beginTransaction();
			String sql = "insert into site(id,name) values(?,?)";
			db.execSQL(sql, new Object[] { map.get("id"), map.get("name") });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(getClass().getName(), "saveSiteItem ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "saveSiteItem ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "saveSiteItem ==>" + e1.getMessage());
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
	 * Deletes all rows of site. A getSiteList call afterwards yields an empty list until
	 * saveSiteItem adds rows again.
	 */
	public void deleteSite() {
		SQLiteDatabase db = null;
		try {
			db = this.dbOpenHelper.getWritableDatabase();
			if (!db.isOpen()) {
				this.dbOpenHelper.onOpen(db);
			}
			db.beginTransaction();
			String sql = "delete from site";
			db.execSQL(sql, new Object[] {  });
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			Log.e(getClass().getName(), "deleteSite ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "deleteSite ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "deleteSite ==>" + e1.getMessage());
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Builds one map per row, with id as an Integer and name as a String. On an exception it
	 * returns the rows read so far, which may be none.
	 */
	public ArrayList<Map<String, Object>> getSiteList() {
		ArrayList<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			if (!db.isOpen()) {
				this.dbOpenHelper.onOpen(db);
			}
			String sql = "select * from site";
			cursor = db.rawQuery(sql, new String[] { });
			while (cursor.moveToNext()) {
				Map<String, Object> tagMap = new HashMap<String, Object>();
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String title = cursor.getString(cursor.getColumnIndex("name"));
				tagMap.put("id", id);
				tagMap.put("name", title);
				tagList.add(tagMap);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "getSiteList ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "getSiteList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getSiteList ==>" + e1.getMessage());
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
}
