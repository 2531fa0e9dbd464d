/*
 * Creates the app's SQLite file with six tables the first time it is opened, and
 * DBServicePushmessage opens that file through this helper. onCreate runs only when the file does
 * not exist yet, so a schema change reaches existing installs only through a higher
 * DATABASEVERSION and onUpgrade.
 */
package busy.ranshine.yijuantong.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库: 首页标签,活动,闪购,车站和推送消息
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASENAME = "yijuantong.db";
	private static final int DATABASEVERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tag (title TEXT, img TEXT, image TEXT, source TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE middletag (num INTEGER, title TEXT, style TEXT, image TEXT, clickurl TEXT, type INTEGER)");
		db.execSQL("CREATE TABLE huodongitem (id INTEGER, title TEXT, info TEXT, price TEXT, oldprice TEXT, count TEXT, click_url TEXT, pic_url TEXT, imageid INTEGER)");
		db.execSQL("CREATE TABLE shangouitem (id INTEGER, title TEXT, click_url TEXT, pic_url TEXT, endup TEXT, zhecono TEXT, youhuitype TEXT, discount TEXT, imageid INTEGER)");
		db.execSQL("CREATE TABLE site (id INTEGER, name TEXT)");
		// AUTOINCREMENT keeps ids rising and never reuses one, which lets the smallest id mark the
		// oldest message.
		db.execSQL("CREATE TABLE pushmessage (id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, pushtime TEXT, endtime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
