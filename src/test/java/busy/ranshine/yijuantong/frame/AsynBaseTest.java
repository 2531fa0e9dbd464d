package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.control.ListPageView;
import busy.ranshine.yijuantong.entity.ActivityType;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.tool.CHelperMisc;

import java.util.HashMap;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import yijuantong.server.AppServer;

/** The list base: a page's request through CNetTaskDaemonSvc to the server and back, its failure paths, the row click. */
@RunWith(RobolectricTestRunner.class)
public class AsynBaseTest {

	/** A coupon list page written as the app's list pages are (lsvw_youhuiquan_page); the request uri comes as m_sKeyword. */
	public static class CouponPage extends asynlist_general_activity {
		volatile int replies = 0;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			llyDisConnect = new LinearLayout(this);
			llyDisConnect.setVisibility(View.GONE);
			TextView txt = new TextView(this);
			txt.setId(R.id.txtDisConnect);
			llyDisConnect.addView(txt);
			ListPageView list = new ListPageView(this);
			list.setId(R.id.lgvList);
			root.addView(llyDisConnect);
			root.addView(list);
			setContentView(root);
			activityType = ActivityType.valueOf(getIntent().getStringExtra("type"));
			m_sKeyword = getIntent().getStringExtra("uri");
			m_nIdLayoutRow = R.layout.bendishenghuo_list_item;
			changeViewMark = 1;
			init_scrolling_listview();
			net_shift_page_id();
		}

		@Override
		public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {
			if (source_m_sheet == null) {
				reset_sheet_cache();
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			net_add_task(-1, 60003, sKeyeword + "&pagefrom=" + nRecordStart + "&pagesize=" + nRecordWant, null, false);
			return true;
		}

		@Override
		public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
			try {
				JSONObject json = task.m_json_the;
				Message msg = Message.obtain();
				if (json == null || !json.getString("result").equals("success")) {
					msg.what = 274;
					msg.obj = "没有有效数据";
				} else if (json.getJSONArray("arr").length() == 0) {
					msg.what = 275;
					msg.obj = "返回列表为空";
				} else {
					JSONArray arr = json.getJSONArray("arr");
					loadDataSize = arr.length();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject row = arr.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						for (String key : new String[] { "id", "title", "price" })
							map.put(key, row.getString(key));
						map.put("click_url", row.getString("url"));
						map.put("pic_url", row.getString("image_list"));
						map.put("imageName", "");
						map.put("bmFromNet", "no");
						source_m_sheet.add(map);
					}
					m_nRecordLoaded = source_m_sheet.size();
					return true;
				}
				dispatcher_handler.sendMessage(msg);
				return false;
			} catch (Exception e) {
				return false;
			} finally {
				replies++;
			}
		}
	}

	/** A load page as sundry_login_page is: one JSON request, its reply handled where views may be touched. */
	public static class LoginPage extends asynload_general_activity {
		volatile CNetTaskItem reply;
		volatile boolean onUiThread;

		@Override
		protected boolean asynload_event_update_json(CNetTaskItem task) {
			onUiThread = Looper.myLooper() == Looper.getMainLooper();
			reply = task;
			return true;
		}
	}

	@Before
	public void setUp() {
		TestSupport.server();
		CNetTaskDaemonSvc.sessionid_reset();
	}

	private CouponPage open(ActivityType type, String uri) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponPage.class);
		intent.putExtra("type", type.name()).putExtra("uri", uri);
		return Robolectric.buildActivity(CouponPage.class, intent).setup().get();
	}

	@Test
	public void pageRequestGoesThroughDaemonAndBack() throws Exception {
		CouponPage page = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, CHelperMisc.getHostCgi("youhuiquanlist"));
		page.TryToLauchLoadData();
		TestSupport.waitFor(() -> page.replies == 1);
		TestSupport.waitFor(() -> page.display_m_sheet.size() == 5);
		JSONArray coupons = AppServer.data().getJSONArray("coupons");
		assertEquals(coupons.getJSONObject(0).getString("title"), page.display_m_sheet.get(0).get("title"));
		assertEquals(5, page.listView.getAdapter().getCount() - 1);
		// the daemon asked the server for a session first and keeps it
		JSONArray sessions = AppServer.data().getJSONArray("sessions");
		assertEquals(1, sessions.length());
		assertTrue(CNetTaskDaemonSvc.sessionid_get().endsWith(sessions.getString(0)));
		// shown once: a later resume does not reload
		assertEquals(false, page.refreshState);
		// the row's icon comes from the server into the row
		TestSupport.waitFor(() -> "yes".equals(page.display_m_sheet.get(0).get("bmNetToUi")));
	}

	@Test
	public void loadPageGetsReplyOnUiThread() throws Exception {
		LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
		page.add_task_to_asynload(-1, 50002, CHelperMisc.getHostCgi("user.login") + "login=zhangsan&pwd=123456", "", false);
		TestSupport.waitFor(() -> page.reply != null);
		assertTrue(page.onUiThread);
		assertEquals("success", page.reply.m_json_the.getString("result"));
		page.reply = null;
		page.add_task_to_asynload(-1, 50002, CHelperMisc.getHostCgi("user.login") + "login=zhangsan&pwd=wrong", "", false);
		TestSupport.waitFor(() -> page.reply != null);
		assertEquals("failed", page.reply.m_json_the.getString("result"));
	}

	@Test
	public void failedOrEmptyReplyReachesPageAsFailure() {
		String[] uris = { "http://www.shopsvc.example:9999/tool/gadget/sessionid.php?query=none", "http://127.0.0.1:1/x.php?",
				CHelperMisc.getHostCgi("youhuiquanlist") + "category=nosuchclass" };
		String[] texts = { "没有有效数据", "没有有效数据", "返回列表为空" };
		for (int i = 0; i < uris.length; i++) {
			CouponPage page = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, uris[i]);
			page.TryToLauchLoadData();
			TestSupport.waitFor(() -> page.llyDisConnect.getVisibility() == View.VISIBLE);
			assertEquals(texts[i], ((TextView) page.findViewById(R.id.txtDisConnect)).getText().toString());
			assertEquals(View.GONE, page.listView.getVisibility());
			assertEquals(true, page.refreshState);
		}
	}

	@Test
	public void rowClickOpensDetailForActivityType() {
		CouponPage page = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, CHelperMisc.getHostCgi("youhuiquanlist"));
		page.TryToLauchLoadData();
		TestSupport.waitFor(() -> page.display_m_sheet.size() == 5);
		page.listView.performItemClick(null, 1, 1);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("busy.ranshine.yijuantong.frame.goods_detail_koudai", next.getComponent().getClassName());
		assertEquals(page.display_m_sheet.get(1).get("id"), next.getStringExtra("id"));
		assertEquals(page.display_m_sheet.get(1).get("title"), next.getStringExtra("txtName"));
		assertEquals(1, asynlist_general_activity.delindex);

		CouponPage deals = open(ActivityType.UI_MAIN_HUODONG, CHelperMisc.getHostCgi("youhuiquanlist"));
		deals.TryToLauchLoadData();
		TestSupport.waitFor(() -> deals.display_m_sheet.size() == 5);
		deals.listView.performItemClick(null, 0, 0);
		next = shadowOf(deals).getNextStartedActivity();
		assertEquals("busy.ranshine.yijuantong.frame.goods_detail_tuangou", next.getComponent().getClassName());
		assertEquals(deals.display_m_sheet.get(0).get("click_url"), next.getStringExtra("url"));
	}
}
