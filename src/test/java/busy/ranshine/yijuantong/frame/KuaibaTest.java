/*
 * Robolectric tests that drive the coach-ticket pages (settings, passenger list and editor,
 * station picker, order lists, bought tickets) against the server that TestSupport.server() brings
 * up before each test. Page loads finish asynchronously, so every check first waits through
 * TestSupport.waitFor until a list adapter, header text or toast has settled. Only then does a
 * test read rows through row and text. Tests that need a user call YouzhengTest.signIn first. The
 * tests read and change the records in AppServer.data() directly, both to seed odd cases and to
 * check what a page sent.
 */
package busy.ranshine.yijuantong.frame;

import static busy.ranshine.yijuantong.frame.YouzhengTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yijuantong.server.AppServer;

/** Coach tickets: settings, passengers (list, add, delete), stations, orders, bought tickets. */
@RunWith(RobolectricTestRunner.class)
public class KuaibaTest {

	@Before
	public void setUp() {
		// Runs before every test; the passenger tests count on AppServer.data() holding exactly
		// two idcards at this point, since they assert counts of 2 and 3.
		TestSupport.server();
	}

	/**
	 * Explicit intent with no extras, aimed at the Robolectric application; callers chain putExtra
	 * where a page reads one.
	 */
	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** The row views of a list, once it holds n rows. */
	static View row(Activity a, int listId, int n, int pos) {
		ListView list = (ListView) a.findViewById(listId);
		// The adapter appears only after the page's asynchronous load, and the count changes again
		// after an add or delete. Waiting for exactly n rows keeps a stale list from being read,
		// e.g. waiting for 2 after a delete proves the reload ran.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		// A null convertView makes the adapter build a fresh row each call, so two calls for the
		// same position return different View objects with the same content.
		return list.getAdapter().getView(pos, null, list);
	}

	static String text(View row, int id) {
		// Casts blindly, so id must name a TextView (or subclass) inside the row; a missing id
		// throws NullPointerException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return YouzhengTest.text(a, id);
	}

