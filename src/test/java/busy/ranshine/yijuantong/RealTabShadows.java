/*
 * Declares shadow classes that Robolectric applies for the tab and activity-group classes; an
 * @Implements class with no @Implementation method intercepts nothing, so every call reaches the
 * framework code, while extending ShadowActivity or ShadowViewGroup means shadowOf on those
 * objects still returns that shadow type.
 */
package busy.ranshine.yijuantong;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Listed under "shadows" in robolectric.properties. Robolectric 4.18.1 replaces TabActivity,
 * ActivityGroup, TabHost and TabSpec with legacy fakes that never start the hosted activities.
 * These empty shadows take their place, so the real framework code runs; the last one stops
 * ActivityThread.startActivityNow (used by LocalActivityManager) from failing on SDK 34+.
 */
public final class RealTabShadows {
	private RealTabShadows() {}

	@Implements(TabActivity.class) public static class Tab extends ShadowActivity {}

	@Implements(ActivityGroup.class) public static class Group extends ShadowActivity {}

	@Implements(TabHost.class) public static class Host extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class) public static class Spec {}

	/**
	 * Named by string because the class is not in the public SDK, and applied only from SDK 34;
	 * its single method answers false for every intent.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) { return false; }
	}
}
