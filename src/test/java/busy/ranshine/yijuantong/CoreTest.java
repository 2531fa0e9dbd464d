/*
 * Unit-level checks run under Robolectric against the real application class: how a login reply
 * fills and exitApp clears the user fields of KeeperSundrySetting, how rows saved by the database
 * services come back through Init's static lists, how FileUtil behaves with and without external
 * storage, and the form regexes. Each test writes what it later reads and uses unique file names.
 */
package busy.ranshine.yijuantong;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import busy.ranshine.yijuantong.entity.PushMessage;
import busy.ranshine.yijuantong.service.DBServicePushmessage;
import busy.ranshine.yijuantong.service.DBServiceShanGou;
import busy.ranshine.yijuantong.service.DBServiceSite;
import busy.ranshine.yijuantong.service.DBServiceTag;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Rules the core classes give the pages: login state, database, file cache, form checks. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * One user record as the login reply carries it; the tests check which app field each key
	 * lands in and how some values are reformatted.
	 */
	private static final String USER = "{\"uid\":\"7\",\"login\":\"li\",\"nick\":\"小李\",\"avatar\":\"\",\"zfbname\":\"zn\",\"zfbuser\":\"zu\","
			+ "\"email\":\"li@example.com\",\"credit_vip\":\"1\",\"prestige_earn\":\"5\",\"prestige_remain\":\"3\",\"prestige_paid\":\"2\","
			+ "\"djq_no_ready\":\"1.5\",\"fanli_sum\":\"12.5\",\"fanli_sum_antiquated\":\"20\",\"fanli_month\":\"2\",\"tixian_paid\":\"1\","
			+ "\"tixian_wait\":\"0\",\"tixian_pwd_isset\":\"no\",\"tixian_mobile\":\"\",\"topid\":\"top123\",\"sinaid\":\"sina456\",\"qqid\":\"qq789\",\"is_vip\":\"1\"}";

	/**
	 * Wraps JSON in a task object the way a finished request would hand it over, so parsing runs
	 * with no network.
	 */
	private static CNetTaskItem reply(String json) throws Exception {
		CNetTaskItem task = new CNetTaskItem();
		task.m_json_the = new JSONObject(json);
		return task;
	}

	@Test
	public void loginReplyFillsUserState() throws Exception {
		KeeperSundrySetting app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		assertEquals("", app.uid);
		// Here arr is an object keyed "0"; the second login below sends arr as an array, and both
		// forms are accepted.
		assertTrue(app.set_userinfor_by_login_result(reply("{\"result\":\"success\",\"arr\":{\"0\":" + USER + "}}")));
		assertEquals("7", app.uid);
		assertEquals("小李", app.get_display());
		assertEquals("zu", app.zfbname); // the reply's zfbuser / zfbname are swapped
		// The reply's 1.5 is stored with two decimals.
		assertEquals("1.50", app.djq_no_ready);
		assertEquals("12.5", app.mFanliSumAll);
		// The outside-account ids lose their letter prefix: top123 becomes 123, and likewise for
		// the Sina and QQ ids.
		assertEquals("123", app.mOutterIdOfTop);
		assertEquals("456", app.mOutterIdOfSina);
		assertEquals("789", app.mOutterIdOfTencent);

		app.exitApp();
		assertEquals("", app.uid);
		assertEquals("", app.email);
		assertTrue(app.set_userinfor_by_login_result(reply("{\"result\":\"success\",\"arr\":[" + USER.replace("\"7\"", "\"8\"") + "]}")));
		assertEquals("8", app.uid);

		// A failed result and an empty array are both refused and leave the previous user, uid 8,
		// in place.
		assertFalse(app.set_userinfor_by_login_result(reply("{\"result\":\"failed\"}")));
		assertFalse(app.set_userinfor_by_login_result(reply("{\"result\":\"success\",\"arr\":[]}")));
		assertEquals("8", app.uid);
		// The third-party login URL embeds type and id as login=qq42 and points at the local test
		// server's host.
		assertTrue(app.set_userinfor_from_outsys("qq", "42", "n", "").contains("login.php?act=xcome&xtype=qq&login=qq42&"));
		assertTrue(app.set_userinfor_from_outsys("qq", "42", "n", "").startsWith("http://127.0.0.1:9999/"));
	}

	@Test
	public void databaseServicesStoreAndReadBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, Object> site = new HashMap<String, Object>();
		site.put("id", "13");
		site.put("name", "南宁站");
		new DBServiceSite(activity).saveSiteItem(site);
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", "5");
		item.put("title", "活动");
		new DBServiceTag(activity).saveHuoDongItem(item);
		new DBServiceShanGou(activity).saveShanGouItem(item);
		// Init reloads the static lists from the database; the id saved as the text 13 comes back
		// as an Integer.
		KeeperSundrySetting.Init(activity);
		assertEquals(1, KeeperSundrySetting.allSiteList.size());
		assertEquals(13, KeeperSundrySetting.allSiteList.get(0).get("id"));
		assertEquals("南宁站", KeeperSundrySetting.allSiteList.get(0).get("name"));
		assertEquals("活动", KeeperSundrySetting.mhuodonglist.get(0).get("title"));
		// Init adds an icon key that the saved item did not have.
		assertTrue(KeeperSundrySetting.mhuodonglist.get(0).containsKey("icon"));
		assertEquals("活动", KeeperSundrySetting.mshangoulist.get(0).get("title"));
		new DBServiceTag(activity).deleteHuoDongItem();
		KeeperSundrySetting.Init(activity);
		assertEquals(0, KeeperSundrySetting.mhuodonglist.size());

		DBServicePushmessage push = new DBServicePushmessage(activity);
		assertEquals(0, push.getCount());
		push.save(new PushMessage("一", "2024-01-01 10:00:00", ""));
		push.save(new PushMessage("二", "2024-01-01 11:00:00", ""));
		// Of two saved messages deleteMinId drops one, leaving a count of 1.
		push.deleteMinId();
		assertEquals(1, push.getCount());
	}

	@Test
	public void fileUtilCacheFiles() throws Exception {
		// Runs everything twice, so both branches of FileUtil.getDir, external storage and the
		// data directory, are exercised.
		for (String state : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			// nanoTime makes the names unique, so files left by the other pass or an earlier run
			// cannot satisfy the first checks.
			String name = "huodong" + System.nanoTime() + ".txt", image = "a_b" + System.nanoTime() + ".png";
			assertEquals("", FileUtil.readContent(name));
			assertNull(FileUtil.getFileLastTime(name));
			FileUtil.saveContentToFile(name, "true");
			assertEquals("true", FileUtil.readContent(name));
			assertNotNull(FileUtil.getFileLastTime(name));
			// Writing "" empties the file, and readContent then returns "" just as for a missing
			// file.
			FileUtil.saveContentToFile(name, "");
			assertEquals("", FileUtil.readContent(name));
			FileUtil.saveToFile("x ==>y");

			assertNull(FileUtil.getImageLogo(image));
			FileUtil.saveImageLogo(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), image);
			assertNotNull(FileUtil.getImageLogo(image));
			FileUtil.delete();
			assertNull(FileUtil.getImageLogo(image));
		}
	}

	@Test
	public void formChecks() {
		assertTrue(Util.isMobileNO("13812345678"));
		assertFalse(Util.isMobileNO("1381234567"));
		assertFalse(Util.isMobileNO("23812345678"));
		assertTrue(Util.isMobileNOabc("12345678"));
		assertFalse(Util.isMobileNOabc("0123456"));
		assertTrue(Util.isEmail("li@example.com"));
		assertFalse(Util.isEmail("li@example"));
		assertTrue(Util.isIdcard("11010519491231002X"));
		// Weighted sum 167 mod 11 is 2, whose check character is X; the same digits ending in 1
		// therefore fail.
		assertTrue(Util.verify("11010519491231002X"));
		assertFalse(Util.verify("110105194912310021"));
		assertFalse(Util.isIdcard("1101051949123100"));
	}
}
