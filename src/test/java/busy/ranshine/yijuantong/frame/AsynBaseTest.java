/*
 * Robolectric tests drive a list page and a single-load page through CNetTaskDaemonSvc against the
 * AppServer test server that TestSupport.server() provides. CouponPage builds its own layout in
 * code and turns each page request into a 60003 task on the uri from its intent. Its dispatch
 * method parses the JSON reply into source_m_sheet rows, or reports failure by sending message 274
 * or 275 to dispatcher_handler. Each test opens a page, calls TryToLauchLoadData(), then polls
 * with TestSupport.waitFor, because replies come back through the daemon rather than on the test's
 * own call. setUp also clears the daemon's session id, so every test starts without a session.
 */
package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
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
import org.robolectric.shadows.ShadowLog;
import yijuantong.server.AppServer;

/** The list base: a page's request through CNetTaskDaemonSvc to the server and back, and its failure paths. */
@RunWith(RobolectricTestRunner.class)
public class AsynBaseTest {

	/** A coupon list page written as the app's list pages are (lsvw_youhuiquan_page); the request uri comes as m_sKeyword. */
	public static class CouponPage extends asynlist_general_activity {
		/**
		 * Counts every dispatch call, success or failure, because the finally block runs on each
		 * exit; volatile so the polling test thread sees the write.
		 */
		volatile int replies = 0;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout is built in code with the ids the tests look up: txtDisConnect inside
			// llyDisConnect for the failure text, and lgvList for the list.
			LinearLayout root = new LinearLayout(this);
			llyDisConnect = new LinearLayout(this);
			// Hidden until a failure shows it; the failure tests wait for it to turn VISIBLE.
			llyDisConnect.setVisibility(View.GONE);
			TextView txt = new TextView(this);
			txt.setId(R.id.txtDisConnect);
			llyDisConnect.addView(txt);
			ListPageView list = new ListPageView(this);
			list.setId(R.id.lgvList);
			root.addView(llyDisConnect);
			root.addView(list);
			setContentView(root);
			// Both extras must be present: valueOf throws on a null or unknown type name.
			activityType = ActivityType.valueOf(getIntent().getStringExtra("type"));
			m_sKeyword = getIntent().getStringExtra("uri");
			m_nIdLayoutRow = R.layout.bendishenghuo_list_item;
			changeViewMark = 1;
			init_scrolling_listview();
			net_shift_page_id();
		}

