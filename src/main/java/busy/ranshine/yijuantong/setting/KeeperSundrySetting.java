/*
 * Holds process-wide state as the Application object: static lists and settings filled from the
 * database and from cached server replies, plus instance fields for the logged-in user. Init must
 * be called with an Activity to load device info, database rows and cached lists.
 * set_userinfor_by_login_result picks the user record from a finished task and hands it to
 * jsonObj, and exitApp clears the same fields again. Loaded lists are cleared and refilled in
 * place, so other code holding them sees the new rows.
 */
package busy.ranshine.yijuantong.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import busy.ranshine.yijuantong.service.DBServiceShanGou;
import busy.ranshine.yijuantong.service.DBServiceSite;
import busy.ranshine.yijuantong.service.DBServiceTag;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用程序对象: 保存整个进程共用的设置和登录用户的信息
 */
public class KeeperSundrySetting extends Application {
	// 当前城市与位置
	public static String addressName = "杭州";
	public static String cityCode = "";
	public static double lat = 0;
	public static double lon = 0;
	public static boolean isSelCurCity = false;

	// 界面标志
	public static boolean isBenDiCity = false;
	public static boolean isFenLeiPage = false;
	public static boolean isHuoDongPage = false;
	public static boolean isShangGou = false;
	public static int selectIndex = 0;
	public static List<Map<String, Object>> twoMenuList = new ArrayList<Map<String, Object>>();

	// 默认返利比例,如 "0.1" 为 10%
	public static String defaultRate = "0.1";

	// 团购城市,分类,排序
	public static List<Map<String, Object>> groupCityList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> groupSortList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> huodonglanmu = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> huodonglanmu1 = new ArrayList<Map<String, Object>>();
	public static List<List<Map<String, Object>>> huodongsublanmu = new ArrayList<List<Map<String, Object>>>();
	public static List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();

	// 数据库中保存的活动,闪购,车站 (Init 时读入)
	public static List<Map<String, Object>> mhuodonglist = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> mshangoulist = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> allSiteList = new ArrayList<Map<String, Object>>();
	public static List<Map<String, Object>> buyticketcitys = new ArrayList<Map<String, Object>>();
	public static List<List<Map<String, Object>>> buyticketsubcitys = new ArrayList<List<Map<String, Object>>>();

	// 代金券已付/未付个数
	public static int nopaid = 0;
	public static int paid = 0;

	// 第三方登录与分享的 key (启动页 getAppKey 填入)
	public static String sinaLoginAppId = "", sinaLoginSecret = "", sinaLoginCallback = "";
	public static String qqWeiBoLoginAppId = "", qqWeiBoLoginSecret = "", qqWeiBoLoginCallback = "";
	public static String qqLoginAppId = "", qqLoginSecret = "", qqLoginCallback = "";
	public static String sinaShareAppId = "", sinaShareSecret = "", sinaShareCallback = "";
	public static String qqShareAppId = "", qqShareSecret = "", qqShareCallback = "";
	public static String weiXinShareAppId = "", weiXinShareSecret = "", weiXinShareCallback = "";

