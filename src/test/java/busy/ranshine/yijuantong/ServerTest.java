package busy.ranshine.yijuantong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import busy.ranshine.yijuantong.frame.asynload_general_activity;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import yijuantong.server.AppServer;

/** The app's requests, through CNetTaskDaemonSvc (queue, session, JSON) and CHelperJson, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	/** A page as the asynload pages are: it queues a request and keeps the reply. */
	public static class Page extends asynload_general_activity {
		volatile CNetTaskItem reply;

		@Override
		protected boolean asynload_event_update_json(CNetTaskItem task) {
			reply = task;
			return true;
		}
	}

	private Page page;

	@Before
	public void setUp() {
		TestSupport.server();
		page = Robolectric.buildActivity(Page.class).setup().get();
	}

	private CNetTaskItem load(String uri) {
		page.reply = null;
		page.add_task_to_asynload(-1, 50002, uri, "", false);
		TestSupport.waitFor(() -> page.reply != null);
		return page.reply;
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		KeeperSundrySetting app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		CNetTaskDaemonSvc.sessionid_reset();
		JSONObject bad = load(CHelperMisc.getHostCgi("user.login") + "login=zhangsan&pwd=654321&device=&imei=&imsi=").m_json_the;
		assertEquals("failed", bad.getString("result"));
		assertEquals("login", bad.getString("response"));
		assertFalse(app.set_userinfor_by_login_result(page.reply));
		assertEquals("", app.uid);

		CNetTaskItem ok = load(CHelperMisc.getHostCgi("user.login") + "login=lisi&pwd=abc123&device=&imei=&imsi=");
		assertEquals("success", ok.m_json_the.getString("result"));
		assertTrue(app.set_userinfor_by_login_result(ok));
		assertEquals("10002", app.uid);
		assertEquals("李四", app.nick);
		assertEquals("1", ok.m_json_the.getJSONObject("arr").getJSONObject("0").getString("is_vip"));
		assertFalse(ok.m_json_the.toString().contains("abc123"));
		assertEquals(1, AppServer.data().getJSONArray("sessions").length());
		assertTrue(CNetTaskDaemonSvc.sessionid_get().endsWith(AppServer.data().getJSONArray("sessions").getString(0)));
	}

	@Test
	public void dealListIsFilteredAndPaged() throws Exception {
		String uri = CHelperMisc.getHostCgi("groupbuylist") + "&pagefrom=%d&pagesize=2&category=%s&city=%s";
		JSONArray first = load(String.format(uri, 0, "美食", "南宁")).m_json_the.getJSONObject("arr").getJSONArray("deals");
		assertEquals(2, first.length());
		assertEquals("老友粉双人套餐", first.getJSONObject(0).getString("title"));
		JSONArray last = load(String.format(uri, 4, "美食", "南宁")).m_json_the.getJSONObject("arr").getJSONArray("deals");
		assertEquals(1, last.length());
		assertEquals("螺蛳粉单人餐", last.getJSONObject(0).getString("title"));
		JSONObject other = load(String.format(uri, 0, "美食", "桂林")).m_json_the;
		assertEquals("桂林米粉套餐", other.getJSONObject("arr").getJSONArray("deals").getJSONObject(0).getString("title"));
		JSONObject none = load(String.format(uri, 0, "电影", "西安")).m_json_the;
		assertEquals("load_deallist", none.getString("response"));
		assertEquals("", none.getString("arr"));
	}

	@Test
	public void favouriteAddedThenListed() throws Exception {
		String list = CHelperMisc.getHostCgi("myyouhuiWangluo") + "uid=10001&pagesize=100";
		assertFalse(new CHelperJson().getRequest(list).contains("\"302\""));
		JSONObject added = load(CHelperMisc.getHostCgi("shoucangwangluo") + "uid=10001&coupon=302").m_json_the;
		assertEquals("addfav", added.getString("response"));
		assertEquals("success", added.getString("result"));
		JSONArray favs = new JSONObject(new CHelperJson().getRequest(list)).getJSONArray("arr");
		assertEquals(2, favs.length());
		assertEquals("302", favs.getJSONObject(1).getString("id"));
		assertTrue(AppServer.data().getJSONArray("fav_online").toString().contains("\"coupon\":\"302\""));

		assertEquals("success", load(CHelperMisc.getHostCgi("deleteouhuiquanaa") + "uid=10001&coupon=302").m_json_the.getString("result"));
		assertEquals("failed", load(CHelperMisc.getHostCgi("shoucangwangluo") + "uid=99999&coupon=302").m_json_the.getString("result"));
		assertEquals(1, new JSONObject(new CHelperJson().getRequest(list)).getJSONArray("arr").length());
	}
}