	/** Picks an entry of the choice dialog a field opens. */
	static void choose(Activity a, int field, int entry) {
		// The click on the field opens a choice dialog; the entry is then looked up in the newest
		// dialog, so the field must open one synchronously.
		a.findViewById(field).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	@Test
	public void settingsAskToSignInThenOpenPassengers() throws Exception {
		// Signed out, the settings page shows a dialog at once from setup(); its dialog_down_load
		// button leads to the login chooser.
		kuaiba_setting_info_page page = Robolectric.buildActivity(kuaiba_setting_info_page.class, intent(kuaiba_setting_info_page.class)).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_down_load).performClick();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(sundry_login_page.class.getName(), login.getComponent().getClassName());
		assertEquals("true", login.getStringExtra("loginclose"));

		signIn();
		// Clears the recorded dialogs so the assertNull below proves the second, signed-in visit
		// opened none, rather than finding the first one again.
		ShadowDialog.reset();
		page = Robolectric.buildActivity(kuaiba_setting_info_page.class, intent(kuaiba_setting_info_page.class)).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		page.findViewById(R.id.peolist).performClick();
		assertEquals(kuaiba_peolist_page.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passengerAddedThenDeletedOnServer() throws Exception {
		signIn();
		ActivityController<kuaiba_peolist_page> ctl = Robolectric.buildActivity(kuaiba_peolist_page.class, intent(kuaiba_peolist_page.class)).setup();
		kuaiba_peolist_page list = ctl.get();
		// The list already holds two passengers; row 0 carries the first name and row 1 the
		// child-ticket class.
		assertEquals("张三", text(row(list, R.id.cardsList, 2, 0), R.id.name));
		assertEquals("儿童票", text(row(list, R.id.cardsList, 2, 1), R.id.peoCls));

		list.findViewById(R.id.addpeople).performClick();
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(kuaiba_edituser_page.class.getName(), add.intent.getComponent().getClassName());
		// Built from the very intent the list started, so any extras the list put on it reach the
		// editor.
		kuaiba_edituser_page edit = Robolectric.buildActivity(kuaiba_edituser_page.class, add.intent).setup().get();
		((EditText) edit.findViewById(R.id.editname)).setText("Tom&Jerry");
		// The same entry id, R.id.people, answers the sex, card-class and passenger-class dialogs,
		// which shows they share one dialog layout.
		choose(edit, R.id.editsex, R.id.people);
		choose(edit, R.id.editCardClass, R.id.people);
		choose(edit, R.id.editpeoCls, R.id.people);
		((EditText) edit.findViewById(R.id.editCardNumber)).setText("11010519491231002X");
		((EditText) edit.findViewById(R.id.editphone)).setText("13900000009");
		edit.findViewById(R.id.ivSubmit).performClick();
		// Submit posts to the server asynchronously and the page finishes only once the reply is
		// in, so the server checks below run after the write.
		TestSupport.waitFor(() -> edit.isFinishing());
		JSONArray cards = AppServer.data().getJSONArray("idcards");
		// The new passenger is appended as the third record; the name with "&" arrives whole, and
		// choosing people for the passenger class is sent as AdultOrChild "no".
		assertEquals(3, cards.length());
		assertEquals("11010519491231002X", cards.getJSONObject(2).getString("idcard"));
		assertEquals("Tom&Jerry", cards.getJSONObject(2).getString("title"));
		assertEquals("no", cards.getJSONObject(2).getString("AdultOrChild"));
		Intent result = shadowOf(edit).getResultIntent();
		// The id in the result intent is the one the server generated, which is what the list
		// needs to show and later delete the row.
		assertEquals(cards.getJSONObject(2).getString("id"), result.getStringExtra("id"));

		// Robolectric does not route results between separately built activities, so the editor's
		// result is handed to the list by hand.
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, result);
		View added = row(list, R.id.cardsList, 3, 2);
		assertEquals("Tom&Jerry", text(added, R.id.name));
		// Deleting the new row must reload the list to two rows and remove the record on the
		// server as well.
		added.findViewById(R.id.delcard).performClick();
		row(list, R.id.cardsList, 2, 0);
		assertEquals(2, AppServer.data().getJSONArray("idcards").length());
		assertFalse(AppServer.data().getJSONArray("idcards").toString().contains("Tom&Jerry"));
	}

	@Test
	public void passengerAddedAfterAFailedQueryIsShown() throws Exception {
		signIn();
		kuaiba_peolist_page list = Robolectric.buildActivity(kuaiba_peolist_page.class, intent(kuaiba_peolist_page.class)).setup().get();
		row(list, R.id.cardsList, 2, 0);
		// A failed reply tagged idcard_list is fed straight into the list's update callback, as
		// the network task would deliver it.
		CNetTaskItem none = new CNetTaskItem();
		none.m_json_the = new JSONObject("{\"result\":\"failed\",\"response\":\"idcard_list\"}");
		list.asynload_event_update_json(none);
		// The toast is posted to the main looper, so it is idled before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未查到旅客信息！", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.addpeople).performClick();
		// Result built by hand with id "3"; after the failed query the list must still become
		// visible and show this as a third row.
		Intent added = new Intent().putExtra("id", "3").putExtra("name", "李明").putExtra("idcard", "E98765432").putExtra("isChild", "no");
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, added);
		assertEquals(View.VISIBLE, list.findViewById(R.id.cardsList).getVisibility());
		assertEquals("李明", text(row(list, R.id.cardsList, 3, 2), R.id.name));
	}

