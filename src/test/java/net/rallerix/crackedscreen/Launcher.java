/*
 * Starts the app the way a home-screen launcher would and prints which activity ends up showing
 * and which one it started. It reads the launch intent from the package manifest, turns that
 * intent's component name into an Activity class, and takes that activity through create, start
 * and resume.
 */
package net.rallerix.crackedscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as a launcher would: `mvn -q test -Dtest=Launcher`.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activityClass =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Builds the activity with the launch intent itself, so the activity sees the same intent
		// it would get from a real launcher.
		Activity shown = Robolectric.buildActivity(activityClass, intent).create().start().resume().get();
		// This is the first activity the shown one started while it came up, or null if it started
		// none.
		Intent started = shadowOf(shown).getNextStartedActivity();
		System.out.println("Showing: " + shown.getClass().getName());
		System.out.println("Started: " + (started == null ? "nothing" : started.getComponent().getClassName()));
	}
}
