/*
 * Stores and reads three cached lists in the app's SQLite database: tags, middle tags and activity
 * items. Tags and middle tags are kept apart by an enum's ordinal in a type column, while activity
 * items sit unfiltered in huodongitem. Every method opens a database from the one DBOpenHelper,
 * runs a single statement and closes the database in its finally block, so calls share no open
 * connection and need no set order. Writes run their statement inside a transaction, and reads
 * turn each row into a HashMap keyed by column name. Failures are never thrown: each is logged and
 * passed to FileUtil.saveToFile, so a read returns whatever list it had built.
 */
package busy.ranshine.yijuantong.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import busy.ranshine.yijuantong.entity.MiddleitemType;
import busy.ranshine.yijuantong.entity.TagitemType;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 拉取标签的数据库服务类
 */
public class DBServiceTag {
	/**
	 * Created once per instance; every method asks it for a database and closes that database
	 * before returning.
	 */
	private DBOpenHelper dbOpenHelper;         //数据库Helper对象
	
	/**
	 * 构造方法
	 * @param context
	 */
	public DBServiceTag(Context context) {
		// Only builds the helper; no database is opened until one of the methods runs.
		dbOpenHelper = new DBOpenHelper(context);
	}
	/**
	 * 保存标签数据
	 * @param tag
	 * @param type
	 */
	public void saveTag(Map<String,Object> tag,TagitemType type) {
		//用来获取数据库实例
		SQLiteDatabase database = null;
		// Inserts one row into tag, taking title, img, image and source from the map by those
		// keys; a missing key gives null from Map.get, which is bound as NULL.
		try {
			//用来获取数据库
			database = dbOpenHelper.getWritableDatabase();
			// When the helper hands back a database that reports it is not open, the helper's
			// onOpen is called on it before any statement runs; every method repeats this check.
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}			
			database.beginTransaction();
			String sql = "insert into tag(title,img,image,source,type) values(?,?,?,?,?)";
			// The type is stored as its ordinal, e.g. the third constant of TagitemType is stored
			// as 2, so reordering that enum would make earlier rows match a different type in
			// getTagList. A null type throws here, inside the try, and nothing is inserted.
			database.execSQL(sql, new Object[]{tag.get("title"),tag.get("img"),
					tag.get("image"),tag.get("source"),type.ordinal()});  
			database.setTransactionSuccessful();
			database.endTransaction();
		} 
		catch (Exception e) {
			// The exception is not rethrown, so callers cannot tell a failed save from a
			// successful one; the message also goes to FileUtil's file, and a failure there is
			// only logged.
			Log.e(getClass().getName(), "saveTag ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "saveTag ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "saveTag ==>" + e1.getMessage());
			}
		}
		finally{
			// database stays null when getWritableDatabase itself throws, so only an opened
			// database is closed.
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * 删除标签数据
	 */
	public void deleteTag() {
		//用来获取数据库实例
		SQLiteDatabase database = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getWritableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}			
			database.beginTransaction();
			// Removes every row of tag for all types at once, since the statement has no where
			// clause.
			String sql = "delete from tag";
			database.execSQL(sql, new Object[]{});  
			database.setTransactionSuccessful();
			database.endTransaction();
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "deleteTag ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "deleteTag ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "deleteTag ==>" + e1.getMessage());
			}
		}
		finally{
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * 获取标签数据
	 * @param type
	 */
	public ArrayList<Map<String,Object>> getTagList(TagitemType type) {
		//用来存放临时的数据库记录
		ArrayList<Map<String,Object>> tagList = new ArrayList<Map<String,Object>>();
		//用来获取数据库实例
		SQLiteDatabase database = null;
		Cursor cursor = null;
		// Returns the tags saved with this type, each as a map keyed title, img, image and source;
		// the type column is not copied into the maps.
		try {
			//用来获取数据库
			database = dbOpenHelper.getReadableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}
			String sql = "select * from tag where type = ?";
			// The ordinal is passed as a string parameter to match what saveTag stored; a null
			// type throws here and the method returns an empty list.
			cursor = database.rawQuery(sql, new String[]{String.valueOf(type.ordinal())});		
	        //遍历数据
	        while(cursor.moveToNext()) { 
	        	//用来存放临时的标签信息
	        	Map<String,Object> tag = new HashMap<String,Object>();
	        	// Columns are looked up by name on every row, so the column order of the table
	        	// does not matter to this loop.
	        	String title = cursor.getString(cursor.getColumnIndex("title"));
	        	String img = cursor.getString(cursor.getColumnIndex("img"));
	        	String image = cursor.getString(cursor.getColumnIndex("image"));
	        	String source = cursor.getString(cursor.getColumnIndex("source"));
	        	//存放数据            
	        	tag.put("title", title);
	        	tag.put("img", img);
	        	tag.put("source", source);
	        	tag.put("image", image);
	        	//存放数据
	        	tagList.add(tag);	                        
	        }
		} 
		catch (Exception e) {
			// Rows added before an exception stay in tagList, so the caller may get a partial list
			// instead of an error.
			Log.e(getClass().getName(), "getTagList ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "getTagList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getTagList ==>" + e1.getMessage());
			}
		}
		finally{
			// The cursor is closed before its database; both null checks cover an exception thrown
			// before either was assigned.
			if (cursor!=null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		// Never null: an empty list means no matching rows, a null type, or a failure before the
		// first row.
		return tagList;
	}
	/**
	 * 获取活动的表数据
	 */
	public ArrayList<Map<String,Object>> getHuoDongList() {
		//用来存放临时的数据库记录
		ArrayList<Map<String,Object>> tagList = new ArrayList<Map<String,Object>>();
		//用来获取数据库实例
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getReadableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}
			// Reads every row of huodongitem with no filter and no order by, so the list follows
			// whatever order SQLite returns.
			String sql = "select * from huodongitem";
			cursor = database.rawQuery(sql, new String[]{});		
	        //遍历数据
	        while(cursor.moveToNext()) { 
	        	//用来存放临时的活动信息
	        	Map<String,Object> tag = new HashMap<String,Object>();
	        	// id and imageid are read as ints and the rest as strings.
	        	int id = cursor.getInt(cursor.getColumnIndex("id"));
	        	String title = cursor.getString(cursor.getColumnIndex("title"));
	        	String info = cursor.getString(cursor.getColumnIndex("info"));
	        	String price = cursor.getString(cursor.getColumnIndex("price"));
	        	String oldprice = cursor.getString(cursor.getColumnIndex("oldprice"));
	        	String count = cursor.getString(cursor.getColumnIndex("count"));
	        	String click_url = cursor.getString(cursor.getColumnIndex("click_url"));
	        	String pic_url = cursor.getString(cursor.getColumnIndex("pic_url"));
	        	// The value is stored under the key icon, not imageid; saveHuoDongItem always
	        	// writes 0 here, so rows saved through this class read back with icon 0.
	        	int icon = cursor.getInt(cursor.getColumnIndex("imageid"));
	        	//存放数据            
	        	tag.put("id", id);
	        	tag.put("title", title);
	        	tag.put("info", info);
	        	tag.put("price", price);
	        	tag.put("oldprice", oldprice);
	        	tag.put("count", count);
	        	tag.put("pic_url", pic_url);
	        	tag.put("click_url", click_url);
	        	tag.put("icon", icon);
	        	//存放数据
	        	tagList.add(tag);	                        
	        }
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "getHuoDongList ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "getHuoDongList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getHuoDongList ==>" + e1.getMessage());
			}
		}
		finally{
			if (cursor!=null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return tagList;
	}
	/**
	 * 保存活动数据
	 * @param tag
	 */
	public void saveHuoDongItem(Map<String,Object> tag) {
		//用来获取数据库实例
		SQLiteDatabase database = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getWritableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}			
			database.beginTransaction();
			// Inserts one activity row, taking id, title, info, price, oldprice, count, click_url
			// and pic_url from the map by those keys.
			String sql = "insert into huodongitem(id,title,info,price,oldprice,count,click_url,pic_url,imageid) values(?,?,?,?,?,?,?,?,?)";
			// imageid is always bound as 0, whatever the map holds.
			database.execSQL(sql, new Object[]{tag.get("id"),tag.get("title"),tag.get("info"),
					tag.get("price"),tag.get("oldprice"),tag.get("count"),tag.get("click_url"),tag.get("pic_url"),0});  
			database.setTransactionSuccessful();
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "saveHuoDongItem ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "saveHuoDongItem ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "saveHuoDongItem ==>" + e1.getMessage());
			}
		}
		finally{
			if (database != null) {
				// A failed insert still ends (rolls back) its transaction before the close.
				if (database.inTransaction()) {
					database.endTransaction();
				}
				database.close();
			}
		}
	}
	/**
	 * 删除活动数据
	 */
	public void deleteHuoDongItem() {
		//用来获取数据库实例
		SQLiteDatabase database = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getWritableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}			
			database.beginTransaction();
			// Removes every activity row, so getHuoDongList returns an empty list until
			// saveHuoDongItem adds more.
			String sql = "delete from huodongitem";
			database.execSQL(sql, new Object[]{});  
			database.setTransactionSuccessful();
			database.endTransaction();
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "deleteHuoDongItem ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "deleteHuoDongItem ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "deleteHuoDongItem ==>" + e1.getMessage());
			}
		}
		finally{
			if (database != null) {
				database.close();
			}
		}
	}
	
	
	/**
	 * 保存中部标签数据
	 * @param tag
	 * @param type
	 */
	public void saveMiddleTag(Map<String,Object> tag,MiddleitemType type) {
		//用来获取数据库实例
		SQLiteDatabase database = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getWritableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}			
			database.beginTransaction();
			// Inserts one middle tag with num, title, style, image and clickurl from the map and
			// the MiddleitemType ordinal as type, the value getMiddleTagList filters on.
			String sql = "insert into middletag(num,title,style,image,clickurl,type) values(?,?,?,?,?,?)";
			database.execSQL(sql, new Object[]{tag.get("num"),tag.get("title"),tag.get("style"),
					tag.get("image"),tag.get("clickurl"),type.ordinal()});  
			database.setTransactionSuccessful();
			database.endTransaction();
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "saveMiddleTag ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "saveMiddleTag ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "saveMiddleTag ==>" + e1.getMessage());
			}
		}
		finally{
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * 删除中部标签数据
	 */
	public void deleteMiddleTag() {
		//用来获取数据库实例
		SQLiteDatabase database = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getWritableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}			
			database.beginTransaction();
			// Clears middletag for every MiddleitemType at once.
			String sql = "delete from middletag";
			database.execSQL(sql, new Object[]{});  
			database.setTransactionSuccessful();
			database.endTransaction();
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "deleteMiddleTag ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "deleteMiddleTag ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "deleteMiddleTag ==>" + e1.getMessage());
			}
		}
		finally{
			if (database != null) {
				database.close();
			}
		}
	}
	/**
	 * 获取中部标签数据
	 * @param type
	 */
	public ArrayList<Map<String,Object>> getMiddleTagList(MiddleitemType type) {
		//用来存放临时的数据库记录
		ArrayList<Map<String,Object>> tagList = new ArrayList<Map<String,Object>>();
		//用来获取数据库实例
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			//用来获取数据库
			database = dbOpenHelper.getReadableDatabase();
			if (!database.isOpen()) {
				dbOpenHelper.onOpen(database);
			}
			// Returns the middle tags of one type as maps keyed num, title, style, image and
			// clickurl.
			String sql = "select * from middletag where type = ?";
			cursor = database.rawQuery(sql, new String[]{String.valueOf(type.ordinal())});		
	        //遍历数据
	        while(cursor.moveToNext()) { 
	        	//用来存放临时的标签信息
	        	Map<String,Object> tag = new HashMap<String,Object>();
	        	// num is read with getInt, so the map holds an Integer for it whatever object
	        	// saveMiddleTag was given.
	        	int num = cursor.getInt(cursor.getColumnIndex("num"));
	        	String title = cursor.getString(cursor.getColumnIndex("title"));
	        	String style = cursor.getString(cursor.getColumnIndex("style"));
	        	String image = cursor.getString(cursor.getColumnIndex("image"));
	        	String clickurl = cursor.getString(cursor.getColumnIndex("clickurl"));
	        	//存放数据            
	        	tag.put("num", num);
	        	tag.put("title", title);
	        	tag.put("style", style);
	        	tag.put("image", image);
	        	tag.put("clickurl", clickurl);
	        	//存放数据
	        	tagList.add(tag);	                        
	        }
		} 
		catch (Exception e) {
			Log.e(getClass().getName(), "getMiddleTagList ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "getMiddleTagList ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "getMiddleTagList ==>" + e1.getMessage());
			}
		}
		finally{
			if (cursor!=null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return tagList;
	}
}
