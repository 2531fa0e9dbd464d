/*
 * Robolectric tests drive the app's launch path and main screens against the stub server that
 * TestSupport.server() sets up before each test. launch() runs the splash until it starts the tab
 * frame and hands back that start intent, which frame() then builds into the tab activity. The
 * tests switch tabs through the frame's radio buttons and read results from views, from the
 * application's started activities, services and broadcasts, and from static fields on
 * KeeperSundrySetting, CNetTaskDaemonSvc and OfficialPageTagitemAdapter. These statics and the
 * stub server's data persist between calls, so each test sets the values it checks before it acts.
 * Much of the work is asynchronous, so results are awaited with TestSupport.waitFor instead of
 * being asserted at once.
 */
package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.frame.adapter.OfficialPageTagitemAdapter;
import busy.ranshine.yijuantong.frame.user.ui_user_tixian_page;
import busy.ranshine.yijuantong.service.GetDaiJinQuanService;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import com.weibo.AuthoSharePreference;
import java.time.Duration;
import net.jallarex.yijuantong.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import yijuantong.server.AppServer;

/** The start: splash, the tab frame and its four tabs, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The running application, which holds the signed-in uid and nick that the tests read back.
	 */
	private KeeperSundrySetting app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		// A marker value that no sign-in produces, so the later "F" or "G" asserts can only pass
		// if a login replay actually rewrote it.
		CNetTaskDaemonSvc.fanli_mark = "Z";
	}

	/** The launcher starts the splash; returns the activity it opens after its delay. */
	private Intent launch() {
		// setup() takes the splash through create, start and resume, so the delayed start it
		// schedules is already queued on the main looper.
		Robolectric.buildActivity(sundry_welcome_to_juyouhui.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Each poll advances the paused main looper by 100 ms of virtual time, so the splash's
		// delay elapses without real waiting; peek leaves the started intent in the queue.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		// getNext removes the intent from the queue, so later getNextStartedActivity calls in a
		// test see only what happened after the launch.
		Intent next = shadowOf(app).getNextStartedActivity();
		// A splash that opened anything other than the tab frame fails here, before any caller
		// uses the intent.
		assertEquals(main_new_tab_frame.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Builds and resumes a fresh tab frame from the given intent; each call creates a new
	 * instance, so its extras decide which tab and routing apply.
	 */
	private main_new_tab_frame frame(Intent intent) {
		return Robolectric.buildActivity(main_new_tab_frame.class, intent).setup().get();
	}

	/** The last start of GetDaiJinQuanService since the previous call, or null. */
	private Intent daiJinQuanStarted() {
		// Drains every service start queued since the last drain and keeps only the last
		// GetDaiJinQuanService start, so a second call with no new start returns null.
		Intent found = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(GetDaiJinQuanService.class.getName())) found = i;
		return found;
	}

	/**
	 * Returns the stub server's live list, so changes made through it alter the replies that later
	 * requests receive.
	 */
	private static JSONArray data(String list) throws Exception {
		return AppServer.data().getJSONArray(list);
	}

	@Test
	public void launchSignedOutOpensTheFrameOnHome() {
		// With no saved credentials the replay finds nothing to send, and the uid stays empty.
		main_new_tab_frame frame = frame(launch());
		assertEquals("", app.uid);
		assertTrue(frame.getCurrentActivity() instanceof main_new_official_page);
		assertTrue(((RadioButton) frame.findViewById(R.id.rbFirst)).isChecked());
	}

	@Test
	public void launchReplaysTheSavedLogin() throws Exception {
		// The server's password and the saved one both contain "&pwd=1", so a successful replay
		// shows the password reaches the server intact rather than being read as an extra query
		// parameter.
		data("users").getJSONObject(1).put("pwd", "abc&pwd=1");
		ServicePreferences prefs = new ServicePreferences(app);
		prefs.save("disanfang", "true");
		prefs.save("newusername", "lisi");
		prefs.save("newpassword", "abc&pwd=1");
		launch();
		assertEquals("10002", app.uid);
		assertEquals("李四", app.nick);
		assertEquals("F", CNetTaskDaemonSvc.fanli_mark);

		// a saved password the server refuses leaves the user signed out; the frame opens all the same
		app.exitApp();
		prefs.save("newpassword", "wrong");
		launch();
		assertEquals("", app.uid);

		// a third-party account replays user.xcome with the id its sign-in kept
		prefs.save("disanfang", "false");
		prefs.save("zhanghaotype", "sina");
		// A third-party replay reads its id from the weibo auth preferences, so 7001 is written
		// there for the server to map to user 10003.
		app.getSharedPreferences(AuthoSharePreference.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(AuthoSharePreference.KEY_UID, "7001").commit();
		launch();
		assertEquals("10003", app.uid);
		assertEquals("G", CNetTaskDaemonSvc.fanli_mark);
	}

	@Test
	public void splashKeepsTheQqLoginKeysApartFromTheQqShareKeys() throws Exception {
		JSONArray appids = data("appids");
		// Copies entry 3 onto the end and puts a qq_weibo share_to entry in its place, so the
		// reply carries both login and share configs and the splash must route each kind to its
		// own fields.
		appids.put(appids.get(3)).put(3, new JSONObject().put("type", "share_to").put("source", "qq_weibo").put("cfg",
				new JSONObject().put("appid", "app_qq_share").put("secret", "secret_qq_share").put("callback", "http://mobile.shopsvc.example/share")));
		// Cleared so the wait below passes only after this launch has applied the appids reply;
		// the qq asserts then read the fields that reply set.
		KeeperSundrySetting.weiXinShareAppId = "";
		launch();
		TestSupport.waitFor(() -> "wx_app".equals(KeeperSundrySetting.weiXinShareAppId));
		assertEquals("app_qq_login", KeeperSundrySetting.qqLoginAppId);
		assertEquals("secret_qq_login", KeeperSundrySetting.qqLoginSecret);
		assertEquals("http://mobile.shopsvc.example/callback", KeeperSundrySetting.qqLoginCallback);
		assertEquals("app_qq_share", KeeperSundrySetting.qqShareAppId);
		assertEquals("secret_qq_share", KeeperSundrySetting.qqShareSecret);
		assertEquals("http://mobile.shopsvc.example/share", KeeperSundrySetting.qqShareCallback);
	}

	@Test
	public void eachTabShowsTheServersData() throws Exception {
		KeeperSundrySetting.addressName = "南宁";
		// A server version above the installed 1.0 makes the home page raise the update dialog
		// checked below.
		AppServer.data().put("lastversion", "1.1");
		main_new_tab_frame frame = frame(new Intent());

		// home: the local-life and brand grids from the classlist replies, the city label
		main_new_official_page home = (main_new_official_page) frame.getCurrentActivity();
		// The grids start empty and are resized as their classlist replies arrive, so both the
		// counts and the heights are awaited rather than read at once.
		GridView bendi = (GridView) home.findViewById(R.id.mGridView), brands = (GridView) home.findViewById(R.id.serviceGV);
		// the grids grow to hold the rows that arrived
		TestSupport.waitFor(() -> bendi.getAdapter().getCount() == 6 && brands.getAdapter().getCount() == 4
				&& bendi.getLayoutParams().height > 10 && brands.getLayoutParams().height > 0);
		// Building cell 0 directly through the adapter gives a view whose click handler runs the
		// same path as a tap on the first grid item.
		View cell = bendi.getAdapter().getView(0, null, bendi);
		assertEquals(data("classlist_local").getJSONObject(0).getString("title"), ((TextView) cell.findViewById(R.id.mText)).getText().toString());
		assertEquals("南宁", ((TextView) home.findViewById(R.id.city)).getText().toString());
		// The update check answers asynchronously, so the dialog is awaited before its message is
		// read.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当前版本 v1.0,发现新版本 1.1,是否下载更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The click starts the second-level group-buy page with the tapped row's title as its
		// category extra.
		cell.performClick();
		Intent two = shadowOf(app).getNextStartedActivity();
		assertEquals(main_tuangou_two_page.class.getName(), two.getComponent().getClassName());
		assertEquals(data("classlist_local").getJSONObject(0).getString("title"), two.getStringExtra("category"));

		// tab 2: the channel list; a row opens its screen
		((RadioButton) frame.findViewById(R.id.rbFenlei)).setChecked(true);
		ListView channels = (ListView) frame.getCurrentActivity().findViewById(R.id.lvChannel);
		// The channel list is already full when the tab opens, so it is read at once: twelve rows,
		// with 邮票 at position 5.
		assertEquals(12, channels.getAdapter().getCount());
		assertEquals("邮票", channels.getAdapter().getItem(5));
		shadowOf(channels).performItemClick(5);
		Intent other = shadowOf(app).getNextStartedActivity();
		assertEquals(lsvw_youzheng_other_page.class.getName(), other.getComponent().getClassName());
		assertEquals("邮票", other.getStringExtra("name"));

		// tab 3: the group-buy deals of the current city
		((RadioButton) frame.findViewById(R.id.rbHuodong)).setChecked(true);
		main_tuangou_page tuangou = (main_tuangou_page) frame.getCurrentActivity();
		// display_m_sheet stays null until the deals reply is parsed, so the null check guards the
		// size check.
		TestSupport.waitFor(() -> tuangou.display_m_sheet != null && tuangou.display_m_sheet.size() == 5);
		assertEquals("老友粉双人套餐", tuangou.display_m_sheet.get(0).get("title"));

		// tab 4: the personal centre
		((RadioButton) frame.findViewById(R.id.rbCenter)).setChecked(true);
		assertTrue(frame.getCurrentActivity() instanceof main_myCenter_page);

		// back on home, the ad gallery shows the homepage_ads images fetched meanwhile
		((RadioButton) frame.findViewById(R.id.rbFirst)).setChecked(true);
		// The ad lists are static on the adapter and fill in the background while other tabs are
		// open, so home only needs to be shown again once the two images are in.
		TestSupport.waitFor(() -> OfficialPageTagitemAdapter.newAdsImageList.size() == 2);
		assertEquals(data("ads").getJSONObject(0).getString("click_url"), OfficialPageTagitemAdapter.newAdsUrlList.get(0));
		// the next ad lights its navigation dot
		main_new_official_page home2 = (main_new_official_page) frame.getCurrentActivity();
		((android.widget.Gallery) home2.findViewById(R.id.image_wall_gallery)).setSelection(3);
		// Running the queued selection callbacks lets the gallery's listener move the highlight
		// before the dot is read; with two ads, position 3 is expected to light dot 1.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LinearLayout dots = (LinearLayout) home2.findViewById(R.id.llyHuaCeNavigate);
		assertEquals(R.drawable.point_sel, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tuangouTabFiltersByCategoryAndCity() {
		KeeperSundrySetting.addressName = "南宁";
		KeeperSundrySetting.groupCityList.clear(); // a fresh install: no city or category lists yet
		KeeperSundrySetting.huodonglanmu.clear();
		main_new_tab_frame frame = frame(new Intent());
		((RadioButton) frame.findViewById(R.id.rbHuodong)).setChecked(true);
		main_tuangou_page tuangou = (main_tuangou_page) frame.getCurrentActivity();
		// the first visit's category and city replies fill the filter panels
		TestSupport.waitFor(() -> tuangou.display_m_sheet != null && tuangou.display_m_sheet.size() == 5
				&& !KeeperSundrySetting.groupCityList.isEmpty() && !KeeperSundrySetting.huodonglanmu.isEmpty());
		// Opening the sort panel fills sortTypelv; its row 1 is the lowest-price option.
		tuangou.findViewById(R.id.sortXiaoLiang).performClick();
		assertEquals("价格最低", TuangouPagesTest.rowText((ListView) tuangou.findViewById(R.id.sortTypelv), 1, R.id.text));

		tuangou.findViewById(R.id.sortPrice).performClick();
		// The row is found by title, because the category list order comes from the server reply;
		// if 电影 were absent, indexOf would return -1.
		shadowOf((ListView) tuangou.findViewById(R.id.gvType)).performItemClick(titles(KeeperSundrySetting.huodonglanmu).indexOf("电影"));
		// Choosing a category starts a new request, so the list shrinks to its one film deal only
		// after the reply arrives.
		TestSupport.waitFor(() -> tuangou.display_m_sheet.size() == 1);
		assertEquals("万达影城2D电影票", tuangou.display_m_sheet.get(0).get("title"));

		// a city without such deals: the list gives way to the empty notice
		tuangou.findViewById(R.id.sortZheKou).performClick();
		// Choosing a city rewrites the static addressName before the refetch, which is why the
		// assert right after needs no wait.
		shadowOf((ListView) tuangou.findViewById(R.id.cityTypelv)).performItemClick(titles(KeeperSundrySetting.groupCityList).indexOf("桂林"));
		assertEquals("桂林", KeeperSundrySetting.addressName);
		// 桂林 has no deals in the stub data, so the empty reply hides the list behind the
		// disconnect panel and its empty-list text.
		TestSupport.waitFor(() -> tuangou.findViewById(R.id.llyDisConnect).getVisibility() == View.VISIBLE);
		assertEquals("返回列表为空", ((TextView) tuangou.findViewById(R.id.txtDisConnect)).getText().toString());
	}

	/**
	 * Collects the title of each row in list order, so indexOf on the result gives the row
	 * position; a row without a title adds null.
	 */
	private static java.util.List<Object> titles(java.util.List<java.util.Map<String, Object>> rows) {
		java.util.List<Object> titles = new java.util.ArrayList<Object>();
		for (java.util.Map<String, Object> row : rows) titles.add(row.get("title"));
		return titles;
	}

	@Test
	public void centreSignedOutThenSignedIn() throws Exception {
		// The ismycenter extra makes the frame open directly on the personal-centre tab.
		Intent toCentre = new Intent().putExtra("ismycenter", "true");
		main_myCenter_page centre = (main_myCenter_page) frame(toCentre).getCurrentActivity();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.noLoginView).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.LoginView).getVisibility());
		// the coach-ticket pages that ask for a login themselves stay reachable
		assertTrue(centre.findViewById(R.id.rlyAllOrder).isShown() && centre.findViewById(R.id.rlyPassenger).isShown());
		centre.findViewById(R.id.loginBtn).performClick();
		assertEquals(newmycenter_login_page.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A signed-out centre starts no coupon-count service.
		assertEquals(null, daiJinQuanStarted());

		// signed in from a real login reply, as the login page leaves it
		CNetTaskItem task = new CNetTaskItem();
		// The login reply is fetched from the stub server and wrapped in a CNetTaskItem the way
		// the login page receives it, then applied through the same application method.
		task.m_json_the = new JSONObject(new CHelperJson().getRequest(CHelperMisc.getHostCgi("user.login") + "login=zhangsan&pwd=123456"));
		assertTrue(app.set_userinfor_by_login_result(task));
		CNetTaskDaemonSvc.fanli_mark = "G";
		centre = (main_myCenter_page) frame(toCentre).getCurrentActivity();
		assertEquals(View.GONE, centre.findViewById(R.id.noLoginView).getVisibility());
		assertEquals("张三", ((TextView) centre.findViewById(R.id.userNick)).getText().toString());
		assertEquals(View.GONE, centre.findViewById(R.id.vipIcon).getVisibility());
		assertEquals("46.80元", ((TextView) centre.findViewById(R.id.tvVolValue)).getText().toString());
		assertEquals("120", ((TextView) centre.findViewById(R.id.jifen)).getText().toString());

		// the paid / unpaid counts come from GetDaiJinQuanService's broadcast
		// (its request runs off the main thread, as Android requires: the start returns while the server still holds the reply)
		Intent service = daiJinQuanStarted();
		// The stub server's reply is held back while this lock is held, so a nopaid of 0 after
		// startCommand returns shows the request did not run on the calling thread.
		synchronized (AppServer.class) {
			Robolectric.buildService(GetDaiJinQuanService.class, service).create().startCommand(0, 1);
			assertEquals(0, KeeperSundrySetting.nopaid);
		}
		TextView noPaid = (TextView) centre.findViewById(R.id.txtNoPaid);
		// After the lock is released, the service's broadcast delivers the counts, and the centre
		// shows 2 unpaid once it has handled it.
		TestSupport.waitFor(() -> noPaid.getText().toString().equals("2"));
		assertEquals("0", ((TextView) centre.findViewById(R.id.txtPaid)).getText().toString());

		centre.findViewById(R.id.tiXianBtn).performClick();
		assertEquals(ui_user_tixian_page.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homePageEndsItsGalleryThreadWhenDestroyed() {
		ActivityController<main_new_official_page> home = Robolectric.buildActivity(main_new_official_page.class, new Intent()).setup();
		// The gallery's polling thread is private, so it is read by reflection; setup has already
		// started it.
		Thread poll = ReflectionHelpers.getField(home.get(), "timeThread");
		assertTrue(poll.isAlive());
		// Destroy only asks the thread to finish, and it may still be running when destroy
		// returns, so its end is polled for.
		home.pause().stop().destroy();
		TestSupport.waitFor(() -> !poll.isAlive());
	}

	@Test
	public void frameRoutesPushesAndTellsConnectivity() {
		// An http content extra is routed to the web page with the same URL, a text containing #
		// opens the update screen, and any other text is re-sent as a push broadcast.
		frame(new Intent().putExtra("content", "http://mobile.shopsvc.example/act/700.html"));
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(webview_load_page.class.getName(), web.getComponent().getClassName());
		assertEquals("http://mobile.shopsvc.example/act/700.html", web.getStringExtra("content"));

		frame(new Intent().putExtra("content", "有新版本#版本更新"));
		assertEquals(sundry_soft_update.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		frame(new Intent().putExtra("content", "今日优惠"));
		// The last broadcast sent is the one from the third frame, since the frame is built
		// synchronously just before.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.pushbroad.send", broadcast.getAction());
		assertEquals("今日优惠", broadcast.getStringExtra("pushMessage"));

		// the network going away and coming back
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast makes the frame's receiver toast the
		// disconnected message once the looper runs it.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前网络已断开,请检查网络...", ShadowToast.getTextOfLatestToast());
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The expected toast begins with the network's type name, and newInstance leaves that name
		// unset, so it is written as WIFI by reflection.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("WIFI网络已连接", ShadowToast.getTextOfLatestToast());
	}
}
