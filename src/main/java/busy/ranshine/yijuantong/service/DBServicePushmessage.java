/*
 * Stores and trims push messages in the pushmessage table. Each public call opens its own database
 * through DBOpenHelper and closes it before returning, so no connection is shared between calls. A
 * caller keeps the table bounded by checking getCount and then calling deleteMinId. Errors are
 * logged and swallowed, never thrown.
 */
package busy.ranshine.yijuantong.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import busy.ranshine.yijuantong.entity.PushMessage;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;

/**
 * 推送消息的保存; 首页只保留最近的十条
 */
public class DBServicePushmessage {

	private DBOpenHelper dbOpenHelper;

	public DBServicePushmessage(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	public void save(PushMessage pushMessage) {
		execSQL("save", "insert into pushmessage(message,pushtime,endtime) values(?,?,?)",
				new Object[] { pushMessage.getMessage(), pushMessage.getPushTime(), pushMessage.getEndtime() });
	}

	/**
	 * 删除最早的一条 (id 最小)
	 */
	public void deleteMinId() {
		// On an empty table min(id) is NULL, which matches no row, so nothing is deleted.
		execSQL("deleteMinId", "delete from pushmessage where id = (select min(id) from pushmessage)", new Object[] {});
	}

	public long getCount() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from pushmessage", new String[] {});
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			log("getCount", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Failures also end here, so a result of 0 cannot be told apart from an empty table.
		return 0;
	}

	private void execSQL(String method, String sql, Object[] args) {
		SQLiteDatabase db = null;
		try {
			// Exceptions from opening or executing go to log, so save and deleteMinId give the
			// caller no sign of failure.
			db = this.dbOpenHelper.getWritableDatabase();
			db.execSQL(sql, args);
		} catch (Exception e) {
			log(method, e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	private void log(String method, Exception e) {
		Log.e(getClass().getName(), method + " ==>" + e.getMessage());
		try {
			FileUtil.saveToFile(getClass().getName() + "." + method + " ==>" + e.getMessage());
		} catch (IOException e1) {
			Log.e(getClass().getName(), method + " ==>" + e1.getMessage());
		}
	}
}
