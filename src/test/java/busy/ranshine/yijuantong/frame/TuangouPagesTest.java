/*
 * Drives the group-buy activities through Robolectric. Each test builds an activity, waits with
 * TestSupport.waitFor until the server replies reach display_m_sheet or the static lists in
 * KeeperSundrySetting, then clicks views and rows and checks the texts, the started intents and
 * the saved preferences. setUp sets the static city and position before every test because the
 * activities read them and a city pick in one test overwrites addressName. The helpers read and
 * click rows through the adapter's getView, so a row can be reached whether or not the list has
 * been laid out.
 */
package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.service.ServicePreferences;
import busy.ranshine.yijuantong.setting.KeeperSundrySetting;

import java.util.Arrays;
import java.util.Locale;

import net.jallarex.yijuantong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The group-buy lists, the search and the city picker, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TuangouPagesTest {

	@Before
	public void setUp() {
		TestSupport.server();
		// the home page's location fix sets the city and the position (main_new_official_page.onLocationChanged)
		KeeperSundrySetting.addressName = "南宁";
		KeeperSundrySetting.lat = 22.817;
		KeeperSundrySetting.lon = 108.3669;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row's text in the list as the adapter draws it. */
	static String rowText(ListView list, int position, int id) {
		// A null convertView makes the adapter bind a new row on every call, so the text is what
		// the adapter binds at that position rather than a recycled view's leftover.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void clickRow(AdapterView<?> list, int position) {
		// performItemClick needs a view, so a freshly bound row is passed, with the position also
		// used as the id. This fires the list's OnItemClickListener without layout or touch
		// events.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void twoPageListsDealsOfTheHomeCategoryWithCityCategoryAndSortFilters() {
		// The category extra chooses the home category the list opens on. setup() runs create,
		// start and resume, so the first request is already sent when this returns.
		main_tuangou_two_page a = Robolectric.buildActivity(main_tuangou_two_page.class,
				new Intent().putExtra("category", "美食")).setup().get();
		// The reply arrives asynchronously, so the test waits on the data list and not on the
		// drawn rows.
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 5);
		ListView list = (ListView) a.findViewById(R.id.lgvList);
		assertEquals("老友粉双人套餐", rowText(list, 0, R.id.txtTitle));
		// sortZheKou later opens the city panel, so its label holds the current city from setUp.
		assertEquals("南宁", text(a, R.id.zheKouText));
		clickRow(list, 0);
		// getNextStartedActivity removes the intent it returns, so later checks see only
		// activities started after this one.
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(goods_detail_tuangou.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://mobile.shopsvc.example/deal/100.html", detail.getStringExtra("url"));

		// the chosen sort goes with the request: 价格最低 puts the cheapest deal first
		a.findViewById(R.id.sortXiaoLiang).performClick();
		ListView sorts = (ListView) a.findViewById(R.id.sortTypelv);
		assertEquals("价格最低", rowText(sorts, 1, R.id.text));
		clickRow(sorts, 1);
		assertEquals("价格最低", text(a, R.id.xiaoLiangText));
		// Picking a sort closes the panel and sends a new request.
		assertEquals(View.GONE, a.findViewById(R.id.sortType).getVisibility());
		// The wait also checks the first title, because the earlier five deals alone would already
		// meet the size test.
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 5 && "螺蛳粉单人餐".equals(a.display_m_sheet.get(0).get("title")));

		// the city and category replies fill the panels
		TestSupport.waitFor(() -> KeeperSundrySetting.groupCityList.size() > 1 && KeeperSundrySetting.huodonglanmu.size() == 5);
		// The panel is opened only after groupCityList holds more than one city, so row 1 exists
		// when it is read.
		a.findViewById(R.id.sortZheKou).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.cityType).getVisibility());
		ListView cities = (ListView) a.findViewById(R.id.cityTypelv);
		assertEquals("桂林", rowText(cities, 1, R.id.text));
		clickRow(cities, 1);
		// A city pick writes the static addressName, which the reload that follows reads.
		assertEquals("桂林", KeeperSundrySetting.addressName);
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 1 && "桂林米粉套餐".equals(a.display_m_sheet.get(0).get("title")));

		a.findViewById(R.id.sortPrice).performClick();
		ListView categories = (ListView) a.findViewById(R.id.gvType);
		// Row 4 is the last of the five categories waited for in huodonglanmu.
		assertEquals("酒店", rowText(categories, 4, R.id.text));
		clickRow(categories, 4);
		assertEquals("酒店", text(a, R.id.priceText));
		// The city and category filters combine: 桂林 with 酒店 gives one deal.
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 1 && "漓江边双床房".equals(a.display_m_sheet.get(0).get("title")));
		// 南宁 has no 酒店 deal: the empty reply says so
		a.findViewById(R.id.sortZheKou).performClick();
		// cities still refers to the same ListView, so row 0 picks 南宁 again while 酒店 stays
		// selected.
		clickRow(cities, 0);
		// An empty reply shows llyDisConnect with its message and clears display_m_sheet instead
		// of keeping 桂林's deal.
		TestSupport.waitFor(() -> a.findViewById(R.id.llyDisConnect).getVisibility() == View.VISIBLE);
		assertEquals("返回列表为空", text(a, R.id.txtDisConnect));
		assertEquals(0, a.display_m_sheet.size());

		// The search button leaves the list and opens the search page.
		a.findViewById(R.id.searchBtn).performClick();
		assertEquals(tuangou_search_page.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void huodongPageListsTheDealsOfTheCategoryPickedOnTheStrip() {
		main_new_huodong_page a = Robolectric.buildActivity(main_new_huodong_page.class, new Intent()).setup().get();
		GridView strip = (GridView) a.findViewById(R.id.mGridView);
		// the category reply fills the strip
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 5 && strip.getNumColumns() == 5);
		assertEquals("丽人", ((TextView) strip.getAdapter().getView(3, null, strip).findViewById(R.id.mText)).getText().toString());
		assertEquals("老友粉双人套餐", a.display_m_sheet.get(0).get("title"));
		// Picking 丽人 sends a new request that returns its one deal, shows the name in tuangoucls
		// and saves it under tgname.
		clickRow(strip, 3);
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 1 && "精致美甲".equals(a.display_m_sheet.get(0).get("title")));
		assertEquals("丽人", text(a, R.id.tuangoucls));
		assertEquals("丽人", new ServicePreferences(a).getPreferences().get("tgname"));
		// bigSearch leads to the same search page as the list page's search button.
		a.findViewById(R.id.bigSearch).performClick();
		assertEquals(tuangou_search_page.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchPageShowsHotWordsAndOpensTheResultsForAWord() {
		KeeperSundrySetting.itemList.clear(); // a fresh install: no hot words yet
		tuangou_search_page a = Robolectric.buildActivity(tuangou_search_page.class, new Intent()).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.searchGridview);
		// the first open shows the server's hot words as they arrive
		TestSupport.waitFor(() -> grid.getChildCount() == 6);
		// Here the adapter's view is itself the TextView, not a row holding a child id.
		TextView cell = (TextView) grid.getAdapter().getView(3, null, grid);
		assertEquals("火锅", cell.getText().toString());
		// The cast fails unless the cell's background is a ColorDrawable.
		assertEquals(0xFFB22222, ((android.graphics.drawable.ColorDrawable) cell.getBackground()).getColor());
		// A hot word opens the results page with the word as the name extra.
		clickRow(grid, 3);
		Intent results = shadowOf(a).getNextStartedActivity();
		assertEquals(goodslist_tuangou_search_category.class.getName(), results.getComponent().getClassName());
		assertEquals("火锅", results.getStringExtra("name"));

		((TextView) a.findViewById(R.id.searchTxt)).setText("  ");
		a.findViewById(R.id.searchBtn).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("请输入搜索的关键字", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.searchTxt)).setText(" 老友 ");
		a.findViewById(R.id.searchBtn).performClick();
		assertEquals("老友", shadowOf(a).getNextStartedActivity().getStringExtra("name"));
	}

	@Test
	public void searchResultsListNearbyBusinessesForTheWordOrSayTheListIsEmpty() {
		// The name extra is the search word. It is shown on priceText, and the sort starts at
		// 离我最近.
		goodslist_tuangou_search_category a = Robolectric.buildActivity(goodslist_tuangou_search_category.class,
				new Intent().putExtra("name", "粉")).setup().get();
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 1);
		ListView list = (ListView) a.findViewById(R.id.lgvList);
		assertEquals("老友记粉店", rowText(list, 0, R.id.txtTitle));
		assertEquals("粉", text(a, R.id.priceText));
		assertEquals("离我最近", text(a, R.id.xiaoLiangText));
		clickRow(list, 0);
		// A business row opens its shop page URL, unlike the deal rows, which open deal pages.
		assertEquals("http://mobile.shopsvc.example/shop/5000.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

		// A second activity in the same test, for a word with no match: the empty reply shows the
		// same llyDisConnect message as the deal list does.
		goodslist_tuangou_search_category none = Robolectric.buildActivity(goodslist_tuangou_search_category.class,
				new Intent().putExtra("name", "潜水")).setup().get();
		TestSupport.waitFor(() -> none.findViewById(R.id.llyDisConnect).getVisibility() == View.VISIBLE);
		assertEquals("返回列表为空", text(none, R.id.txtDisConnect));
		assertEquals(0, none.display_m_sheet.size());
	}

	@Test
	public void cityListIndexesTheCitiesByLetterAndAPickSetsTheCurrentCity() {
		bendi_shenghuo_list a = Robolectric.buildActivity(bendi_shenghuo_list.class, new Intent()).setup().get();
		// row 0 is the current city, then the Guangxi cities the server lists
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 5);
		ListView list = (ListView) a.findViewById(R.id.lgvList);
		assertEquals("桂林", rowText(list, 2, R.id.txtTitle));
		// mAlphaIndexMap is static and maps a first letter to the row where its cities start. 桂林
		// at row 2 gives G the value 2.
		assertEquals(Integer.valueOf(2), bendi_shenghuo_list.mAlphaIndexMap.get("G"));
		// No location fix has arrived yet, so the first txtTitle still holds the waiting text.
		assertEquals("正在获取当前城市...", text(a, R.id.txtTitle));

		((TextView) a.findViewById(R.id.searchCityName)).setText("北海");
		// Searching by name selects that city's row, 4 for 北海, and leaves the page open.
		a.findViewById(R.id.searchCityBtn).performClick();
		assertEquals(4, list.getSelectedItemPosition());

		// A pick writes the city to both the static addressName and the curCity preference, then
		// finishes the page.
		clickRow(list, 2);
		assertEquals("桂林", KeeperSundrySetting.addressName);
		assertEquals("桂林", new ServicePreferences(a).getPreferences().get("curCity"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cityListTakesTheCurrentCityFromTheFirstLocationFix() {
		bendi_shenghuo_list a = Robolectric.buildActivity(bendi_shenghuo_list.class, new Intent()).setup().get();
		TestSupport.waitFor(() -> a.display_m_sheet.size() == 5);
		// no last known location: the device's first fix names the city
		Address guilin = new Address(Locale.CHINA);
		guilin.setLocality("桂林市");
		// geocoder is a private static field, so it is reached by reflection, and its shadow is
		// told to resolve any position to 桂林市.
		shadowOf((Geocoder) ReflectionHelpers.getStaticField(bendi_shenghuo_list.class, "geocoder")).setFromLocation(Arrays.asList(guilin));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(25.27);
		fix.setLongitude(110.29);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the activity's registered listener. Idling the main
		// looper then runs what that listener posted.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The locality 桂林市 loses its 市 suffix in both the title and the curCity preference.
		assertEquals("当前城市-桂林", text(a, R.id.txtTitle));
		assertEquals("桂林", new ServicePreferences(a).getPreferences().get("curCity"));
	}
}
