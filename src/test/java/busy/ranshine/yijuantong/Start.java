/*
 * Walks the app's launch path: starting from the manifest's launcher intent it builds and sets up
 * each activity in turn, waits up to about four seconds for it to start another, and stops at the
 * first screen that starts none. It then prints the class of that screen, plus the current child
 * for an activity group, and the text of every visible TextView beneath its window.
 */
package busy.ranshine.yijuantong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test; surefire runs it only when asked: mvn -q test -Dtest=Start). Starts stubs/server, then
 * runs the app under Robolectric from the manifest's launcher as Android would, following each started activity,
 * and prints the visible texts of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> screen = null;
		while (intent != null) {
			// The previous screen is paused and stopped before the next one is created, as happens
			// when Android switches activities.
			if (screen != null) screen.pause().stop();
			String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
			intent = null;
			for (int i = 0; i < 40 && intent == null; i++) { // up to 4 s for the screen's work and delayed starts
				// idleFor moves the looper clock 100 ms so delayed posts run, and the real sleep
				// lets background threads finish; 40 rounds make the 4 s.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		Activity a = screen.get();
		Activity tab = a instanceof ActivityGroup ? ((ActivityGroup) a).getCurrentActivity() : null;
		System.out.println("== " + a.getClass().getSimpleName() + (tab != null ? " / " + tab.getClass().getSimpleName() : ""));
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// isShown is false for a hidden view or any view under a hidden parent, so whole hidden
		// branches are skipped.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
