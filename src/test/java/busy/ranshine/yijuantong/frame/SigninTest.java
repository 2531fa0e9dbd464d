/*
 * Robolectric tests for signing in and signing up: the login chooser, general, VIP and centre
 * login, the check-mobile and bind-mobile pages, setting_mibao_page, password reset and VIP
 * registration. Pages are started through start with string extras. Results are awaited with next,
 * waitForToast, waitForCode and mibaoPrompt, because every server call runs asynchronously. signIn
 * drives the application's own login-result handling directly, so a test can begin already signed
 * in. The static CNetTaskDaemonSvc.fanli_mark and the user records in AppServer.data() are read
 * after each flow to show what the login changed. The loginclose extra decides where a finished
 * flow goes: with a value the page just closes, and an empty one opens the centre tab.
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
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.wheel.test.WheelView;
import android.widget.EditText;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.frame.user.ui_user_bind_mobile;
import busy.ranshine.yijuantong.frame.user.ui_user_searchmima;
import busy.ranshine.yijuantong.frame.user.vip_user_register;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;

import com.mobile.tencent.qq.TAuthActivity;
import com.mobile.tencent.weibo.wrapper.oauthv2_tencent_activity;
import com.weibo.WeiBoActivity;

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
import org.robolectric.shadows.ShadowToast;
import yijuantong.server.AppServer;

/** Sign-in and registration: the login pages, the post-login chain, binding a mobile, the withdrawal password, password reset, VIP sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {

	@Before
	public void setUp() {
		TestSupport.server();
		// A static that outlives the test; setting a value no login writes lets the checks for "G"
		// and "F" prove the login under test set it.
		CNetTaskDaemonSvc.fanli_mark = "Z";
	}

	static KeeperSundrySetting app() {
		return (KeeperSundrySetting) RuntimeEnvironment.getApplication();
	}

	/**
	 * Extras come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key.
	 */
	static <T extends Activity> T start(Class<T> page, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the page to start its next screen or finish; returns the started intent (null if it only finished). */
	static Intent next(Activity a) {
		// peek leaves the intent queued, so the get below still returns it; if the page only
		// finished, nothing was queued and null comes back.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signed in the way a login page is: the server's own login reply through set_userinfor_by_login_result. */
	static void signIn(String login, String pwd) throws Exception {
		// The query is concatenated unencoded, so login and pwd must not hold "&" or "=".
		signIn(CHelperMisc.getHostCgi("user.login") + "login=" + login + "&pwd=" + pwd);
	}

	static void signIn(String url) throws Exception {
		CNetTaskItem task = new CNetTaskItem();
		task.m_json_the = new JSONObject(new CHelperJson().getRequest(url));
		// Asserting here makes a failed login stop the test at once instead of surfacing later as
		// an empty uid.
		assertTrue(app().set_userinfor_by_login_result(task));
	}

	static JSONObject user(String uid) throws Exception {
		JSONArray users = AppServer.data().getJSONArray("users");
		// Linear search over the server's users; null when no uid matches.
		for (int i = 0; i < users.length(); i++) if (users.getJSONObject(i).getString("uid").equals(uid)) return users.getJSONObject(i);
		return null;
	}

	/** The SMS code the server sent to the mobile (null while none is waiting). */
	static String smsCode(String mobile) throws Exception {
		JSONArray sms = AppServer.data().optJSONArray("sms");
		// Scans from the newest entry so a resent code wins; with no sms array the loop starts at
		// -1 and never runs.
		for (int i = sms == null ? -1 : sms.length() - 1; i >= 0; i--)
			if (sms.getJSONObject(i).getString("mobile").equals(mobile)) return sms.getJSONObject(i).getString("code");
		return null;
	}

	static String waitForCode(String mobile) {
		// An exception while the server data is still being written counts as not yet, and waiting
		// goes on.
		waitFor(() -> { try { return smsCode(mobile) != null; } catch (Exception e) { return false; } });
		try { return smsCode(mobile); } catch (Exception e) { throw new RuntimeException(e); }
	}

	static AlertDialog mibaoPrompt() {
		// ProgressDialog extends AlertDialog and the login shows one first, so it is skipped while
		// waiting for the real prompt.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还未设置提现密保，是否设置？", shadowOf(d).getTitle().toString());
		return d;
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The main looper is idled so what the button posts, such as starting the next page, has
		// happened before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The centre tab is main_new_tab_frame opened with ismycenter "true"; the post-login paths end
	 * there when loginclose is empty.
	 */
	static void assertTabCenter(Intent intent) {
		assertEquals(main_new_tab_frame.class.getName(), intent.getComponent().getClassName());
		assertEquals("true", intent.getStringExtra("ismycenter"));
	}

	@Test
	public void chooserOpensVipAndGeneralLoginAndOutsideSignInsAnswerCancelled() {
		sundry_login_page page = start(sundry_login_page.class, "loginclose", "true");
		click(page, R.id.vipLogin);
		Intent vip = shadowOf(page).getNextStartedActivity();
		assertEquals(vip_login_page.class.getName(), vip.getComponent().getClassName());
		assertEquals("true", vip.getStringExtra("loginclose"));
		click(page, R.id.generalLogin);
		Intent general = shadowOf(page).getNextStartedActivity();
		assertEquals(general_login_page.class.getName(), general.getComponent().getClassName());
		assertEquals("true", general.getStringExtra("loginclose"));
		// Each outside sign-in screen is built from the intent the chooser started, and whatever
		// result it set during setup is handed back to the chooser.
		int[] buttons = { R.id.rlyQQ, R.id.rlyXinLang, R.id.rlyQQWeiBo };
		Class<?>[] screens = { TAuthActivity.class, WeiBoActivity.class, oauthv2_tencent_activity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(page, buttons[i]);
			Intent auth = shadowOf(page).getNextStartedActivity();
			assertEquals(screens[i].getName(), auth.getComponent().getClassName());
			Activity standIn = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), auth).setup().get();
			shadowOf(page).receiveResult(auth, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
		}
		// Those results leave nobody signed in and the chooser open.
		assertEquals("", app().uid);
		assertFalse(page.isFinishing());
	}

	@Test
	public void generalLoginChecksFieldsRefusesAWrongPasswordAndSendsAnAccountWithoutMobileToBindOne() {
		// loginclose "" is passed so the test can show it is handed on unchanged to the next page.
		general_login_page page = start(general_login_page.class, "loginclose", "");
		click(page, R.id.ivSubmit);
		assertEquals("请填写用户名!", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edtName, "wangwu");
		type(page, R.id.edtPassWord, "wrong");
		click(page, R.id.ivSubmit);
		waitForToast("登录失败");
		// A wrong password shows a toast only: uid stays empty and no page is started.
		assertEquals("", app().uid);
		assertNull(shadowOf(page).getNextStartedActivity());

		type(page, R.id.edtPassWord, "wangwu88");
		click(page, R.id.ivSubmit);
		Intent check = next(page);
		// This account has no mobile, so a successful general login leads to
		// general_check_mobile_page.
		assertEquals(general_check_mobile_page.class.getName(), check.getComponent().getClassName());
		assertEquals("", check.getStringExtra("loginclose"));
		assertEquals("10003", app().uid);
		// A general login sets fanli_mark to "G".
		assertEquals("G", CNetTaskDaemonSvc.fanli_mark);
		click(page, R.id.ivRegister);
		Intent register = shadowOf(page).getNextStartedActivity();
		assertEquals(vip_register.class.getName(), register.getComponent().getClassName());
		// The register link opens vip_register with the name extra set.
		assertEquals("注册", register.getStringExtra("name"));
	}

	@Test
	public void postLoginChainAsksForTheWithdrawalPasswordAndFollowsLoginclose() throws Exception {
		// With tixian_pwd_isset "no" the login reply makes the page ask about setting_mibao_page
		// before going on.
		user("10001").put("tixian_pwd_isset", "no");
		// not set, "去设置": the password page, loginclose handed on
		general_login_page page = start(general_login_page.class, "loginclose", "true");
		type(page, R.id.edtName, "zhangsan");
		type(page, R.id.edtPassWord, "123456");
		click(page, R.id.ivSubmit);
		// The positive button opens setting_mibao_page and hands loginclose on.
		press(mibaoPrompt(), AlertDialog.BUTTON_POSITIVE);
		Intent mibao = shadowOf(page).getNextStartedActivity();
		assertEquals(setting_mibao_page.class.getName(), mibao.getComponent().getClassName());
		assertEquals("true", mibao.getStringExtra("loginclose"));
		// not set, "否": loginclose given closes the page, none given opens the centre tab
		for (String loginclose : new String[] { "true", "" }) {
			// Each round signs out and clears the recorded dialogs, so mibaoPrompt waits for this
			// round's prompt and not the last one.
			app().exitApp();
			ShadowAlertDialog.reset();
			page = start(general_login_page.class, "loginclose", loginclose);
			type(page, R.id.edtName, "zhangsan");
			type(page, R.id.edtPassWord, "123456");
			click(page, R.id.ivSubmit);
			// The neutral button declines, after which the loginclose rule decides: "true" only
			// finishes the page and "" opens the centre tab.
			press(mibaoPrompt(), AlertDialog.BUTTON_NEUTRAL);
			Intent after = shadowOf(page).getNextStartedActivity();
			if (loginclose.isEmpty()) assertTabCenter(after);
			else assertTrue(after == null && page.isFinishing());
		}
		// set: no prompt, straight to the loginclose rule
		user("10001").put("tixian_pwd_isset", "yes");
		for (String loginclose : new String[] { "true", "" }) {
			app().exitApp();
			ShadowAlertDialog.reset();
			page = start(general_login_page.class, "loginclose", loginclose);
			type(page, R.id.edtName, "zhangsan");
			type(page, R.id.edtPassWord, "123456");
			click(page, R.id.ivSubmit);
			Intent after = next(page);
			if (loginclose.isEmpty()) assertTabCenter(after);
			else assertTrue(after == null && page.isFinishing());
			// The newest dialog is still the login progress dialog, which shows no prompt was
			// raised.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		}
	}

	@Test
	public void vipLoginNeedsAVipAccountAndSavesTheLoginForTheSplash() {
		vip_login_page page = start(vip_login_page.class, "loginclose", "true");
		type(page, R.id.edtName, "lisi");
		type(page, R.id.edtPassWord, "bad");
		click(page, R.id.ivSubmit);
		// A wrong VIP password gets its own failure toast.
		waitForToast("用户名或密码输入错误，登录失败");
		type(page, R.id.edtPassWord, "abc123");
		click(page, R.id.ivSubmit);
		// loginclose "true" makes a successful VIP login just finish the page.
		assertNull(next(page));
		assertEquals("10002", app().uid);
		// A VIP login sets fanli_mark to "F" and saves disanfang "true" with the name and password
		// in the preferences.
		assertEquals("F", CNetTaskDaemonSvc.fanli_mark);
		Map<String, String> prefs = new ServicePreferences(app()).getPreferences();
		assertEquals("true", prefs.get("disanfang"));
		assertEquals("lisi", prefs.get("newusername"));
		assertEquals("abc123", prefs.get("newpassword"));

		// after signing out, an account that is not VIP is refused
		app().exitApp();
		page = start(vip_login_page.class, "loginclose", "true");
		type(page, R.id.edtName, "zhangsan");
		type(page, R.id.edtPassWord, "123456");
		click(page, R.id.ivSubmit);
		// The account exists but is not VIP, so the VIP page refuses it and nobody is signed in.
		waitForToast("输入的VIP会员账号错误，请重新输入！");
		assertEquals("", app().uid);
		assertFalse(page.isFinishing());
	}

	@Test
	public void centreLoginSignsInWithTheMaskedPasswordAndLinksVipInfoAndRegister() {
		newmycenter_login_page page = start(newmycenter_login_page.class);
		// vipinfo opens an info dialog whose dialog_down_load button leads to vip_register.
		click(page, R.id.vipinfo);
		android.app.Dialog info = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		info.findViewById(R.id.dialog_down_load).performClick();
		Intent register = shadowOf(page).getNextStartedActivity();
		assertEquals(vip_register.class.getName(), register.getComponent().getClassName());

		type(page, R.id.edtName, "zhangsan");
		EditText pwd = (EditText) page.findViewById(R.id.edtPassWord);
		String typed = "";
		// The field masks each character a moment after it is typed, so the test types one at a
		// time and waits for the mask before the next, as a user would.
		for (char c : "123456".toCharArray()) {
			pwd.append(String.valueOf(c));
			typed += "●";
			String masked = typed;
			waitFor(() -> pwd.getText().toString().equals(masked));
		}
		click(page, R.id.ivSubmit);
		assertTabCenter(next(page));
		assertEquals("10001", app().uid);
		Map<String, String> prefs = new ServicePreferences(app()).getPreferences();
		assertEquals("zhangsan", prefs.get("newusername"));
		// The saved password is the real one, not the masked text, so the page kept the typed
		// characters aside.
		assertEquals("123456", prefs.get("newpassword"));
	}

	@Test
	public void centreLoginTakesAPastedPassword() throws Exception {
		// A password holding "&" and "pwd=" would split the login query if sent unencoded.
		user("10001").put("pwd", "12&pwd=3");
		newmycenter_login_page page = start(newmycenter_login_page.class);
		type(page, R.id.edtName, "zhangsan");
		type(page, R.id.edtPassWord, "12&pwd=3");
		EditText pwd = (EditText) page.findViewById(R.id.edtPassWord);
		// Pasted at once, all eight characters are masked and the login must still succeed.
		waitFor(() -> pwd.getText().toString().equals("●●●●●●●●"));
		click(page, R.id.ivSubmit);
		assertTabCenter(next(page));
		assertEquals("10001", app().uid);
	}

	@Test
	public void checkMobileCreatesAMobileLoginForANewNumberAndSendsARegisteredOneToBindingForAThirdPartyAccountOnly() throws Exception {
		// Signed in as an account without a mobile.
		signIn("wangwu", "wangwu88");
		general_check_mobile_page page = start(general_check_mobile_page.class, "loginclose", "");
		type(page, R.id.mobile, "13800000001");
		// This number belongs to another account; without disanfang "false" the page refuses it
		// and stays.
		click(page, R.id.sendSms);
		waitForToast("该手机号已注册！");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());
		// signed in through a third-party account (as its sign-in saves): on to the bind page
		new ServicePreferences(app()).save("disanfang", "false");
		click(page, R.id.sendSms);
		Intent bind = next(page);
		assertEquals(ui_user_bind_mobile.class.getName(), bind.getComponent().getClassName());
		assertEquals("13800000001", bind.getStringExtra("mobile"));

		page = start(general_check_mobile_page.class, "loginclose", "");
		type(page, R.id.mobile, "13900000009");
		click(page, R.id.sendSms);
		String code = waitForCode("13900000009");
		// A code that surely differs from the real one: "111111" if the server sent "000000", else
		// "000000".
		type(page, R.id.yanzhengma, "000000".equals(code) ? "111111" : "000000");
		type(page, R.id.edtNewPassword, "my&pwd1");
		click(page, R.id.nextBtn);
		waitForToast("验证码错误，绑定失败！");
		type(page, R.id.yanzhengma, code);
		click(page, R.id.nextBtn);
		// After binding the withdrawal-password prompt follows; declining with loginclose "" opens
		// the centre tab.
		press(mibaoPrompt(), AlertDialog.BUTTON_NEUTRAL);
		assertTabCenter(shadowOf(page).getNextStartedActivity());
		assertEquals("13900000009", app().mobile);
		assertEquals("13900000009", user("10003").getString("mobile"));
		// The new password with "&" is stored whole on the account.
		assertEquals("my&pwd1", user("10003").getString("pwd"));
	}

	@Test
	public void bindMobileJoinsTheOutsideAccountToTheMobilesAccount() throws Exception {
		// signed in through QQ: the QQ id kept, the account type saved, the server's xcome reply
		app().getSharedPreferences("qq_autho", Context.MODE_PRIVATE).edit().putString("openid", "9001").commit();
		new ServicePreferences(app()).save("zhanghaotype", "qq");
		// set_userinfor_from_outsys returns the sign-in URL, which signIn then fetches and
		// applies.
		signIn(app().set_userinfor_from_outsys("qq", "9001", "", ""));
		assertEquals("10003", app().uid);

		ui_user_bind_mobile page = start(ui_user_bind_mobile.class, "mobile", "13800000001", "loginclose", "true");
		type(page, R.id.edtmobileno, "bad");
		// A wrong password for the mobile's account is refused with a toast.
		click(page, R.id.btnEdit);
		waitForToast("登录失败！");
		// a password with "&" and "+" reaches the server whole
		user("10001").put("pwd", "12&34+56");
		type(page, R.id.edtmobileno, "12&34+56");
		click(page, R.id.btnEdit);
		// loginclose "true" makes the page only finish; the session moves to the mobile's account,
		// and the "qq" type joined to the openid is recorded on it.
		assertNull(next(page));
		assertEquals("10001", app().uid);
		assertEquals("qq9001", user("10001").getString("qqid"));
	}

	@Test
	public void mibaoSetsTheSixDigitWithdrawalPasswordWithTheSmsCode() throws Exception {
		user("10001").put("tixian_pwd_isset", "no");
		signIn("zhangsan", "123456");
		setting_mibao_page page = start(setting_mibao_page.class, "loginclose", "");
		click(page, R.id.sendSms);
		String code = waitForCode("13800000001");
		type(page, R.id.yanzhengma, code);
		// Five digits are refused, then mismatched entries; both toasts are read without waiting,
		// so these checks run locally.
		type(page, R.id.edtNewPassword, "12345");
		type(page, R.id.edtRepeatNewPassword, "12345");
		click(page, R.id.nextBtn);
		assertEquals("提现密码为六位数字！", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edtNewPassword, "135790");
		type(page, R.id.edtRepeatNewPassword, "135791");
		click(page, R.id.nextBtn);
		assertEquals("两次输入的提现密码不一致！", ShadowToast.getTextOfLatestToast());
		type(page, R.id.edtRepeatNewPassword, "135790");
		click(page, R.id.nextBtn);
		// Success opens the centre tab (loginclose ""), and tixian_pwd_isset becomes "yes" both in
		// the app and on the server.
		assertTabCenter(next(page));
		assertEquals("yes", app().tixian_pwd_isset);
		assertEquals("135790", user("10001").getString("tixian_pwd"));
		assertEquals("yes", user("10001").getString("tixian_pwd_isset"));
	}

	@Test
	public void searchMimaResetsThePasswordBySmsOrMailsTheAccount() throws Exception {
		ui_user_searchmima page = start(ui_user_searchmima.class);
		type(page, R.id.mobile, "13911112222");
		click(page, R.id.sendSms);
		// An unregistered number is refused before any code is sent.
		waitForToast("该手机号未注册！");
		type(page, R.id.mobile, "13800000002");
		click(page, R.id.sendSms);
		type(page, R.id.yanzhengma, waitForCode("13800000002"));
		type(page, R.id.edtNewPassword, "new&pwd");
		// With the SMS code, mimaBtn sets the new password, "&" included, and the page only
		// finishes.
		click(page, R.id.mimaBtn);
		assertNull(next(page));
		assertEquals("new&pwd", user("10002").getString("pwd"));

		page = start(ui_user_searchmima.class);
		type(page, R.id.edtEmail, "zhangsan@example.com");
		// The email path records a mail for the matching account instead of changing any password.
		click(page, R.id.emailbtn);
		assertNull(next(page));
		assertEquals("10001", AppServer.data().getJSONArray("mails").getJSONObject(0).getString("uid"));
	}

	@Test
	public void vipRegisterPicksTheFeeAndOpensSmsOrTheOtherWay() {
		vip_register page = start(vip_register.class, "loginclose", "true");
		// vip_reg_three selects the fee passed on as vipmoney "60", together with loginclose.
		click(page, R.id.vip_reg_three);
		click(page, R.id.othervipregbtn);
		Intent other = shadowOf(page).getNextStartedActivity();
		assertEquals(vip_user_register.class.getName(), other.getComponent().getClassName());
		assertEquals("60", other.getStringExtra("vipmoney"));
		assertEquals("true", other.getStringExtra("loginclose"));
		// vipregbtn starts an SMS intent with a preset number and body.
		click(page, R.id.vipregbtn);
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10659200968", sms.getDataString());
		assertEquals("DG", sms.getStringExtra("sms_body"));
	}

	@Test
	public void vipUserRegisterCreatesTheAccountRecordsTheFeeAndSignsIn() throws Exception {
		vip_user_register page = start(vip_user_register.class, "loginclose", "true", "vipmoney", "30");
		type(page, R.id.mobile, "13900000008");
		click(page, R.id.sendSms);
		type(page, R.id.yanzhengma, waitForCode("13900000008"));
		type(page, R.id.edtNewPassword, "vip&pwd");
		click(page, R.id.registerBtn);
		// Registration creates the account with the mobile as login and records the fee passed in,
		// while is_vip stays "0".
		assertNull(next(page));
		JSONObject created = user(app().uid);
		assertEquals("13900000008", created.getString("login"));
		assertEquals("vip&pwd", created.getString("pwd"));
		assertEquals("30", created.getString("vip_money"));
		assertEquals("0", created.getString("is_vip"));
		// The new account is signed in as a general login, so fanli_mark becomes "G" and the
		// mobile is saved as newusername.
		assertEquals("G", CNetTaskDaemonSvc.fanli_mark);
		assertEquals("13900000008", new ServicePreferences(app()).getPreferences().get("newusername"));
	}

	@Test
	public void vipRegister1ShowsTheServersKeyListArrivingAfterTheScreenAndSendsTheChosenOrder() {
		vip_register1 page = start(vip_register1.class);
		WheelView country = (WheelView) page.findViewById(R.id.country);
		// The wheels are filled from the server's list after the screen is shown, so the test
		// waits for the first province.
		waitFor(() -> "广西".equals(((TextView) country.findViewById(R.id.flag)).getText().toString()));
		assertEquals("移动", ((TextView) ((WheelView) page.findViewById(R.id.city)).getChildAt(0)).getText().toString());
		// The send uses the default choices and goes straight through SmsManager, not through an
		// intent.
		click(page, R.id.btnEdit);
		assertEquals("10658000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("VIP", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// the user turns the province wheel down by one item: the second province of the server's list
		country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A drag of one view height scrolls the wheel by one item; at least 1 pixel is used in
		// case the view has no height yet.
		country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -Math.max(1, country.getHeight()), 0));
		country.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, -Math.max(1, country.getHeight()), 0));
		click(page, R.id.btnEdit);
		// The second send goes to the number for the second province.
		assertEquals("10655000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}
}
