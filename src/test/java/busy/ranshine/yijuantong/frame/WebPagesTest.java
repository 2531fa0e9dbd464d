/*
 * Checks that the two web activities load the URL from their intent extras into R.id.webview, read
 * back as the WebView shadow's last loaded URL, and that the deal page's back button finishes it.
 */
package busy.ranshine.yijuantong.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import net.jallarex.yijuantong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The deal page and the pushed page in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void dealPageLoadsItsUrlAndBackLeaves() {
		// No server is started in this class, because only the requested URL is checked, not the
		// page's content.
		goods_detail_tuangou a = Robolectric.buildActivity(goods_detail_tuangou.class,
				new Intent().putExtra("url", "http://mobile.shopsvc.example/deal/100.html")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("http://mobile.shopsvc.example/deal/100.html", shadowOf(web).getLastLoadedUrl());
		// ibReback finishes the activity itself instead of going back in the WebView's history.
		a.findViewById(R.id.ibReback).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pushedPageLoadsTheContentUrl() {
		// main_new_tab_frame / main_new_official_page send a pushed "http:" message as "content"
		webview_load_page a = Robolectric.buildActivity(webview_load_page.class,
				new Intent().putExtra("content", "http://mobile.shopsvc.example/act/700.html")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		assertEquals("http://mobile.shopsvc.example/act/700.html", shadowOf(web).getLastLoadedUrl());
	}
}