		@Override
		public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyeword) {
			// Only the first page creates the row store and adapter; later pages append to the
			// same source_m_sheet.
			if (source_m_sheet == null) {
				reset_sheet_cache();
				m_sheet_adapter = new asynlist_adapter(this);
				listView.setAdapter(m_sheet_adapter);
			}
			// The page bounds are appended to the uri as query parameters, so the uri must already
			// accept more parameters; a start of 0 and a want of 5 would send uri +
			// "&pagefrom=0&pagesize=5".
			net_add_task(-1, 60003, sKeyeword + "&pagefrom=" + nRecordStart + "&pagesize=" + nRecordWant, null, false);
			return true;
		}

		@Override
		public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
			try {
				JSONObject json = task.m_json_the;
				Message msg = Message.obtain();
				// A null reply or a result other than success becomes message 274. A reply lacking
				// result throws here and is caught below, so it sends no message at all.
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
						// Each row is copied under the keys the row layout reads; url and
						// image_list are renamed to click_url and pic_url, and bmFromNet starts as
						// no until the icon is fetched.
						for (String key : new String[] { "id", "title", "price" })
							map.put(key, row.getString(key));
						map.put("click_url", row.getString("url"));
						map.put("pic_url", row.getString("image_list"));
						map.put("imageName", "");
						map.put("bmFromNet", "no");
						source_m_sheet.add(map);
					}
					// This is the running total across all pages, while loadDataSize holds only
					// this page's count.
					m_nRecordLoaded = source_m_sheet.size();
					// Success sends no message; the test then waits for the rows to appear in
					// display_m_sheet.
					return true;
				}
				// Only the two failure branches reach this line; the page then shows the text in
				// txtDisConnect and hides the list, as failedOrEmptyReplyReachesPageAsFailure
				// asserts.
				dispatcher_handler.sendMessage(msg);
				return false;
			} catch (Exception e) {
				// A JSON error partway through returns false with no message, and any rows added
				// before it stay in source_m_sheet.
				return false;
			} finally {
				replies++;
			}
		}
	}

	/** A single-load page (asynload base) that keeps the reply it is handed. */
	public static class TextPage extends asynload_general_activity {
		volatile CNetTaskItem reply = null;

		@Override
		protected boolean asynload_event_update_json(CNetTaskItem task) {
			// Keeps the reply so the test can read its text and exception fields; volatile because
			// the test polls it.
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
		// Opens the coupon column page on the server's real list cgi.
		CouponPage page = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, CHelperMisc.getHostCgi("youhuiquanlist"));
		page.TryToLauchLoadData();
		TestSupport.waitFor(() -> page.replies == 1);
		TestSupport.waitFor(() -> page.display_m_sheet.size() == 5);
		JSONArray coupons = AppServer.data().getJSONArray("coupons");
		assertEquals(coupons.getJSONObject(0).getString("title"), page.display_m_sheet.get(0).get("title"));
		// The adapter counts one more than the rows, so getCount() - 1 is compared with the five
		// rows.
		assertEquals(5, page.listView.getAdapter().getCount() - 1);
		// the daemon asked the server for a session first and keeps it
		JSONArray sessions = AppServer.data().getJSONArray("sessions");
		assertEquals(1, sessions.length());
		// The daemon's id ends with the single session the server handed out, so the session was
		// asked for once and reused for the page request.
		assertTrue(CNetTaskDaemonSvc.sessionid_get().endsWith(sessions.getString(0)));
		// shown once: a later resume does not reload
		assertEquals(false, page.refreshState);
		// the row's icon comes from the server into the row
		TestSupport.waitFor(() -> "yes".equals(page.display_m_sheet.get(0).get("bmNetToUi")));
	}

	@Test
	public void failedOrEmptyReplyReachesPageAsFailure() {
		// Three failures: a uri whose reply the page cannot use, a closed port on loopback, and a
		// category the server has no rows for.
		String[] uris = { "http://www.shopsvc.example:9999/tool/gadget/sessionid.php?query=none", "http://127.0.0.1:1/x.php?",
				CHelperMisc.getHostCgi("youhuiquanlist") + "category=nosuchclass" };
		// The first two end in message 274 and the last in message 275, so each text matches its
		// uri by index.
		String[] texts = { "没有有效数据", "没有有效数据", "返回列表为空" };
		for (int i = 0; i < uris.length; i++) {
			CouponPage page = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, uris[i]);
			page.TryToLauchLoadData();
			TestSupport.waitFor(() -> page.llyDisConnect.getVisibility() == View.VISIBLE);
			assertEquals(texts[i], ((TextView) page.findViewById(R.id.txtDisConnect)).getText().toString());
			assertEquals(View.GONE, page.listView.getVisibility());
			// After a failure refreshState stays true, unlike the success case, so the page can
			// load again later.
			assertEquals(true, page.refreshState);
		}
	}

	@Test
	public void rawTextRequestThatFailsReachesPageAsFailure() {
		TextPage page = Robolectric.buildActivity(TextPage.class).setup().get();
		// A raw http task to a closed port; the reply comes back with no text and a failure
		// message instead.
		page.add_task_to_asynload(-1, CNetTaskDaemonSvc.RDST_ASYNLOAD__RAW_HTTP, "http://127.0.0.1:1/x.php?", "", false);
		TestSupport.waitFor(() -> page.reply != null);
		assertEquals(null, page.reply.m_text_the);
		assertEquals("无法从服务器获取数据，请稍候再试", page.reply.m_str_exception);
	}

	@Test
	public void quitStopsTheWorkerAndTheNextPageStartsItAgain() {
		CouponPage page = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, CHelperMisc.getHostCgi("youhuiquanlist"));
		page.TryToLauchLoadData();
		TestSupport.waitFor(() -> page.replies == 1);
		CNetTaskDaemonSvc.quit();
		// Waits for the worker's exit log, so the second page must start a new worker before its
		// reply can arrive.
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("daemon_svc").stream().anyMatch(l -> l.msg.equals("EXIT onPostExecute")));
		CouponPage again = open(ActivityType.UI_YOUHUIQUAN_LANMU_PAGE, CHelperMisc.getHostCgi("youhuiquanlist"));
		again.TryToLauchLoadData();
		TestSupport.waitFor(() -> again.replies == 1);
	}
}
