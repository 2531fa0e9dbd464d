/*
 * Robolectric tests open the coupon, flash-sale, promotion and keyword goods list pages against
 * the AppServer test server. They check the rows each page shows, the intents its row clicks
 * start, and the favourites added and removed in the server's fav_ data. The static helpers are
 * shared with GoodsDetailTest: signIn logs in with the server's own login reply, list opens a page
 * and waits for its rows, and started checks and returns the next started activity. Replies come
 * back through the daemon, so each check after a request polls with TestSupport.waitFor. setUp
 * sets fanli_mark to Z, so a mark left by signIn in one test never carries into the next.
 */
package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.service.DBServiceShanGou;
import busy.ranshine.yijuantong.service.asycload.CHelperJson;
import busy.ranshine.yijuantong.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.yijuantong.service.asycload.CNetTaskItem;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;
import busy.ranshine.yijuantong.tool.CHelperMisc;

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
import org.robolectric.shadows.ShadowToast;
import yijuantong.server.AppServer;

/** Coupons, flash sale, promotions: the lists, their rows, the favourites as the server stores them. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	@Before
	public void setUp() {
		TestSupport.server();
		CNetTaskDaemonSvc.sessionid_reset();
		CNetTaskDaemonSvc.fanli_mark = "Z";
	}

	/** Signs in with the server's own login reply, as the login pages do (is_vip "1" gives mark F, else G). */
	static KeeperSundrySetting signIn(String login, String pwd) throws Exception {
		CNetTaskItem reply = new CNetTaskItem();
		// Logs in by calling the server directly with CHelperJson rather than through a login
		// page, then hands the reply to the application the same way a task reply would reach it.
		reply.m_json_the = new JSONObject(new CHelperJson().getRequest(CHelperMisc.getHostCgi("user.login") + "login=" + login + "&pwd=" + pwd));
		KeeperSundrySetting app = (KeeperSundrySetting) RuntimeEnvironment.getApplication();
		// Fails the test on a refused login, so callers can rely on being signed in afterwards.
		assertTrue(app.set_userinfor_by_login_result(reply));
		// The mark is a static, set here by hand from arr.0.is_vip; in these tests lisi is the VIP
		// and zhangsan the plain user.
		CNetTaskDaemonSvc.fanli_mark = reply.m_json_the.getJSONObject("arr").getJSONObject("0").getString("is_vip").equals("1") ? "F" : "G";
		return app;
	}

	static <T extends asynlist_general_activity> T open(Class<T> page, Intent intent) {
		// setClass changes the caller's intent, so reusing one Intent for two pages points it at
		// the last class opened.
		return Robolectric.buildActivity(page, intent.setClass(RuntimeEnvironment.getApplication(), page)).setup().get();
	}

	/** Opens a list page and waits until it shows n rows. */
	static <T extends asynlist_general_activity> T list(Class<T> page, Intent intent, int n) {
		T act = open(page, intent);
		// Waits on both the rows and the adapter, whose count is one above the rows: for n of 2,
		// getCount must reach 3.
		TestSupport.waitFor(() -> act.display_m_sheet.size() == n && act.listView.getAdapter().getCount() == n + 1);
		return act;
	}

	static String rowText(asynlist_general_activity page, int row, int id) {
		// The row view is built fresh with a null convertView, so it shows what the adapter binds
		// now, not a recycled view.
		return ((TextView) page.listView.getAdapter().getView(row, null, page.listView).findViewById(id)).getText().toString();
	}

	static boolean favourite(String kind, String uid, String coupon) throws Exception {
		// optJSONArray gives null for a kind the server never stored, and the loop then falls
		// through to false.
		JSONArray favs = AppServer.data().optJSONArray("fav_" + kind);
		for (int i = 0; favs != null && i < favs.length(); i++)
			if (favs.getJSONObject(i).getString("uid").equals(uid) && favs.getJSONObject(i).getString("coupon").equals(coupon))
				return true;
		return false;
	}

	static Intent started(Activity act, Class<?> detail) {
		// getNextStartedActivity removes the intent it returns; if nothing was started it returns
		// null, and getComponent then throws.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(detail.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void brandCouponsOfClassOpenCouponDetail() throws Exception {
		// the home page's brand grid sends the class title
		goods_youhuiquan page = list(goods_youhuiquan.class, new Intent().putExtra("class_title", "服装"), 2);
		assertEquals("全场女装通用", rowText(page, 0, R.id.txtTitle));
		assertEquals("30", rowText(page, 0, R.id.txtPrice));
		// Position 1 is the second row; its coupon id and class text travel in the detail intent.
		page.listView.performItemClick(null, 1, 1);
		Intent next = started(page, goods_detail_wangluo.class);
		assertEquals("301", next.getStringExtra("id"));
		assertEquals("满100减10", next.getStringExtra("idClass"));

		// A brand with no coupons gets the empty-list text, not the no-data text.
		goods_youhuiquan none = open(goods_youhuiquan.class, new Intent().putExtra("class_title", "没有的品牌"));
		TestSupport.waitFor(() -> none.llyDisConnect.getVisibility() == View.VISIBLE);
		assertEquals("返回列表为空", ((TextView) none.findViewById(R.id.txtDisConnect)).getText().toString());
	}

	@Test
	public void couponColumnAddsFavouriteItsDetailRemoves() throws Exception {
		lsvw_youhuiquan_page page = list(lsvw_youhuiquan_page.class, new Intent(), 5);
		// signed out: the server refuses it
		page.listView.getAdapter().getView(0, null, page.listView).findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));

		signIn("zhangsan", "123456");
		String id = (String) page.display_m_sheet.get(1).get("id");
		// 10001 is the uid the server stores for zhangsan; the coupon is not yet among that user's
		// favourites.
		assertFalse(favourite("online", "10001", id));
		page.listView.getAdapter().getView(1, null, page.listView).findViewById(R.id.shoucang).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favourite("online", "10001", id));

		page.listView.performItemClick(null, 1, 1);
		// Builds the detail from the exact intent the row click started.
		goods_detail_koudai detail = Robolectric.buildActivity(goods_detail_koudai.class, started(page, goods_detail_koudai.class)).setup().get();
		assertEquals(page.display_m_sheet.get(1).get("title"), ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
		// On the pocket detail this tap removes the favourite and, once that succeeds, finishes
		// the page.
		detail.findViewById(R.id.yixuanzhong).performClick();
		TestSupport.waitFor(() -> detail.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(favourite("online", "10001", id));
	}

	@Test
	public void couponDetailAddsThenRemovesFavourite() throws Exception {
		signIn("zhangsan", "123456");
		goods_youhuiquan list = list(goods_youhuiquan.class, new Intent().putExtra("class_title", "服装"), 2);
		list.listView.performItemClick(null, 1, 1);
		goods_detail_wangluo page = Robolectric.buildActivity(goods_detail_wangluo.class, started(list, goods_detail_wangluo.class)).setup().get();
		assertEquals("满100减10", ((TextView) page.findViewById(R.id.titleName)).getText().toString());
		assertEquals("男装专区", ((TextView) page.findViewById(R.id.txtName)).getText().toString());
		// Coupon 301 is not yet a favourite, so the add icon shows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.weixuanzhong).getVisibility());

		// Each tap swaps the two icons once the server answers, so the test waits for the other
		// icon before it checks the server's data.
		page.findViewById(R.id.weixuanzhong).performClick();
		TestSupport.waitFor(() -> page.findViewById(R.id.yixuanzhong).getVisibility() == View.VISIBLE);
		assertTrue(favourite("online", "10001", "301"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.yixuanzhong).performClick();
		TestSupport.waitFor(() -> page.findViewById(R.id.weixuanzhong).getVisibility() == View.VISIBLE);
		assertFalse(favourite("online", "10001", "301"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// a coupon already among the user's favourites opens as added
		list.listView.performItemClick(null, 0, 0);
		goods_detail_wangluo saved = Robolectric.buildActivity(goods_detail_wangluo.class, started(list, goods_detail_wangluo.class)).setup().get();
		assertEquals(View.VISIBLE, saved.findViewById(R.id.yixuanzhong).getVisibility());
		assertEquals(View.GONE, saved.findViewById(R.id.weixuanzhong).getVisibility());
	}

	@Test
	public void pocketCouponDetailSignedOutFailsToRemove() throws Exception {
		// the intent a coupon row sends (asynlist_general_activity's row click)
		Intent intent = new Intent().putExtra("id", "300").putExtra("idClass", "满200减30").putExtra("txtName", "全场女装通用")
				.putExtra("txtPrice", "30").putExtra("txtPriceUnit", "元").putExtra("imageName1", "");
		goods_detail_koudai out = open(goods_detail_koudai.class, intent);
		out.findViewById(R.id.yixuanzhong).performClick();
		TestSupport.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// A failed remove leaves the page open, unlike the signed-in remove, which finishes it.
		assertFalse(out.isFinishing());
	}

	@Test
	public void flashSaleListCachesRowsAndOpensGoods() throws Exception {
		main_shangou_page page = list(main_shangou_page.class, new Intent(), 4);
		assertEquals("纯棉T恤", rowText(page, 0, R.id.txtTitle));
		// the first three rows are kept in the database: shown next time, even offline
		TestSupport.waitFor(() -> new DBServiceShanGou(page).getShanGouList().size() == 3);
		// a second later the page marks the list cached; a new page still shows the cached rows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With no active network, the second page can only show the three cached rows.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main_shangou_page again = open(main_shangou_page.class, new Intent());
		assertEquals(3, again.listView.getAdapter().getCount() - 1);
		assertEquals("纯棉T恤", rowText(again, 0, R.id.txtTitle));
		// A cached row still opens the flash-sale detail with its own num_iid.
		again.listView.performItemClick(null, 0, 0);
		assertEquals("600", started(again, goods_detail_shangou.class).getStringExtra("num_iid"));

		// The first page keeps its four server rows; row 1 carries the discount type and value,
		// and urlList holds the urls of all four rows.
		page.listView.performItemClick(null, 1, 1);
		Intent next = started(page, goods_detail_shangou.class);
		assertEquals("601", next.getStringExtra("num_iid"));
		assertEquals("折扣", next.getStringExtra("youhuitype"));
		assertEquals("5", next.getStringExtra("zhecono"));
		assertEquals("http://mobile.shopsvc.example/item/601.html", next.getStringExtra("url"));
		assertEquals(4, next.getStringArrayListExtra("urlList").size());
	}

	@Test
	public void promotionListOpensEventDetail() throws Exception {
		// The expected count comes from the server's fixture, so the test follows it.
		int n = AppServer.data().getJSONArray("activities").length();
		main_huodonghui_page page = list(main_huodonghui_page.class, new Intent(), n);
		assertEquals("双十二狂欢", rowText(page, 0, R.id.txtTitle));
		page.listView.performItemClick(null, 0, 0);
		Intent next = started(page, goods_detail_huodong.class);
		assertEquals("返利", next.getStringExtra("name"));
		assertEquals("700", next.getStringExtra("num_iid"));
		assertEquals("http://mobile.shopsvc.example/act/700.html", next.getStringExtra("url"));
	}

	@Test
	public void taobaoGoodsOfKeywordOpenRebateDetail() throws Exception {
		// its callers send the keyword as "keyword" and "title"
		goodslist_taobao_category page = list(goodslist_taobao_category.class, new Intent().putExtra("keyword", "纯棉").putExtra("title", "纯棉"), 2);
		assertEquals("纯棉", ((TextView) page.findViewById(R.id.titleName)).getText().toString());
		assertEquals("纯棉衬衫", rowText(page, 1, R.id.txtTitle));
		assertEquals("129.00", rowText(page, 1, R.id.txtPrice));
		page.listView.performItemClick(null, 1, 1);
		Intent next = started(page, goods_detail_taobao.class);
		assertEquals("返利", next.getStringExtra("name"));
		assertEquals("604", next.getStringExtra("num_iid"));
		assertEquals("纯棉衬衫", next.getStringExtra("title"));
		// position is the clicked row's index, which a detail page uses to step through urlList.
		assertEquals(1, next.getIntExtra("position", -1));
		// urlList is in row order, so item 0 is the first row's url (600) even though row 1 was
		// clicked.
		assertEquals("http://mobile.shopsvc.example/item/600.html", next.getStringArrayListExtra("urlList").get(0));

		goodslist_taobao_category none = open(goodslist_taobao_category.class, new Intent().putExtra("keyword", "没有的商品").putExtra("title", "没有的商品"));
		TestSupport.waitFor(() -> none.llyDisConnect.getVisibility() == View.VISIBLE);
		// A keyword with no matches gets this page's own text, not the list base's empty-list
		// text.
		assertEquals("没有找到相关商品", ((TextView) none.findViewById(R.id.txtDisConnect)).getText().toString());
	}
}