	@Test
	public void passengerChecksRefuseBadInputThenTakeAPassport() throws Exception {
		signIn();
		kuaiba_edituser_page edit = Robolectric.buildActivity(kuaiba_edituser_page.class, intent(kuaiba_edituser_page.class)).setup().get();
		// With nothing filled in, submit is refused locally with the name toast and no request is
		// made.
		edit.findViewById(R.id.ivSubmit).performClick();
		assertEquals("请填写旅客姓名!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.editname)).setText("Tom&Jerry");
		// Sex is set to children while the passenger class stays people; the ID number differs
		// from the one accepted in the previous test only in its last character.
		choose(edit, R.id.editsex, R.id.children);
		choose(edit, R.id.editCardClass, R.id.people);
		choose(edit, R.id.editpeoCls, R.id.people);
		((EditText) edit.findViewById(R.id.editCardNumber)).setText("110105194912310021");
		((EditText) edit.findViewById(R.id.editphone)).setText("13900000009");
		edit.findViewById(R.id.ivSubmit).performClick();
		// The number is refused synchronously, the page stays open and the server still holds two
		// records, so nothing was sent.
		assertEquals("请填写正确的身份证号码!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(2, AppServer.data().getJSONArray("idcards").length());
		// a child travels on a passport
		choose(edit, R.id.editCardClass, R.id.canjun);
		choose(edit, R.id.editpeoCls, R.id.children);
		((EditText) edit.findViewById(R.id.editCardNumber)).setText("E98765432");
		edit.findViewById(R.id.ivSubmit).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		assertEquals("E98765432", AppServer.data().getJSONArray("idcards").getJSONObject(2).getString("idcard"));
		// Choosing children for the passenger class is sent as AdultOrChild "yes".
		assertEquals("yes", AppServer.data().getJSONArray("idcards").getJSONObject(2).getString("AdultOrChild"));
	}

	@Test
	public void pickStationOrCity() throws Exception {
		// The name extra "startname" puts the page in station mode: five stations are listed, the
		// fifth being checked here.
		ActivityController<kuaiba_selsite_page> ctl = Robolectric.buildActivity(kuaiba_selsite_page.class, intent(kuaiba_selsite_page.class).putExtra("name", "startname")).setup();
		kuaiba_selsite_page start = ctl.get();
		assertEquals("北海汽车总站", text(row(start, R.id.allsitelist, 5, 4), R.id.newsitename));
		ListView sites = (ListView) start.findViewById(R.id.allsitelist);
		// Clicking position 0 sets the result at once, carrying the station's id and name.
		sites.performItemClick(null, 0, 0);
		Intent picked = shadowOf(start).getResultIntent();
		assertEquals("1001", picked.getStringExtra("id"));
		assertEquals("南宁琅东站", picked.getStringExtra("name"));
		// a second visit stores the stations again without doubling them
		KeeperSundrySetting.allSiteList.clear();
		ctl.pause().resume();
		TestSupport.waitFor(() -> sites.getAdapter().getCount() > 0);
		assertEquals(5, sites.getAdapter().getCount());

		// With "endname" the page lists cities instead, and a pick goes to dcitytwo instead of the
		// result.
		kuaiba_selsite_page end = Robolectric.buildActivity(kuaiba_selsite_page.class, intent(kuaiba_selsite_page.class).putExtra("name", "endname")).setup().get();
		ListView cities = (ListView) end.findViewById(R.id.allsitelist);
		TestSupport.waitFor(() -> cities.getAdapter().getCount() > 0);
		// The first city's text is read from its row before the click, since the test asserts
		// whatever the server listed first.
		String city = text(cities.getAdapter().getView(0, null, cities), R.id.newsitename);
		cities.performItemClick(null, 0, 0);
		assertEquals(city, text(end, R.id.dcitytwo));
		end.findViewById(R.id.dcitytwo).performClick();
		// Clicking dcitytwo returns that city as the result's name extra.
		assertEquals(city, shadowOf(end).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void allOrdersShowUnfinishedAndOpenFinished() throws Exception {
		signIn();
		kuaiba_search_allorder_page page = Robolectric.buildActivity(kuaiba_search_allorder_page.class, intent(kuaiba_search_allorder_page.class)).setup().get();
		// The unfinished-orders header carries the count of locked tickets, two here, once the
		// load completes.
		TestSupport.waitFor(() -> text(page, R.id.nofinishorder).equals("未完成订单(2)"));
		assertEquals("2026-12-21", text(row(page, R.id.lgvList, 2, 1), R.id.ordertime));
		page.findViewById(R.id.sevenfinishorder).performClick();
		// sevenfinishorder opens the bought-tickets page with days passed as the string "7", not
		// an int.
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(kuaiba_buytickets_result_page.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("days"));
	}

	@Test
	public void allOrdersRefreshAfterSigningIn() throws Exception {
		kuaiba_search_allorder_page page = Robolectric.buildActivity(kuaiba_search_allorder_page.class, intent(kuaiba_search_allorder_page.class)).setup().get();
		// Signed out, the load answers with a toast; after signing in, refdata reloads the same
		// page instance without rebuilding it.
		TestSupport.waitFor(() -> "未查询到相关订票信息".equals(ShadowToast.getTextOfLatestToast()));
		signIn();
		page.findViewById(R.id.refdata).performClick();
		TestSupport.waitFor(() -> text(page, R.id.nofinishorder).equals("未完成订单(2)"));
	}

	@Test
	public void ordersShownWhenATicketLacksAField() throws Exception {
		signIn();
		// Copied through toString so that removing LineType leaves the original record whole; the
		// copy is appended as an extra locked ticket.
		JSONObject ticket = new JSONObject(AppServer.data().getJSONArray("locked_tickets").getJSONObject(0).toString());
		ticket.remove("LineType");
		AppServer.data().getJSONArray("locked_tickets").put(ticket);
		ListView all = (ListView) Robolectric.buildActivity(kuaiba_search_allorder_page.class, intent(kuaiba_search_allorder_page.class)).setup().get().findViewById(R.id.lgvList);
		ListView mine = (ListView) Robolectric.buildActivity(kuaiba_search_myorder_page.class, intent(kuaiba_search_myorder_page.class)).setup().get().findViewById(R.id.lgvList);
		// ListView.getCount lags the adapter until layout; requiring both to match and be non-zero
		// shows each page rendered its rows despite the missing field.
		TestSupport.waitFor(() -> all.getCount() > 0 && all.getCount() == all.getAdapter().getCount());
		TestSupport.waitFor(() -> mine.getCount() > 0 && mine.getCount() == mine.getAdapter().getCount());
	}

	@Test
	public void myOrdersCountTickets() throws Exception {
		signIn();
		kuaiba_search_myorder_page page = Robolectric.buildActivity(kuaiba_search_myorder_page.class, intent(kuaiba_search_myorder_page.class)).setup().get();
		// The header total counts the two tickets; row 0 then shows date, start station, route
		// name and price from the first ticket.
		TestSupport.waitFor(() -> text(page, R.id.ordercount).equals("总张数：2"));
		View ticket = row(page, R.id.lgvList, 2, 0);
		assertEquals("2026-12-20", text(ticket, R.id.ticketdate));
		assertEquals("南宁琅东站", text(ticket, R.id.beginTran));
		assertEquals("南宁-桂林", text(ticket, R.id.name));
		assertEquals("130", text(ticket, R.id.ticketPrice));
	}

	@Test
	public void boughtTicketsOfLastDays() throws Exception {
		signIn();
		// bought today, so within the last day whatever the date the test runs
		AppServer.data().getJSONArray("ticket_orders").getJSONObject(0).put("tInsert", java.time.LocalDate.now() + " 08:00:00");
		// days "1" limits the list to orders inserted within the last day, and it must settle at
		// exactly one row.
		kuaiba_buytickets_result_page page = Robolectric.buildActivity(kuaiba_buytickets_result_page.class, intent(kuaiba_buytickets_result_page.class).putExtra("days", "1")).setup().get();
		View ticket = row(page, R.id.lgvList, 1, 0);
		assertEquals("D7001", text(ticket, R.id.orderid));
		assertEquals("桂林汽车总站", text(ticket, R.id.txtEnd));
		// The count is shown with a unit suffix and the state as text, e.g. 2 tickets show as
		// "2张".
		assertEquals("2张", text(ticket, R.id.tickectCount));
		assertEquals("已支付", text(ticket, R.id.ticketState));
	}

	@Test
	public void boughtTicketsShownWhenAnOrderLacksAField() throws Exception {
		signIn();
		// Copy without PayMobile, given its own dealID so it cannot be mistaken for the original;
		// no days extra is passed here.
		JSONObject order = new JSONObject(AppServer.data().getJSONArray("ticket_orders").getJSONObject(0).toString());
		order.remove("PayMobile");
		AppServer.data().getJSONArray("ticket_orders").put(order.put("dealID", "D7002"));
		kuaiba_buytickets_result_page page = Robolectric.buildActivity(kuaiba_buytickets_result_page.class, intent(kuaiba_buytickets_result_page.class)).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lgvList);
		TestSupport.waitFor(() -> list.getCount() > 0 && list.getCount() == list.getAdapter().getCount());
		// The original order must still be the first row when a later order lacks a field.
		assertEquals("D7001", text(list.getAdapter().getView(0, null, list), R.id.orderid));
	}
}
