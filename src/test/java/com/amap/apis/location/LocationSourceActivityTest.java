/*
 * Tests the nearby-business map with a platform location fix. The fix makes LocationSourceActivity
 * load businesses as markers, and a marker's info window opens the shop page. The list button
 * opens SurroundLocationActivity with the same businesses, and the type button runs
 * SurroundGoodsTypeActivity for a result that relabels the button. markers reads the private
 * markerList by reflection, because the test needs the markers the activity holds at that moment.
 */
package com.amap.apis.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.yijuantong.TestSupport;
import busy.ranshine.yijuantong.entity.SerializableMarker;
import busy.ranshine.yijuantong.frame.goods_detail_tuangou;

import com.amap.api.maps2d.model.Marker;

import java.util.List;
import java.util.Map;

import net.jallarex.yijuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The map of nearby businesses, its category picker and its list, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class LocationSourceActivityTest {

	@SuppressWarnings("unchecked")
	static List<Marker> markers(LocationSourceActivity a) throws Exception {
		// getDeclaredField reaches the private field, and get returns the activity's own list
		// object, not a copy.
		java.lang.reflect.Field f = LocationSourceActivity.class.getDeclaredField("markerList");
		f.setAccessible(true);
		return (List<Marker>) f.get(a);
	}

	@Test
	public void aPlatformLocationLoadsTheNearbyBusinessesOntoTheMapAndTheirList() throws Exception {
		// The server is started in the test itself because the class has no @Before.
		TestSupport.server();
		LocationSourceActivity a = Robolectric.buildActivity(LocationSourceActivity.class, new Intent()).setup().get();
		// the device reports a fix in Nanning through Android's LocationManager
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(22.817);
		fix.setLongitude(108.3669);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// the first fix and the camera moves that follow it each reload the markers on the daemon's thread, which
		// destroys the markers of the reload before: take a marker of the latest reload and click its info window
		Intent infoWindow = null;
		// Up to 100 rounds. A round whose markers are replaced or emptied mid-click sleeps 50 ms
		// and tries again, and infoWindow stays null until a click gets through.
		for (int i = 0; infoWindow == null && i < 100; i++) {
			TestSupport.waitFor(() -> {
				try {
					// Two markers, one per business in the reply. Reflection errors count as not
					// ready yet.
					return markers(a).size() == 2;
				} catch (Exception e) {
					return false;
				}
			});
			try {
				Marker first = markers(a).get(0);
				assertEquals("老友记粉店 朝阳店", first.getTitle());
				// clickInfo is called directly, as a tap on the info window would call it.
				a.clickInfo(first);
				infoWindow = shadowOf(a).getNextStartedActivity();
			} catch (NullPointerException | IndexOutOfBoundsException reloaded) {
				Thread.sleep(50);
			}
		}
		// If every round failed, infoWindow is still null and this line fails the test.
		assertEquals("http://mobile.shopsvc.example/shop/5000.html", infoWindow.getStringExtra("url"));

		a.findViewById(R.id.marker_button).performClick();
		Intent listIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(SurroundLocationActivity.class.getName(), listIntent.getComponent().getClassName());
		SurroundLocationActivity list = Robolectric.buildActivity(SurroundLocationActivity.class, listIntent).setup().get();
		// txtyhqnumber shows the business count, the same two that appeared as markers.
		assertEquals("2", ((TextView) list.findViewById(R.id.txtyhqnumber)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.surround_list);
		TextView name = (TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtName);
		assertEquals("武鸣柠檬鸭", name.getText().toString());
		// A null view is enough for performItemClick here. Row 1 opens the page for shop 5001.
		rows.performItemClick(null, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(goods_detail_tuangou.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://mobile.shopsvc.example/shop/5001.html", detail.getStringExtra("url"));

		// the category button asks SurroundGoodsTypeActivity, which answers 1001 with the type
		a.findViewById(R.id.type_button).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		// The picker is started for a result under request code 1000.
		assertEquals(1000, ask.requestCode);
		SurroundGoodsTypeActivity types = Robolectric.buildActivity(SurroundGoodsTypeActivity.class, ask.intent).setup().get();
		types.findViewById(R.id.llyKTVType).performClick();
		assertTrue(types.isFinishing());
		assertEquals(1001, shadowOf(types).getResultCode());
		// receiveResult passes the picker's result code and intent back to the map activity, as
		// Android does once the picker finishes.
		shadowOf(a).receiveResult(ask.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("KTV", ((TextView) a.findViewById(R.id.type_button)).getText().toString());
	}
}