	static {
		// Each pair becomes a map with the keys "id" and "title", added in this order, so index 0
		// is the default sort.
		String[][] sorts = { { "1", "默认" }, { "2", "价格最低" }, { "3", "销量最高" }, { "7", "离我最近" } };
		for (String[] sort : sorts) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", sort[0]);
			map.put("title", sort[1]);
			groupSortList.add(map);
		}
	}

	public String s_str_product_package_name = "net.jallarex.yijuantong";
	public String s_str_product_release_ver = "1.0";
	public boolean openUpdate = true;
	public boolean baobeiState = false;

	// 本地与在线商家分类: 首页的列表读 benDiList / serviceList
	public List<Map<String, Object>> bendiclasslist = new ArrayList<Map<String, Object>>();
	public List<Map<String, Object>> onlineclasslist = new ArrayList<Map<String, Object>>();
	/**
	 * These are the same list objects as bendiclasslist and onlineclasslist, so a change through
	 * either name shows in both. Reassigning one name breaks the link.
	 */
	public List<Map<String, Object>> benDiList = bendiclasslist;
	public List<Map<String, Object>> serviceList = onlineclasslist;

	// 登录用户的信息, uid 为 "" 表示未登录
	public String uid = "", login = "", nick = "", avatar = "", mAvatar = "", email = "", mobile = "";
	public String zfbuser = "", zfbname = "", credit_vip = "", prestige_earn = "", prestige_remain = "", prestige_paid = "";
	public String djq_remain = "", djq_no_ready = "";
	public String mFanliSumAll = "0", mFanliLeiji = "", mFanliSumMonth = "0", mTixianPaid = "0", mTixianWait = "0";
	public String tixian_pwd_isset = "", tixian_mobile = "";
	public String mOutterIdOfTop = "", mOutterIdOfSina = "", mOutterIdOfTencent = "", mOutterIdOfQQ = "";

	/**
	 * Refers to this instance, and jsonObj writes the user fields through it.
	 */
	private final KeeperSundrySetting app = this;

	@Override
	public void onCreate() {
		super.onCreate();
		// 各页面在主线程中直接访问网络
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// Replaces the "1.0" default with the installed versionName, or with "" when it cannot be
		// read.
		s_str_product_release_ver = init_getVersionName(this);
	}

	/**
	 * 初始化应用程序: 读入设备信息和数据库中保存的列表
	 */
	public static void Init(Activity activity) {
		try {
			// The steps run in order, and one exception stops the rest. For example, a failing
			// site query leaves mhuodonglist, mshangoulist and the cached lists as they were.
			KeeperDeviceInfor.init(activity);
			reload(allSiteList, new DBServiceSite(activity).getSiteList());
			reload(mhuodonglist, new DBServiceTag(activity).getHuoDongList());
			reload(mshangoulist, new DBServiceShanGou(activity).getShanGouList());
			// 团购城市,分类与热门搜索词: 读入各页缓存的回复
			load_cached_lists();
		} catch (Exception e) {
			// Errors are logged and saved through FileUtil, never thrown to the caller.
			Log.e(KeeperSundrySetting.class.getName(), "Init ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(KeeperSundrySetting.class.getName() + "." + "Init ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(KeeperSundrySetting.class.getName(), "Init ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * tuangoucity.txt (list_city), tuangouclass.txt (list_category), searchhotshop.txt (热门搜索词)
	 */
	public static void load_cached_lists() throws Exception {
		// A missing or empty cache file leaves its list untouched. Otherwise the list is cleared
		// and rebuilt, and a bad entry throws with the list only partly filled.
		JSONArray arr = cached_arr("tuangoucity.txt");
		if (arr != null) {
			groupCityList.clear();
			for (int i = 0; i < arr.length(); i++)
				groupCityList.add(row("title", arr.getJSONObject(i).getString("title")));
		}
		arr = cached_arr("tuangouclass.txt");
		if (arr != null) {
			huodonglanmu.clear();
			// Cleared together so that huodongsublanmu.get(i) stays the subcategory list of
			// huodonglanmu.get(i).
			huodongsublanmu.clear();
			for (int i = 0; i < arr.length(); i++) {
				huodonglanmu.add(row("title", arr.getJSONObject(i).getString("category_name")));
				JSONArray subnames = arr.getJSONObject(i).optJSONArray("subcategories");
				List<Map<String, Object>> sub = new ArrayList<Map<String, Object>>();
				// A category without "subcategories" still gets an empty list, which keeps the two
				// lists the same length.
				for (int k = 0; subnames != null && k < subnames.length(); k++)
					sub.add(row("title", subnames.getString(k)));
				huodongsublanmu.add(sub);
			}
		}
		arr = cached_arr("searchhotshop.txt");
		if (arr != null) {
			itemList.clear();
			for (int i = 0; i < arr.length(); i++) {
				Map<String, Object> map = row("title", arr.getJSONObject(i).getString("title"));
				map.put("image", arr.getJSONObject(i).optString("image"));
				itemList.add(map);
			}
		}
	}

	private static JSONArray cached_arr(String fileName) throws Exception {
		String content = FileUtil.readContent(fileName);
		// Returns null for an empty file or when the reply has no "arr" array. Text that is not
		// JSON throws.
		return content.length() == 0 ? null : new JSONObject(content).optJSONArray("arr");
	}

	private static Map<String, Object> row(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static void reload(List<Map<String, Object>> list, List<Map<String, Object>> rows) {
		// Refills in place instead of assigning a new list, so references held elsewhere stay
		// valid.
		list.clear();
		list.addAll(rows);
	}

	public static String init_getVersionName(Context context) {
		try {
			// A failure gives "" rather than throwing, so onCreate always gets a string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 退出登录: 清空用户信息, 启动页不再以保存的账号自动登录
	 */
	public void exitApp() {
		// nopaid, paid and the static lists are left as they are.
		new ServicePreferences(this).save("disanfang", "");
		uid = login = nick = avatar = mAvatar = email = mobile = "";
		zfbuser = zfbname = credit_vip = prestige_earn = prestige_remain = prestige_paid = "";
		djq_remain = djq_no_ready = mFanliLeiji = tixian_pwd_isset = tixian_mobile = "";
		// These four go back to "0", matching their initial values, while the other fields become
		// "".
		mFanliSumAll = mFanliSumMonth = mTixianPaid = mTixianWait = "0";
		mOutterIdOfTop = mOutterIdOfSina = mOutterIdOfTencent = mOutterIdOfQQ = "";
		// 退出后按未登录(Z)取会话标记, vip_login_page 只在 is_vip 为 "1" 时才改为 F
		CNetTaskDaemonSvc.fanli_mark = "Z";
	}

	/**
	 * 显示用的用户名: 昵称,没有时用登录名
	 */
	public String get_display() {
		// A nick of only spaces counts as missing, e.g. nick "  " with login "abc" gives "abc".
		if (nick != null && nick.trim().length() > 0) {
			return nick;
		}
		return login == null ? "" : login;
	}

	/**
	 * 第三方账号登录的请求地址 (user.xcome)
	 */
	public String set_userinfor_from_outsys(String xtype, String userid, String nick, String avatar) {
		// Only builds and returns the address and changes no field; its parameters shadow the nick
		// and avatar fields. The login value is xtype followed by userid, e.g. "t" and "42" give
		// "t42". Values are inserted without encoding.
		return CHelperMisc.getHostCgi("user.xcome")
				+ String.format("xtype=%s&login=%s&nick=%s&avatar=%s", xtype, xtype + userid, nick, avatar);
	}

	/**
	 * 从登录(或绑定,余额)结果中提取用户信息; "arr" 为以 "0" 为键的对象或数组
	 */
	public boolean set_userinfor_by_login_result(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			// A missing task result, or any result other than "success", gives false without
			// touching the user fields.
			if (json_base == null || !"success".equals(json_base.optString("result"))) {
				return false;
			}
			JSONObject json_arr = json_base.optJSONObject("arr");
			if (json_arr != null) {
				// In the object form the record sits under the key "0". Without that key, json_arr
				// becomes null, jsonObj fails and the result is false.
				json_arr = json_arr.optJSONObject("0");
			} else {
				JSONArray json_userlist = json_base.optJSONArray("arr");
				if (json_userlist != null) {
					// In the array form the record is the first element.
					json_arr = json_userlist.optJSONObject(0);
				}
			}
			return jsonObj(json_arr);
		} catch (Exception e) {
			Log.e(getClass().getName(), "set_userinfor_by_login_result ==>" + e.getMessage());
			// Parse errors here are only logged, while jsonObj also writes them to a file.
			return false;
		}
	}

	/**
	 * 把登录结果中的用户记录填入用户信息
	 */
	public boolean jsonObj(JSONObject json_arr) {
		boolean is_ok = false;
		// These four are reset first, so a failed parse leaves them at "0" rather than at a
		// previous user's values. Fields set before the failing key keep their new values.
		app.mTixianPaid = "0";
		app.mTixianWait = "0";
		app.mFanliSumAll = "0";
		app.mFanliSumMonth = "0";
		
		try {
			// getString throws when a key is missing, so every key read this way is required.
			// mobile, djq_remain and djq_no_ready are read only when present.
			app.uid = json_arr.getString("uid");
			app.login = json_arr.getString("login");
			app.nick = json_arr.getString("nick");
			app.avatar = json_arr.getString("avatar");
			app.zfbuser = json_arr.getString("zfbname");
			app.zfbname = json_arr.getString("zfbuser");
			
			app.email = json_arr.getString("email");
			
			if(json_arr.has("mobile"))
				app.mobile = json_arr.getString("mobile");

			app.credit_vip = json_arr.getString("credit_vip");
			app.prestige_earn = json_arr.getString("prestige_earn");
			app.prestige_remain = json_arr.getString("prestige_remain");
			app.prestige_paid = json_arr.getString("prestige_paid");
			
			if(json_arr.has("djq_remain"))
				app.djq_remain = json_arr.getString("djq_remain");
			
			if(json_arr.has("djq_no_ready")){
				DecimalFormat df = new DecimalFormat("#0.00");
				app.djq_no_ready = json_arr.getString("djq_no_ready");
				double hongbaoSum = Double.parseDouble(app.djq_no_ready);
				// Rounded to two decimals, e.g. "3.5" becomes "3.50". A value that is not a number
				// throws, and the method returns false.
				app.djq_no_ready = df.format(hongbaoSum);
			}
			
			app.mFanliSumAll = json_arr.getString("fanli_sum");
			app.mFanliLeiji = json_arr.getString("fanli_sum_antiquated");
			app.mFanliSumMonth = json_arr.getString("fanli_month");
			app.mTixianPaid = json_arr.getString("tixian_paid");
			app.mTixianWait = json_arr.getString("tixian_wait");
			
			app.tixian_pwd_isset = json_arr.getString("tixian_pwd_isset");
			app.tixian_mobile = json_arr.getString("tixian_mobile");

			// 外部id
			app.mOutterIdOfTop = json_arr.getString("topid");
			if ((app.mOutterIdOfTop != null) && (app.mOutterIdOfTop.length() > 3)) {
				// Keeps what follows the first three characters, e.g. "abcdef" becomes "def".
				// Values of three characters or fewer are kept whole.
				app.mOutterIdOfTop = app.mOutterIdOfTop.substring(3);
			}

			app.mOutterIdOfSina = json_arr.getString("sinaid");
			if ((app.mOutterIdOfSina != null) && (app.mOutterIdOfSina.length() > 4)) {
				// Same rule, with four characters dropped.
				app.mOutterIdOfSina =  app.mOutterIdOfSina.substring(4);
			}

			app.mOutterIdOfTencent = json_arr.getString("qqid");
			if ((app.mOutterIdOfTencent != null) && (app.mOutterIdOfTencent.length() > 2)) {
				// Same rule, with two characters dropped.
				app.mOutterIdOfTencent = app.mOutterIdOfTencent.substring(2);
			}
			
			// Reached only when every required key was read.
			is_ok = true;

		} catch (Exception ex) {
			is_ok = false;
			Log.e(getClass().getName(), "set_userinfor_by_login_result ==>" + ex.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "set_userinfor_by_login_result ==>" + ex.getMessage());
			} catch (IOException e) {
				Log.e(getClass().getName(), "set_userinfor_by_login_result ==>" + e.getMessage());
			}
		}
		
		return is_ok;
	}
}
