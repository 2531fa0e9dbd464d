/*
 * Robolectric tests for the settings tab and the small pages it leads to: push toggle, feedback,
 * about and other information pages, the web page, the promotion SMS, the update check and push
 * messages. Each test opens pages through open, clicks views and reads what they started from the
 * application's shadow, since pages may start screens through the application context.
 * Server-backed steps (feedback, login, version check, push fetch) go to the server brought up in
 * setUp and are awaited with waitFor. Static state the pages keep, such as the skipped version and
 * the server IP, is reset or restored so tests stay independent.
 */
package busy.ranshine.yijuantong.frame;

import static busy.ranshine.yijuantong.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.frame.user.ui_user_push_message;
import busy.ranshine.yijuantong.service.DBOpenHelper;
import busy.ranshine.yijuantong.service.MessageService;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;
import busy.ranshine.yijuantong.tool.FileUtil;
import busy.ranshine.yijuantong.tool.SvcCmdUtil;

import com.mobile.tencent.weibo.wrapper.oauthv2_tencent_activity;
import com.weibo.WeiBoActivity;

import java.util.ArrayList;
import java.util.List;

import net.jallarex.yijuantong.R;
import net.jallarex.yijuantong.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import yijuantong.server.AppServer;

/** Settings, feedback, the information pages, the update check and push messages, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The Robolectric application, cast because tests call its login and exit methods and read its
	 * user fields.
	 */
	private KeeperSundrySetting app;

	@Before
	public void setUp() {
		TestSupport.server();
		// Storage is reported mounted so code that checks external storage before writing goes
		// ahead, e.g. the picture cache cleared below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		// A static that survives between tests; emptying it keeps a version skipped elsewhere from
		// hiding the update offer.
		SvcCmdUtil.s_str_skipped_version = "";
	}

	/** Starts a page as its caller does: a plain intent naming the class. */
	private <T extends Activity> T open(Class<T> page, Intent intent) {
		// setClass changes the passed intent in place, so the intent a caller hands over is
		// retargeted at the page.
		return Robolectric.buildActivity(page, intent.setClass(app, page)).setup().get();
	}

	/** Clicks the view and returns the class name of the screen it starts. */
	private String clickOpens(Activity a, int id) {
		a.findViewById(id).performClick();
		// Reads from the application's shadow, which records starts from any context, not only
		// from this activity.
		Intent next = shadowOf(app).getNextStartedActivity();
		// Implicit intents such as the store link carry no component, so their data string is
		// returned instead of a class name.
		return next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsTogglePushOpenTheirPagesAndClearTheCache() throws Exception {
		main_other_page page = open(main_other_page.class, new Intent());
		View on = page.findViewById(R.id.update_message), off = page.findViewById(R.id.no_update_message);
		// Push starts off: the on view is hidden and the off view shows; each click swaps them and
		// stores pushState as the string "true" or "false".
		assertEquals(View.GONE, on.getVisibility());
		off.performClick();
		assertEquals(View.VISIBLE, on.getVisibility());
		assertEquals("true", new ServicePreferences(app).getPreferences().get("pushState"));
		on.performClick();
		assertEquals(View.VISIBLE, off.getVisibility());
		assertEquals("false", new ServicePreferences(app).getPreferences().get("pushState"));

		assertEquals(sundry_fankui.class.getName(), clickOpens(page, R.id.rlyFanKui));
		assertEquals(sundry_soft_update.class.getName(), clickOpens(page, R.id.rlyUpdate));
		assertEquals(sundry_about.class.getName(), clickOpens(page, R.id.rlyAbout));
		assertEquals(sundry_shengming.class.getName(), clickOpens(page, R.id.rlyShengMing));
		assertEquals("market://details?id=net.jallarex.yijuantong", clickOpens(page, R.id.rlyHaoPing));
		assertEquals(WXEntryActivity.class.getName(), clickOpens(page, R.id.rlyShare));
		assertEquals(WeiBoActivity.class.getName(), clickOpens(page, R.id.rlyXinLang));
		assertEquals(oauthv2_tencent_activity.class.getName(), clickOpens(page, R.id.rlyQQ));
		assertEquals(sundry_login_page.class.getName(), clickOpens(page, R.id.loginBtn));

		// signing in from the account row shows the user on return
		assertEquals(sundry_login_page.class.getName(), clickOpens(page, R.id.rlyUserSubmit));
		CNetTaskItem task = new CNetTaskItem();
		// Signs in as a login page would, by passing the server's own login reply to
		// set_userinfor_by_login_result.
		task.m_json_the = new JSONObject(new CHelperJson().getRequest(CHelperMisc.getHostCgi("user.login") + "login=zhangsan&pwd=123456"));
		assertTrue(app.set_userinfor_by_login_result(task));
		// Delivers RESULT_OK for the login page by hand, which makes the settings page refresh the
		// user line.
		shadowOf(page).receiveResult(new Intent(app, sundry_login_page.class), Activity.RESULT_OK, null);
		assertEquals("当前用户: 张三", text(page, R.id.userNick));

		// clearing the picture cache
		FileUtil.saveImageLogo(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "cached.png");
		page.findViewById(R.id.rlyclearCache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The clearpic option is chosen first; dialog_ok then clears the cache and shows the
		// confirmation toast.
		dialog.findViewById(R.id.clearpic).performClick();
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals("图片缓存已清空", ShadowToast.getTextOfLatestToast());
		assertNull(FileUtil.getImageLogo("cached.png"));
	}

	@Test
	public void feedbackIsStoredOnTheServerAndAnEmptyMessageRefused() throws Exception {
		sundry_fankui page = open(sundry_fankui.class, new Intent());
		((EditText) page.findViewById(R.id.fanKuiNumber)).setText("13800138000");
		page.findViewById(R.id.fanKuiSubmit).performClick();
		// A contact number alone is refused locally before anything is sent.
		assertEquals("请填写反馈内容!", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.fanKuiMessage)).setText("希望多些南宁的团购 & 满100+送券");
		page.findViewById(R.id.fanKuiSubmit).performClick();
		waitFor(() -> page.isFinishing());
		assertEquals("提交反馈信息成功！", ShadowToast.getTextOfLatestToast());
		JSONObject stored = AppServer.data().getJSONArray("feedback").getJSONObject(0);
		assertEquals("希望多些南宁的团购 & 满100+送券", stored.getString("suggestion"));
		assertEquals("13800138000", stored.getString("contact"));
		// No user is signed in here, so uid is sent as "0".
		assertEquals("0", stored.getString("uid"));
	}

	@Test
	public void feedbackThatCannotReachTheServerSaysItFailed() throws Exception {
		String ip = CHelperMisc.s_server_ip;
		// A reserved name that never resolves, so the submit fails; the finally block restores the
		// static IP so later tests reach the server.
		CHelperMisc.s_server_ip = "offline.invalid";
		try {
			sundry_fankui page = open(sundry_fankui.class, new Intent());
			((EditText) page.findViewById(R.id.fanKuiMessage)).setText("希望多些南宁的团购");
			((EditText) page.findViewById(R.id.fanKuiNumber)).setText("13800138000");
			page.findViewById(R.id.fanKuiSubmit).performClick();
			waitFor(() -> "反馈信息提交失败！".equals(ShadowToast.getTextOfLatestToast()));
			// After the failure the progress dialog is gone and the page stays open for a retry.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(page.isFinishing());
		} finally {
			CHelperMisc.s_server_ip = ip;
		}
	}

	@Test
	public void informationPagesShowTheirTextAndClose() {
		Activity about = open(sundry_about.class, new Intent());
		assertEquals("易券通 v1.0", text(about, R.id.txtAppName));
		// The about page is reused in the loop after its text check; each of the three pages
		// finishes on ibReback.
		for (Activity page : new Activity[] { about, open(sundry_shengming.class, new Intent()), open(sundry_haoping.class, new Intent()) }) {
			page.findViewById(R.id.ibReback).performClick();
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void mustReadPageLoadsItsWebPage() {
		sundry_bidu_page page = open(sundry_bidu_page.class, new Intent());
		assertEquals("http://mobile.example/mobileapi/webpages/read_kehuduan_jyh/index_jyh.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void promotionPictureSendsTheSms() {
		sundry_active_hot_detail page = open(sundry_active_hot_detail.class, new Intent());
		// The logo click starts an SMS intent with a preset body and also finishes the page.
		page.findViewById(R.id.ivLogo).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:106500000000", sms.getDataString());
		assertEquals("ktwg8", sms.getStringExtra("sms_body"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void updateOfferedForANewerVersionOnly() throws Exception {
		sundry_soft_update page = open(sundry_soft_update.class, new Intent());
		assertEquals("当前版本: v1.0", text(page, R.id.txtVersionName));
		// The version check runs in the background; an equal version shows the up-to-date text and
		// no offer dialog.
		waitFor(() -> text(page, R.id.txtVersionContent).equals("已是最新版本"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Raising the server's lastversion makes the next check, started by btnUpdate, offer 1.1.
		AppServer.data().put("lastversion", "1.1");
		page.findViewById(R.id.btnUpdate).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("最新版本: 1.1", text(page, R.id.txtVersionContent));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<Intent> started = new ArrayList<Intent>();
		// getNextStartedActivity consumes what it returns, so the poll keeps the first intent it
		// sees; the download finishes before the package-archive view is started.
		waitFor(() -> { Intent i = shadowOf(app).getNextStartedActivity(); if (i != null) started.add(i); return !started.isEmpty(); });
		assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
		assertEquals("application/vnd.android.package-archive", started.get(0).getType());
	}

	@Test
	public void pushedMessageReachesTheDialogAndTheStoredList() throws Exception {
		// Push must be on when the main frame starts, or it does not start MessageService.
		new ServicePreferences(app).save("pushState", "true");
		Robolectric.buildActivity(main_new_tab_frame.class, new Intent()).setup();
		Intent service = null;
		// Drains every recorded service start and keeps the MessageService one, since the frame
		// may start other services too.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(MessageService.class.getName())) service = i;
		// Robolectric does not run started services, so the service is built from that intent and
		// its start command run by hand.
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		String message = AppServer.data().getJSONObject("pushmessage").getString("message");
		List<Intent> started = new ArrayList<Intent>();
		waitFor(() -> { Intent i = shadowOf(app).getNextStartedActivity(); if (i != null) started.add(i); return !started.isEmpty(); });
		assertEquals(MyDialog.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(message, text(Robolectric.buildActivity(MyDialog.class, started.get(0)).setup().get(), R.id.jallarexMessage));

		// the notification opens the message page; the message is stored, the last ten kept
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's pending intent is unwrapped to the intent it would send, which opens
		// the message page.
		Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(message, text(open(ui_user_push_message.class, opens), R.id.txtContent));
		// One message is already stored, so ten more make eleven; keeping ten must drop the
		// oldest, leaving the first of these ten in the lowest id.
		for (int n = 1; n <= 10; n++)
			app.sendBroadcast(new Intent("com.pushbroad.send").putExtra("pushMessage", "消息" + n).putExtra("endtime", ""));
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = new DBOpenHelper(app).getReadableDatabase().rawQuery("select message from pushmessage order by id", null);
		assertEquals(10, c.getCount());
		c.moveToFirst();
		assertEquals("消息1", c.getString(0));
		c.close();

		// a tap on a pushed link opens it in the web page
		main_new_official_page home = (main_new_official_page) Robolectric.buildActivity(main_new_tab_frame.class, new Intent()).setup().get().getCurrentActivity();
		app.sendBroadcast(new Intent("com.pushbroad.send").putExtra("pushMessage", "http://mobile.shopsvc.example/act/700.html"));
		shadowOf(Looper.getMainLooper()).idle();
		// Message 0 makes the home page open the last pushed link in webview_load_page.
		home.uriHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(webview_load_page.class.getName(), web.getComponent().getClassName());
		assertEquals("http://mobile.shopsvc.example/act/700.html", web.getStringExtra("content"));

		// with push off the service stops at once, fetching nothing
		new ServicePreferences(app).save("pushState", "false");
		// With push off, start command 2 makes the service stop itself before fetching anything.
		assertTrue(shadowOf(Robolectric.buildService(MessageService.class, service).create().startCommand(0, 2).get()).isStoppedBySelf());
	}
}
