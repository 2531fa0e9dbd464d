/*
 * Drives the account and personal-centre pages through Robolectric against the local server: each
 * test signs in with a real login request, opens pages, taps their views, waits for background
 * replies, and checks both what the page shows and what the server stored in AppServer.data(),
 * which the tests also edit to set up cases. The statics CNetTaskDaemonSvc.fanli_mark and
 * CHelperMisc.s_server_ip are shared, so setUp resets the first and tests that change the second
 * restore it in finally.
 */
package busy.ranshine.yijuantong.frame;

import static busy.ranshine.yijuantong.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.frame.user.ui_user_daijinquan_page;
import busy.ranshine.yijuantong.frame.user.ui_user_edit_zfbZhangHao;
import busy.ranshine.yijuantong.frame.user.ui_user_groupbuyhistory_page;
import busy.ranshine.yijuantong.frame.user.ui_user_tixian_page;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import yijuantong.server.AppServer;

/** The account pages and the personal centre's pages: account data, e-mail, mobile, Alipay account, points, red packets, group buys, withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private KeeperSundrySetting app;

	@Before
	public void setUp() {
		TestSupport.server();
		app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		// Reset for every test; the mark "F" makes the signed-in user count as a VIP, as the
		// account-page test shows.
		CNetTaskDaemonSvc.fanli_mark = "Z";
	}

	/** Signs in as the login pages do: the server's login reply handed to set_userinfor_by_login_result. */
	private void signIn(String login, String pwd) throws Exception {
		CNetTaskItem task = new CNetTaskItem();
		// The parameters are appended unencoded to the URL from getHostCgi, and the reply must be
		// a successful login.
		task.m_json_the = new JSONObject(new CHelperJson().getRequest(CHelperMisc.getHostCgi("user.login") + "login=" + login + "&pwd=" + pwd));
		assertTrue(app.set_userinfor_by_login_result(task));
	}

	/**
	 * Returns the live object from the server's data, so a put changes the next reply and a
	 * getString shows what a request stored.
	 */
	private static JSONObject user(int i) throws Exception {
		return AppServer.data().getJSONArray("users").getJSONObject(i);
	}

	/**
	 * Takes the page class from the intent's component, so an intent captured from
	 * getNextStartedActivity opens with the extras it carried; setup runs the page up to resumed.
	 */
	private static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private <T extends Activity> T open(Class<T> page) throws Exception {
		return open(new Intent(app, page));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * String.valueOf lets numbers compare as text; a missing key gives "null".
	 */
	private static String row(asynlist_general_activity page, int i, String key) {
		return String.valueOf(page.display_m_sheet.get(i).get(key));
	}

	/** The tap is answered at once: the progress dialog shows while the request runs off the UI thread. */
	private static void assertAwaitingTheServer() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
	}

	private static void assertFailedWith(String toast) {
		// Waits for the toast, then requires the progress dialog to be gone, so the failure path
		// also closes it.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void accountPageShowsTheUserAndFetchesTheBalance() throws Exception {
		main_alter_userinfo_page signedOut = open(main_alter_userinfo_page.class);
		// Signed out, the page sends the user to the login page instead.
		assertEquals(sundry_login_page.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());

		signIn("zhangsan", "123456");
		// Changing the server's value before opening means the waitFor below only passes once the
		// page's own balance request has come back.
		user(0).put("fanli_sum", "60.80");
		main_alter_userinfo_page page = open(main_alter_userinfo_page.class);
		assertEquals("张三", text(page, R.id.edit_uname));
		assertEquals("13800000001", text(page, R.id.edit_phone));
		// The stored address is shown masked: its first four characters, then dots, then the @ and
		// domain.
		assertEquals("zhan...@example.com", text(page, R.id.edit_mail));
		assertFalse(page.findViewById(R.id.edit_mail).isEnabled());
		waitFor(() -> "60.80".equals(app.mFanliSumAll));
		page.findViewById(R.id.update_mail).performClick();
		assertEquals(alter_email_page.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// a VIP's mobile is not changed from here
		CNetTaskDaemonSvc.fanli_mark = "F";
		page.findViewById(R.id.update_phone).performClick();
		assertEquals("为了保障您的V级会员权益，请勿随意修改手机号！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void accountPageChecksANewEmailThenOpensTheBinding() throws Exception {
		signIn("wangwu", "wangwu88");
		main_alter_userinfo_page page = open(main_alter_userinfo_page.class);
		type(page, R.id.edit_mail, "ww@example.org");
		page.findViewById(R.id.update_mail).performClick();
		assertAwaitingTheServer();
		// The page checks the address with the server, then finishes and opens the binding page
		// with the address as the email extra.
		waitFor(() -> page.isFinishing());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(binding_email_page.class.getName(), next.getComponent().getClassName());
		assertEquals("ww@example.org", next.getStringExtra("email"));

		main_alter_userinfo_page offline = open(main_alter_userinfo_page.class);
		type(offline, R.id.edit_mail, "ww@example.org");
		String ip = CHelperMisc.s_server_ip;
		// A host under .invalid never resolves, so the request fails; finally restores the shared
		// static for the other tests.
		CHelperMisc.s_server_ip = "offline.invalid";
		try {
			offline.findViewById(R.id.update_mail).performClick();
			assertFailedWith("设置邮箱失败！");
		} finally {
			CHelperMisc.s_server_ip = ip;
		}
		assertFalse(offline.isFinishing());
	}

	@Test
	public void logoutClearsTheUserState() throws Exception {
		signIn("zhangsan", "123456");
		// A saved disanfang flag is what the final check expects logout to clear.
		new ServicePreferences(app).save("disanfang", "true");
		main_alter_userinfo_page page = open(main_alter_userinfo_page.class);
		page.findViewById(R.id.exitaccountBtn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel keeps the user signed in as uid 10001; the second tap confirms.
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertEquals("10001", app.uid);
		page.findViewById(R.id.exitaccountBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load).performClick();
		assertTrue(page.isFinishing());
		assertEquals("", app.uid);
		assertEquals("", app.zfbname);
		// The balance resets to "0", not "".
		assertEquals("0", app.mFanliSumAll);
		assertEquals("", text(page, R.id.edit_mail));
		// the splash no longer signs in again with the saved account
		assertEquals("", new ServicePreferences(app).getPreferences().get("disanfang"));
	}

	@Test
	public void emailIsCheckedThenBound() throws Exception {
		signIn("zhangsan", "123456");
		alter_email_page page = open(alter_email_page.class);
		assertEquals("zhangsan@example.com", text(page, R.id.oldemail));
		type(page, R.id.email, "lisi@example.com");
		page.findViewById(R.id.openFanLiBtn).performClick();
		assertAwaitingTheServer();
		// This address already belongs to another user, so the server refuses it and no page
		// opens.
		waitFor(() -> "该邮箱已经绑定过，绑定失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page).getNextStartedActivity());
		// a "+" in the address reaches the server as it is
		user(2).put("email", "wang+wu@example.com");
		// The next expected toast has the same text, and without this reset the earlier one would
		// satisfy the wait.
		ShadowToast.reset();
		type(page, R.id.email, "wang+wu@example.com");
		page.findViewById(R.id.openFanLiBtn).performClick();
		waitFor(() -> "该邮箱已经绑定过，绑定失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(page).getNextStartedActivity());
		type(page, R.id.email, "zs@example.org");
		page.findViewById(R.id.openFanLiBtn).performClick();
		waitFor(() -> page.isFinishing());
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(binding_email_page.class.getName(), next.getComponent().getClassName());
		assertEquals("zs@example.org", next.getStringExtra("email"));
		assertTrue(page.isFinishing());

		// Opens the captured intent; the binding click is checked with no waitFor, on both the
		// server's record and app.email.
		binding_email_page binding = open(next);
		assertEquals("zs@example.org", text(binding, R.id.emailname));
		binding.findViewById(R.id.emailbtn).performClick();
		assertEquals("zs@example.org", user(0).getString("email"));
		assertEquals("zs@example.org", app.email);
		assertTrue(binding.isFinishing());
	}

	@Test
	public void mobileIsChanged() throws Exception {
		signIn("zhangsan", "123456");
		alter_mobile_page page = open(alter_mobile_page.class);
		assertEquals("13800000001", text(page, R.id.oldemail));
		// Seven digits fail the local phone check: the toast comes at once and the page stays
		// open.
		type(page, R.id.email, "1390000");
		page.findViewById(R.id.openFanLiBtn).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		type(page, R.id.email, "13900000009");
		page.findViewById(R.id.openFanLiBtn).performClick();
		assertAwaitingTheServer();
		waitFor(() -> page.isFinishing());
		// The new number is written to the server and copied into app.mobile.
		assertEquals("13900000009", user(0).getString("mobile"));
		assertEquals("13900000009", app.mobile);
		assertTrue(page.isFinishing());
	}

	@Test
	public void alipayAccountIsSetFromTheAccountPage() throws Exception {
		signIn("lisi", "abc123");
		main_alter_userinfo_page account = open(main_alter_userinfo_page.class);
		type(account, R.id.edit_uname, "李四");
		account.findViewById(R.id.update_uname).performClick();
		Intent next = shadowOf(account).getNextStartedActivity();
		// The name typed on the account page travels to the Alipay page as the name extra.
		assertEquals("李四", next.getStringExtra("name"));
		ui_user_edit_zfbZhangHao page = open(next);
		assertEquals("李四", text(page, R.id.edtName));
		page.findViewById(R.id.btnApply).performClick();
		// An empty account is refused before anything reaches the server, which still holds "" for
		// user 1.
		assertEquals("请输入支付宝账号！", ShadowToast.getTextOfLatestToast());
		assertEquals("", user(1).getString("zfbuser"));
		type(page, R.id.edtZhiFuBao, "lisi@alipay.example");
		page.findViewById(R.id.btnApply).performClick();
		assertEquals("李四", user(1).getString("zfbname"));
		assertEquals("lisi@alipay.example", user(1).getString("zfbuser"));
		// app.zfbuser holds the name, app.zfbname the account, as the login reply fills them
		assertEquals("李四", app.zfbuser);
		assertEquals("lisi@alipay.example", app.zfbname);
		assertTrue(page.isFinishing());
	}

	@Test
	public void pointsHistoryListsTheChanges() throws Exception {
		signIn("zhangsan", "123456");
		user_jifen page = open(user_jifen.class);
		waitFor(() -> page.display_m_sheet.size() == 2);
		// The row key is resaon_title, as the page stores it.
		assertEquals("每日签到", row(page, 0, "resaon_title"));
		assertEquals("20", row(page, 1, "valueAdded"));

		signIn("wangwu", "wangwu88");
		user_jifen empty = open(user_jifen.class);
		// A user with no points history gets the no-connection panel shown with a no-records
		// message.
		waitFor(() -> empty.findViewById(R.id.llyDisConnect).getVisibility() == View.VISIBLE);
		assertEquals("没有查到积分记录", text(empty, R.id.txtDisConnect));
	}

	@Test
	public void redPacketHistoryListsTheGoods() throws Exception {
		signIn("zhangsan", "123456");
		ui_user_daijinquan_page page = open(ui_user_daijinquan_page.class);
		waitFor(() -> page.display_m_sheet.size() == 2);
		assertEquals("纯棉T恤", row(page, 0, "title"));
		assertEquals("wait", row(page, 1, "state"));
	}

	@Test
	public void groupBuyHistoryShowsTheDealsOfTheOrders() throws Exception {
		signIn("zhangsan", "123456");
		ui_user_groupbuyhistory_page page = open(ui_user_groupbuyhistory_page.class);
		waitFor(() -> page.display_m_sheet.size() == 2);
		JSONObject deal = AppServer.data().getJSONArray("deals").getJSONObject(1);
		assertEquals(deal.getString("title"), row(page, 1, "title"));
		assertEquals("O5002", row(page, 1, "orderId"));
		assertEquals("1", row(page, 1, "buyState"));
		// Tapping position 1 opens the deal's h5 page with the signed-in uid appended as a query.
		page.listView.performItemClick(null, 1, 1);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(deal.getString("deal_h5_url") + "?uid=10001", next.getStringExtra("url"));
	}

	@Test
	public void groupBuyHistoryOfMoreThanFortyOrdersShowsEachDealWithItsOwnOrder() throws Exception {
		signIn("zhangsan", "123456");
		JSONArray deals = AppServer.data().getJSONArray("deals"), history = AppServer.data().getJSONArray("groupbuy_history");
		Map<String, String> titleOfOrder = new HashMap<String, String>();
		// the two orders held (deals 0 and 1) and 43 more, each on deal i % 18
		for (int i = 0; i < 45; i++) {
			JSONObject deal = deals.getJSONObject(i % deals.length());
			// From the third entry on, copies of the first order are added with a new deal and
			// order id O6 plus i, giving 45 orders.
			if (i >= 2) history.put(new JSONObject(history.getJSONObject(0).toString()).put("deal_id", deal.getString("deal_id")).put("order_id", "O6" + i));
			// Records the expected title per order id; the first two rows rely on the held orders
			// being on deals 0 and 1.
			titleOfOrder.put(history.getJSONObject(i).getString("order_id"), deal.getString("title"));
		}
		ui_user_groupbuyhistory_page page = open(ui_user_groupbuyhistory_page.class);
		// the deals come in two replies, of 40 and 5
		waitFor(() -> page.display_m_sheet.size() == 45);
		// Matching by order id rather than position shows each row got its own order's deal across
		// both replies.
		for (int i = 0; i < 45; i++) assertEquals(titleOfOrder.get(row(page, i, "orderId")), row(page, i, "title"));
	}

	/**
	 * Types the amount and submits; the password dialog or an alert follows, depending on the
	 * checks.
	 */
	private ui_user_tixian_page openTixian(String value) throws Exception {
		ui_user_tixian_page page = open(ui_user_tixian_page.class);
		type(page, R.id.tvWantValue, value);
		page.findViewById(R.id.btnSubmit).performClick();
		return page;
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types the six-digit password 888888 into the password dialog and confirms it. */
	private static void confirmWithThePassword() {
		Dialog pwd = ShadowDialog.getLatestDialog();
		EditText field = (EditText) pwd.findViewById(R.id.ver_message);
		// each digit is masked with a space about a second after it is typed
		for (int n = 1; n <= 6; n++) {
			field.append("8");
			// A string of n spaces: n NUL characters each replaced, so after the third digit the
			// field must read three spaces.
			String masked = new String(new char[n]).replace('\0', ' ');
			// Waiting per digit keeps typing in step with the delayed masking.
			waitFor(() -> field.getText().toString().equals(masked));
		}
		pwd.findViewById(R.id.dialog_down_load).performClick();
	}

	@Test
	public void withdrawalGoesToTheAlipayAccount() throws Exception {
		signIn("zhangsan", "123456");
		ui_user_tixian_page page = openTixian("20");
		assertEquals("张三", text(page, R.id.tvZfbNameValue));
		confirmWithThePassword();
		assertAwaitingTheServer();
		waitFor(() -> "申请已提交".equals(alert()));
		JSONObject w = AppServer.data().getJSONArray("withdrawals").getJSONObject(0);
		// The server stored a withdrawal of 20 to Alipay, with the name and account joined by
		// commas after zfb.
		assertEquals(20.0, w.getDouble("value"), 0.001);
		assertEquals("zfb,张三,zhangsan@example.com", w.getString("to"));
		assertEquals("20.00", user(0).getString("tixian_wait"));
		// The maximum drops from 46.80 to 26.80, that is 46.80 minus the 20.00 now waiting.
		assertEquals("26.80元", text(page, R.id.tvMaxValue));
		assertEquals("申请已提交", alert());
	}

	@Test
	public void withdrawalThatCannotReachTheServerSaysItFailed() throws Exception {
		signIn("zhangsan", "123456");
		String ip = CHelperMisc.s_server_ip;
		CHelperMisc.s_server_ip = "offline.invalid";
		try {
			openTixian("20");
			confirmWithThePassword();
			assertFailedWith("提现失败！");
		} finally {
			CHelperMisc.s_server_ip = ip;
		}
	}

	@Test
	public void withdrawalOverTheBalanceIsRefused() throws Exception {
		signIn("zhangsan", "123456");
		// 46.81 is one cent over the 46.80 maximum, so it is refused locally.
		ui_user_tixian_page page = openTixian("46.81");
		assertEquals("46.80元", text(page, R.id.tvMaxValue));
		assertEquals("余额不足", alert());
		openTixian("9.5");
		// 9.5 is below the 10 minimum.
		assertEquals("提现金额必须大于等于10元", alert());
		// With no withdrawal password set, submitting asks to set one, and confirming opens
		// setting_mibao_page.
		app.tixian_pwd_isset = "no";
		ui_user_tixian_page noMibao = openTixian("20");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals(setting_mibao_page.class.getName(), shadowOf(noMibao).getNextStartedActivity().getComponent().getClassName());
		// None of the three attempts reached the server as a withdrawal.
		assertEquals(0, AppServer.data().getJSONArray("withdrawals").length());
	}
}
