/*
 * Helpers for the tests: server() prepares the shared server and storage before a test, and
 * waitFor turns asynchronous page work into a blocking check.
 */
package busy.ranshine.yijuantong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowEnvironment;
import yijuantong.server.AppServer;

/** Shared by the tests: the server stand-in with fresh data, and waiting for background work. */
public class TestSupport {
	/** Starts stubs/server (once) and reloads its data file; the app's file cache goes to this test's own storage. */
	public static void server() {
		ShadowEnvironment.setExternalStorageState("mounted");
		AppServer.start();
		AppServer.reset();
	}

	/** Idles the main looper and sleeps in small steps until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs main-thread callbacks posted by background work, so the condition
			// sees their effects; the sleep then gives worker threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
