/*
 * Runs the periodical pages through Robolectric while the server answers from its live store.
 * signIn sends a real login request and hands the reply to the application, so tests that need a
 * user call it before building any page, and the others stay signed out. openFirstPeriodical
 * returns the intent the catalogue's first row starts, and several tests pass that intent straight
 * to the buy page. The order test checks both the page that follows and the order the server
 * stored.
 */
package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;

import net.jallarex.yijuantong.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yijuantong.server.AppServer;

/** Post-office periodicals: catalogue, other goods, detail and subscribe, order confirmation, my periodicals. */
@RunWith(RobolectricTestRunner.class)
public class YouzhengTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Signs zhangsan in the way the login pages do: the server's login reply into the app. */
	static void signIn() throws Exception {
		// The reply is wrapped in a CNetTaskItem because set_userinfor_by_login_result takes the
		// task rather than the JSON. getRequest returns the reply, so signIn completes before it
		// returns.
		CNetTaskItem task = new CNetTaskItem();
		task.m_json_the = new JSONObject(new CHelperJson().getRequest(CHelperMisc.getHostCgi("user.login") + "login=zhangsan&pwd=123456"));
		((KeeperSundrySetting) RuntimeEnvironment.getApplication()).set_userinfor_by_login_result(task);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the list's rows and returns the texts of row pos. */
	static String row(asynlist_general_activity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.lgvList);
		// Footer views are excluded from the count because getCount includes them. Waiting keeps a
		// row from being read before the reply arrives.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() > pos);
		// getView with a null convertView binds a new row, so the text is what the adapter gives
		// position pos.
		TextView name = (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.txtName);
		return name.getText().toString();
	}

	/** The catalogue's first row opened, as its row click sends it. */
	static Intent openFirstPeriodical() {
		// A catalogue page is built for each call, so each caller gets its own intent.
		lsvw_youzheng_page page = Robolectric.buildActivity(lsvw_youzheng_page.class, new Intent()).setup().get();
		assertEquals("读者", row(page, 0));
		((ListView) page.findViewById(R.id.lgvList)).performItemClick(null, 0, 0);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void catalogueListsPeriodicalsAndOpensDetail() {
		// The detail page receives the chosen periodical as the orderinfo extra. Only its presence
		// is checked here.
		Intent next = openFirstPeriodical();
		assertEquals(lsvw_youzheng_buy_page.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getExtras().get("orderinfo"));
	}

	@Test
	public void otherGoodsListTheChannelsCategory() {
		// as the channel list's 邮票 row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), lsvw_youzheng_other_page.class).putExtra("name", "邮票");
		// The name extra chooses the channel's category and also becomes the page title.
		lsvw_youzheng_other_page page = Robolectric.buildActivity(lsvw_youzheng_other_page.class, intent).setup().get();
		assertEquals("邮票", text(page, R.id.txtTitle));
		assertEquals("生肖邮票年册", row(page, 0));
		// a stamp is no subscription: its row opens its own page in the web view
		((ListView) page.findViewById(R.id.lgvList)).performItemClick(null, 0, 0);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(goods_detail_tuangou.class.getName(), next.getComponent().getClassName());
		assertEquals("http://mobile.shopsvc.example/qikan/803.html", next.getStringExtra("url"));
	}

	@Test
	public void subscribeSignedInOpensConfirmation() throws Exception {
		// Must run before the buy page is built, so that its submit sees a signed-in user.
		signIn();
		// The intent from the catalogue's row click is reused unchanged, orderinfo included.
		lsvw_youzheng_buy_page buy = Robolectric.buildActivity(lsvw_youzheng_buy_page.class, openFirstPeriodical()).setup().get();
		assertEquals("读者", text(buy, R.id.txtName));
		buy.findViewById(R.id.submit).performClick();
		Intent next = shadowOf(buy).getNextStartedActivity();
		assertEquals(lsvw_youzheng_confirom_order_page.class.getName(), next.getComponent().getClassName());
		// The id and both prices travel as strings, for example 30.00 and 60.00 for this
		// periodical.
		assertEquals("800", next.getStringExtra("id"));
		assertEquals("30.00", next.getStringExtra("halfprice"));
		assertEquals("60.00", next.getStringExtra("totalprice"));
		// Signed in, the buy page finishes after starting the confirmation. Compare the signed-out
		// case, where it stays open.
		assertTrue(buy.isFinishing());
	}

	@Test
	public void subscribeSignedOutAsksToSignIn() {
		// No signIn here, so the submit meets a signed-out app.
		lsvw_youzheng_buy_page buy = Robolectric.buildActivity(lsvw_youzheng_buy_page.class, openFirstPeriodical()).setup().get();
		buy.findViewById(R.id.submit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(buy.getString(R.string.kuaiba_noLogin_buy), ((TextView) dialog.findViewById(R.id.ver_message)).getText().toString());
		// The dialog's dialog_down_load button leads to login, with loginclose as the string true,
		// and the buy page stays open.
		dialog.findViewById(R.id.dialog_down_load).performClick();
		Intent next = shadowOf(buy).getNextStartedActivity();
		assertEquals(sundry_login_page.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("loginclose"));
		assertFalse(buy.isFinishing());
	}

	@Test
	public void orderSubmittedShowsUpInMyPeriodicals() throws Exception {
		signIn();
		// These extras match those the buy page sends, so the confirmation page can be built
		// directly.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), lsvw_youzheng_confirom_order_page.class)
				.putExtra("price", "16.00").putExtra("name", "中国国家地理").putExtra("id", "804")
				.putExtra("halfprice", "96.00").putExtra("totalprice", "192.00");
		lsvw_youzheng_confirom_order_page order = Robolectric.buildActivity(lsvw_youzheng_confirom_order_page.class, intent).setup().get();
		assertEquals("中国国家地理", text(order, R.id.txtName));
		// no address: refused before anything is sent
		order.findViewById(R.id.submit).performClick();
		assertEquals("请填写收货地址!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivity());

		// After time_up, the payable amount equals the totalprice extra, 192.00.
		order.findViewById(R.id.time_up).performClick();
		assertEquals("应付：192.00元", text(order, R.id.totalPrice));
		((EditText) order.findViewById(R.id.address_info)).setText("南宁市民族大道1号");
		((EditText) order.findViewById(R.id.youbian)).setText("530000");
		((EditText) order.findViewById(R.id.altermobile)).setText("13800000001");
		// With address, postcode and phone filled in, the submit sends the order. The page
		// finishes only after the reply arrives, hence the wait.
		order.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(() -> order.isFinishing());
		Intent next = shadowOf(order).getNextStartedActivity();
		assertEquals(lsvw_myqikan_page.class.getName(), next.getComponent().getClassName());
		// isshowdialog carries the periodical's name, which the next page shows in its
		// congratulation dialog.
		assertEquals("中国国家地理", next.getStringExtra("isshowdialog"));
		// The server's store is read directly. The new order is the last entry of
		// periodical_orders, with uid 10001 for the signed-in user.
		JSONArray stored = AppServer.data().getJSONArray("periodical_orders");
		JSONObject last = stored.getJSONObject(stored.length() - 1);
		assertEquals("10001", last.getString("uid"));
		assertEquals("804", last.getString("goodsid"));
		assertEquals("192.00", last.getString("paid_value"));
		assertEquals("南宁市民族大道1号", last.getString("address"));

		// Built from the confirmation's intent, so the isshowdialog extra is present. Row 1 is the
		// new order, after the existing one at row 0.
		lsvw_myqikan_page mine = Robolectric.buildActivity(lsvw_myqikan_page.class, next).setup().get();
		assertEquals("恭喜！您已成功订阅中国国家地理", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextView01)).getText().toString());
		assertEquals("中国国家地理", row(mine, 1));
	}

	@Test
	public void myPeriodicalsListsOrders() throws Exception {
		signIn();
		lsvw_myqikan_page mine = Robolectric.buildActivity(lsvw_myqikan_page.class, new Intent()).setup().get();
		assertEquals("读者", row(mine, 0));
		// Opened without isshowdialog, so no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void myPeriodicalsComeTenToAPage() throws Exception {
		signIn();
		// Eleven copies of the first stored order are added, with tradeids T900012 to T900022 (n
		// from 2 to 12), so more than ten orders exist.
		JSONArray orders = AppServer.data().getJSONArray("periodical_orders");
		for (int n = 2; n <= 12; n++)
			orders.put(new JSONObject(orders.getJSONObject(0).toString()).put("tradeid", "T9000" + (10 + n)));
		lsvw_myqikan_page mine = Robolectric.buildActivity(lsvw_myqikan_page.class, new Intent()).setup().get();
		assertEquals("读者", row(mine, 0));
		// Only the first page of ten arrives, so display_m_sheet stops at 10 although more orders
		// exist.
		assertEquals(10, mine.display_m_sheet.size());
	}
}
