/*
 * Robolectric tests open the goods detail pages with intents taken from real list clicks, or built
 * the way the list pages build them. They check the rebate header the server returns, the goods
 * url loaded into the WebView with its &ttid= and &sid= parts, stepping to the previous or next
 * goods through urlList, the share intent, and the login prompt dialog. The helpers reuse
 * CouponsTest's list, signIn and started, and taobaoToken puts a token in ServicePreferences that
 * later loads carry as &sid=. Rebate text arrives in a reply, so tests poll with waitFor; timed
 * steps run only when the main looper's clock is moved on with idleFor.
 */
package busy.ranshine.yijuantong.frame;

import static busy.ranshine.yijuantong.frame.CouponsTest.list;
import static busy.ranshine.yijuantong.frame.CouponsTest.signIn;
import static busy.ranshine.yijuantong.frame.CouponsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;

import java.time.Duration;
import java.util.ArrayList;
import android.widget.CheckBox;
import java.util.Arrays;
import java.util.Collections;

import net.jallarex.yijuantong.R;
import net.jallarex.yijuantong.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import yijuantong.server.AppServer;

/** The goods detail pages: the rebate / discount / red-packet header, previous / next, share, the login prompts. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Before
	public void setUp() {
		TestSupport.server();
		CNetTaskDaemonSvc.sessionid_reset();
		CNetTaskDaemonSvc.fanli_mark = "Z";
	}

	/** The intent goodslist_taobao_category's row sends for the keyword's first goods. */
	static Intent taobaoRow(String keyword) {
		// The keyword's list must show exactly two rows before row 0 is clicked.
		goodslist_taobao_category list = list(goodslist_taobao_category.class, new Intent().putExtra("keyword", keyword).putExtra("title", keyword), 2);
		list.listView.performItemClick(null, 0, 0);
		return started(list, goods_detail_taobao.class);
	}

	static <T extends Activity> T detail(Class<T> page, Intent intent) {
		// setup() runs create, start and resume, so the page has loaded its intent before the test
		// looks at it.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** The intent a detail page gets for goods of a list (its first url shown), as invoke_browse_goods_detail sends it. */
	static Intent goods(String name, String... urls) {
		// num_iid and title are fixed for every url, and nameList repeats the title once per url
		// so both lists stay the same length; urls must not be empty, because urls[0] is read.
		return new Intent().putExtra("name", name).putExtra("num_iid", "601").putExtra("title", "运动鞋").putExtra("url", urls[0]).putExtra("pic_url", "")
				.putExtra("position", 0).putStringArrayListExtra("urlList", new ArrayList<String>(Arrays.asList(urls)))
				.putStringArrayListExtra("nameList", new ArrayList<String>(Collections.nCopies(urls.length, "运动鞋")));
	}

	/** A Taobao session token kept in the preferences, which the goods pages send as sid. */
	static void taobaoToken() {
		new ServicePreferences(RuntimeEnvironment.getApplication()).save("taobao_access_token", "tok-1234");
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static String loaded(Activity page) {
		// Returns null if the page has loaded nothing yet, as the signed-out flash-sale detail
		// shows.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Taps the forward menu's row (0 share, 1 previous, 2 next). */
	static void forward(Activity page, int row) {
		ListView lv = (ListView) page.findViewById(R.id.lvForward);
		// Builds the row view fresh and clicks it directly, so the row's own click handler runs.
		lv.getAdapter().getView(row, null, lv).performClick();
	}

	@Test
	public void taobaoRebateForVipAndPlainUser() throws Exception {
		// The intent is taken before signing in, so one intent serves both the VIP and the plain
		// user.
		Intent intent = taobaoRow("纯棉");
		signIn("lisi", "abc123");
		goods_detail_taobao vip = detail(goods_detail_taobao.class, intent);
		assertEquals("返利模式购买", text(vip, R.id.txtMode));
		// The VIP and the plain user get different rebate rates from the server for the same
		// goods.
		TestSupport.waitFor(() -> text(vip, R.id.txtName).equals("商品返利4.25%"));

		signIn("zhangsan", "123456");
		goods_detail_taobao plain = detail(goods_detail_taobao.class, intent);
		TestSupport.waitFor(() -> text(plain, R.id.txtName).equals("商品返利2.12%"));
		// the goods page opens when the rebate query's time is up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String first = loaded(plain);
		assertTrue(first.startsWith("http://mobile.shopsvc.example/item/600.html&ttid="));
		// next goods of the list, with the same ttid and sid, then no more
		plain.findViewById(R.id.preImg).performClick();
		// The substring from &ttid= is the suffix the page adds to each goods url; it must be the
		// same for the next goods.
		assertEquals("http://mobile.shopsvc.example/item/604.html" + first.substring(first.indexOf("&ttid=")), loaded(plain));
		forward(plain, 2);
		// Row 2 at the last goods does not move; it only shows a toast.
		assertEquals("已经是最后一件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void taobaoSignedOutPromptAndShare() throws Exception {
		// The token must be saved before the page opens for its loads to carry &sid=.
		taobaoToken();
		goods_detail_taobao page = detail(goods_detail_taobao.class, taobaoRow("纯棉"));
		TestSupport.waitFor(() -> text(page, R.id.txtName).startsWith("商品返利"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Signed out, the prompt appears only once the rebate wait has run out.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof Fanli_login_Dialog);
		prompt.findViewById(R.id.dialog_down_load).performClick();
		// The login page is asked to close itself after login through the loginclose extra.
		Intent login = started(page, sundry_login_page.class);
		assertEquals("true", login.getStringExtra("loginclose"));

		// ivForward opens the forward menu, whose rows forward() then taps.
		page.findViewById(R.id.ivForward).performClick();
		forward(page, 0);
		ShadowActivity.IntentForResult share = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(WXEntryActivity.class.getName(), share.intent.getComponent().getClassName());
		// The share page is started for result with request code 4.
		assertEquals(4, share.requestCode);
		assertEquals("纯棉T恤", share.intent.getStringExtra("title"));
		assertEquals("http://www.shopsvc.example:9999/img/goods.png", share.intent.getStringExtra("pic_url"));
		assertTrue(share.intent.getStringExtra("click_url").startsWith("http://mobile.shopsvc.example/item/600.html&ttid="));
		// the page sends the session token; the shared link leaves it out
		assertTrue(loaded(page).contains("&sid=tok-1234"));
		assertFalse(share.intent.getStringExtra("click_url").contains("tok-1234"));
		// the share page publishes to the ticked Sina Weibo; nobody is signed in there, so the page reports the failure
		WXEntryActivity sharePage = Robolectric.buildActivity(WXEntryActivity.class, share.intent).setup().get();
		((CheckBox) sharePage.findViewById(R.id.cbxXinLang)).setChecked(true);
		sharePage.findViewById(R.id.btnPublish).performClick();
		assertTrue(sharePage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sharePage).getResultCode());
		// The share page's result is handed back by hand with receiveResult, so the detail page
		// reacts to it and shows the failure toast.
		shadowOf(page).receiveResult(share.intent, Activity.RESULT_OK, shadowOf(sharePage).getResultIntent());
		assertEquals("新浪微博发布失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paipaiRebateAndSignedOutPrompt() throws Exception {
		String url = "http://mobile.shopsvc.example/item/601.html";
		Intent intent = new Intent()
				.putExtra("name", "返利").putExtra("num_iid", "601").putExtra("title", "运动鞋").putExtra("url", url).putExtra("pic_url", "")
				.putExtra("position", 0).putStringArrayListExtra("urlList", new ArrayList<String>(Arrays.asList(url)))
				.putStringArrayListExtra("nameList", new ArrayList<String>(Arrays.asList("运动鞋")));
		goods_detail_paipai page = detail(goods_detail_paipai.class, intent);
		// Unlike the taobao page, the paipai page shows the signed-out prompt as soon as it opens.
		assertTrue(ShadowDialog.getLatestDialog() instanceof Fanli_login_Dialog);
		// The goods url loads at once, without waiting for the rebate reply.
		assertTrue(loaded(page).startsWith(url + "&ttid="));
		TestSupport.waitFor(() -> text(page, R.id.txtName).equals("商品返利8.00%"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals("true", started(page, sundry_login_page.class).getStringExtra("loginclose"));
	}

	@Test
	public void paipaiNextKeepsSessionAndShareLeavesItOut() throws Exception {
		taobaoToken();
		String next = "http://mobile.shopsvc.example/item/604.html";
		goods_detail_paipai page = detail(goods_detail_paipai.class, goods("折扣", "http://mobile.shopsvc.example/item/601.html", next));
		String first = loaded(page);
		// The session token is the last part of the loaded url.
		assertTrue(first.endsWith("&sid=tok-1234"));
		page.findViewById(R.id.preImg).performClick();
		assertEquals(next + first.substring(first.indexOf("&ttid=")), loaded(page));
		forward(page, 0);
		// The shared link keeps the goods url and ttid but drops the sid.
		String shared = shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("click_url");
		assertTrue(shared.startsWith(next + "&ttid="));
		assertFalse(shared.contains("tok-1234"));
	}

	@Test
	public void taobaoDiscountModeLoadsGoodsAtOnce() throws Exception {
		String url = "http://mobile.shopsvc.example/item/601.html";
		// In discount mode the page loads the goods right away and sets its mode text.
		goods_detail_taobao page = detail(goods_detail_taobao.class, goods("折扣", url));
		assertEquals("折扣模式购买", text(page, R.id.txtMode));
		// String.valueOf turns a null url into "null", so the assert fails instead of throwing.
		assertTrue(String.valueOf(loaded(page)).startsWith(url + "&ttid="));
	}

	@Test
	public void detailPagesOpenedWithoutNameShowGoodsAndGoBack() throws Exception {
		String url = "http://mobile.shopsvc.example/act/700.html";
		// A null name sends the pages down their path for goods opened without a mode.
		Intent intent = goods(null, url);
		goods_detail_huodong huodong = detail(goods_detail_huodong.class, intent);
		// The promotion page loads the url as given, with no ttid added.
		assertEquals(url, loaded(huodong));
		// The back key finishes the page here, since nothing was browsed inside it.
		huodong.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(huodong.isFinishing());
		goods_detail_paipai paipai = detail(goods_detail_paipai.class, intent);
		// refImg reloads the goods; the paipai and taobao pages add their &ttid= suffix even
		// without a name.
		paipai.findViewById(R.id.refImg).performClick();
		assertTrue(loaded(paipai).startsWith(url + "&ttid="));
		goods_detail_taobao taobao = detail(goods_detail_taobao.class, intent);
		taobao.findViewById(R.id.refImg).performClick();
		assertTrue(loaded(taobao).startsWith(url + "&ttid="));
	}

	@Test
	public void promotionDetailShowsRebate() throws Exception {
		main_huodonghui_page list = list(main_huodonghui_page.class, new Intent(), AppServer.data().getJSONArray("activities").length());
		list.listView.performItemClick(null, 0, 0);
		goods_detail_huodong page = detail(goods_detail_huodong.class, started(list, goods_detail_huodong.class));
		assertEquals("http://mobile.shopsvc.example/act/700.html", loaded(page));
		// Row 0's promotion carries a rebate from the server.
		TestSupport.waitFor(() -> text(page, R.id.txtName).equals("商品返利12.00%"));
		// signed out: asked to log in for the rebate
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals("true", started(page, sundry_login_page.class).getStringExtra("loginclose"));

		list.listView.performItemClick(null, 1, 1);
		goods_detail_huodong none = detail(goods_detail_huodong.class, started(list, goods_detail_huodong.class));
		// Row 1's promotion has no rebate, and the header shows that text instead of a rate.
		TestSupport.waitFor(() -> text(none, R.id.txtName).equals("无返利"));
	}

	@Test
	public void flashSaleDetailForVipAndSignedOut() throws Exception {
		main_shangou_page list = list(main_shangou_page.class, new Intent(), 4);
		list.listView.performItemClick(null, 1, 1);
		Intent discount = started(list, goods_detail_shangou.class);
		goods_detail_shangou out = detail(goods_detail_shangou.class, discount);
		assertEquals("登录VIP查看折扣码", text(out, R.id.ntxtName));
		// Signed out, the flash-sale detail loads no url and asks for a VIP login.
		assertEquals(null, loaded(out));

		signIn("lisi", "abc123");
		// Signing in as the VIP and saving a token lets the page load the goods with both ttid and
		// sid.
		taobaoToken();
		list.listView.performItemClick(null, 0, 0);
		goods_detail_shangou vip = detail(goods_detail_shangou.class, started(list, goods_detail_shangou.class));
		assertEquals("商品详情页", text(vip, R.id.ntxtName));
		String first = loaded(vip);
		assertTrue(first.startsWith("http://mobile.shopsvc.example/item/600.html&ttid=") && first.endsWith("&sid=tok-1234"));
		vip.findViewById(R.id.preImg).performClick();
		// preImg steps from row 0's goods (600) to row 1's (601) with the same suffix.
		assertEquals("http://mobile.shopsvc.example/item/601.html" + first.substring(first.indexOf("&ttid=")), loaded(vip));
		forward(vip, 0);
		Intent share = shadowOf(vip).getNextStartedActivityForResult().intent;
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertFalse(share.getStringExtra("click_url").contains("tok-1234"));
	}

	@Test
	public void adPageOpensAndShares() throws Exception {
		// the home page's ad click: invoke_browse_goods_detail("首页", "0", url, "", "", 0)
		String url = "http://mobile.shopsvc.example/act/700.html";
		// Built by hand with the extras the home page's ad click sends.
		Intent intent = new Intent()
				.putExtra("name", "首页").putExtra("num_iid", "0").putExtra("title", "").putExtra("url", url).putExtra("pic_url", "")
				.putExtra("position", 0).putStringArrayListExtra("urlList", new ArrayList<String>(Arrays.asList(url)))
				.putStringArrayListExtra("nameList", new ArrayList<String>(Arrays.asList("")));
		goods_detail_adspic page = detail(goods_detail_adspic.class, intent);
		// The ad page shows the name extra as its title.
		assertEquals("首页", text(page, R.id.txtName));
		// The ad url is loaded unchanged, with no ttid or sid.
		assertEquals(url, loaded(page));
		forward(page, 0);
		Intent share = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		// The shared link is the ad url unchanged.
		assertEquals(url, share.getStringExtra("click_url"));
	}
}
