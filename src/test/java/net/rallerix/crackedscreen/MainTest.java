/*
 * Tests Main, the app's cracked-screen activity, under Robolectric. Main runs under the test's
 * control: the tests set its preferences, send it accelerometer samples, clicks, menu picks and
 * key presses, and move the main looper's clock. The checks look at the picture Main shows, the
 * sound player it created, how long the device vibrated and the activities it starts. setUp is run
 * before each test and gives every test a fake sensor and a hook that records each player Main
 * creates. Most tests use launchAfterFirstRun, so the first-run guide is out of the way before the
 * checks.
 */
package net.rallerix.crackedscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Main's package is instrumented so that its System.currentTimeMillis follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.rallerix.crackedscreen")
public class MainTest {

	private Application app;
	/**
	 * Registered in setUp so that Main finds an accelerometer. The shake samples are sent as
	 * coming from this sensor.
	 */
	private Sensor accelerometer;
	/** The player that Main created last. */
	private MediaPlayer player;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Every sound reports being 500 ms long with no preparation delay, so the players Main
		// creates can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Runs on each MediaPlayer creation, so player tracks the newest one. Tests compare it
		// across steps to tell a reused player from a new one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
	}

	private SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	/** Launches Main once for its first run, which Howto then covers, and again. */
	private ActivityController<Main> launchAfterFirstRun() {
		// The first instance is only paused and stopped. The Howto it started is left unchecked.
		Robolectric.buildActivity(Main.class).setup().pause().stop();
		return Robolectric.buildActivity(Main.class).create().start().resume();
	}

	private static ImageView image(Main main) {
		return main.findViewById(R.id.image);
	}

	private static int shownPicture(Main main) {
		// A hidden image fails here, rather than returning the drawable it last held.
		assertEquals(View.VISIBLE, image(main).getVisibility());
		return shadowOf(image(main).getDrawable()).getCreatedFromResId();
	}

	private static void idle(long millis) {
		// Runs the main-looper tasks that fall due within millis. Since Main's package is
		// instrumented, Main's clock moves by the same amount.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	private long vibratedMillis() {
		// This is the length of the last vibrate call, or 0 if Main never vibrated.
		return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
	}

	/** Picks an item of Main's options menu as inflated from its resource. */
	private static void select(Main main, int id) {
		Menu menu = new RoboMenu(main);
		// The menu is filled by Main's own code, so the ids must exist in Main's menu resource.
		// The assertTrue below fails if Main does not handle the item.
		main.onCreateOptionsMenu(menu);
		assertTrue(main.onOptionsItemSelected(menu.findItem(id)));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchStartsHowtoAndALaterLaunchDoesNot() {
		settings().putString("trigger", "1").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Robolectric gives each test fresh preferences, so this build is the app's first run. The
		// second build in the same test sees what the first one stored.
		Main first = Robolectric.buildActivity(Main.class, launch).setup().get();
		assertEquals(Howto.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		Main later = Robolectric.buildActivity(Main.class, launch).setup().get();
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void cracksAtStartWithSoundThenVibration() {
		Main main = launchAfterFirstRun().get();

		// No trigger is set here, and Main cracks as soon as it starts.
		assertEquals(R.drawable.cracked, shownPicture(main));
		assertEquals(R.raw.cracking, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		// The vibration is posted 250 ms after the crack: nothing at 249 ms, then a 300 ms buzz at
		// 250 ms.
		idle(249);
		assertEquals(0, vibratedMillis());
		idle(1);
		assertEquals(300, vibratedMillis());
	}

	/** Shakes Main with two samples 101 ms apart whose summed values differ by change. */
	private boolean shakeCracks(String sensitivity, float change) {
		settings().putString("trigger", "1").putString("sensitivity", sensitivity).commit();
		ActivityController<Main> controller = launchAfterFirstRun();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// Both samples go to every registered listener. The first sets a baseline of 0 for the
		// summed axes.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 0 }).build());
		// The clock moves 101 ms between the samples, the spacing that the rate in the comment
		// below assumes.
		idle(101);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { change / 2, 0, change / 2 }).build());
		boolean cracked = image(controller.get()).getVisibility() == View.VISIBLE;
		// Closing Main works whether or not the shake cracked.
		controller.pause().stop().destroy();
		return cracked;
	}

	@Test
	public void shakeCracksOnlyOverTheChosenSensitivity() {
		// 101 ms apart, a change of 1.0 gives a force of about 99.
		assertFalse(shakeCracks("0", 7f));
		assertTrue(shakeCracks("0", 7.1f));
		assertFalse(shakeCracks("1", 4f));
		assertTrue(shakeCracks("1", 4.1f));
		assertFalse(shakeCracks("2", 1f));
		assertTrue(shakeCracks("2", 1.1f));
	}

	@Test
	public void touchCracksOnlyWithTheTouchTrigger() {
		settings().putString("trigger", "1").commit();
		Main main = launchAfterFirstRun().get();
		// With the shake trigger, a tap leaves the image hidden.
		main.findViewById(R.id.imageContainer).performClick();
		assertEquals(View.INVISIBLE, image(main).getVisibility());

		// The trigger is changed while Main is running, which shows that Main reads it again on
		// each tap.
		settings().putString("trigger", "2").commit();
		main.findViewById(R.id.imageContainer).performClick();
		assertEquals(R.drawable.cracked, shownPicture(main));
	}

	@Test
	public void crackItCracksWhateverTheTriggerOnceUntilCleanIt() {
		settings().putString("trigger", "1").commit();
		Main main = launchAfterFirstRun().get();
		select(main, R.id.crack_button);
		MediaPlayer firstPlayer = player;

		// A different picture is chosen, but the screen is already cracked. The second crack
		// reuses the first player and keeps the old picture.
		settings().putString("picture", "2").commit();
		select(main, R.id.crack_button);
		assertSame(firstPlayer, player);
		assertEquals(R.drawable.cracked, shownPicture(main));

		select(main, R.id.reset_button);
		assertEquals(View.INVISIBLE, image(main).getVisibility());
		// After a reset, cracking again releases the old player (state END), makes a new one and
		// uses the picture now set.
		select(main, R.id.crack_button);
		assertNotSame(firstPlayer, player);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
		assertEquals(R.drawable.bullet, shownPicture(main));
	}

	@Test
	public void settingsChoicesApplyToTheNextCrack() {
		// Picture "1" shows cracked2 and sound "2" loads the bullet sound. With sound off, the
		// player is still created but never started. With vibration off, nothing vibrates even
		// after the 250 ms delay.
		settings().putString("trigger", "2").putString("picture", "1").putString("sound", "2")
				.putBoolean("soundenable", false).putBoolean("vibration", false).commit();
		Main main = launchAfterFirstRun().get();
		View screen = main.findViewById(R.id.imageContainer);
		screen.performClick();
		idle(250);

		assertEquals(R.drawable.cracked2, shownPicture(main));
		assertEquals(R.raw.bullet, shadowOf(player).getSourceResId());
		assertFalse(player.isPlaying());
		assertEquals(0, vibratedMillis());

		// The next crack picks up picture "2" (bullet) and sound "1" (glass) without a relaunch.
		settings().putString("picture", "2").putString("sound", "1").commit();
		select(main, R.id.reset_button);
		screen.performClick();
		assertEquals(R.drawable.bullet, shownPicture(main));
		assertEquals(R.raw.glass, shadowOf(player).getSourceResId());
	}

	@Test
	public void aPictureChosenInSettingsIsTheOneMainCracksWith() {
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(6, screen.getPreferenceScreen().getPreferenceCount());
		((android.preference.ListPreference) screen.findPreference("picture")).setValueIndex(2);

		// In Settings, index 2 of the picture list writes the same preference that makes Main show
		// the bullet picture on the next launch.
		assertEquals(R.drawable.bullet, shownPicture(launchAfterFirstRun().get()));
	}

	@Test
	public void hideAdsHidesTheAdView() {
		Main main = launchAfterFirstRun().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ad).getVisibility());
		// Hiding the ads sets the view to GONE, so it no longer takes up layout space.
		select(main, R.id.ads_button);
		assertEquals(View.GONE, main.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void menuOpensSettingsMoreAppsAndAbout() {
		Main main = launchAfterFirstRun().get();
		select(main, R.id.settings_button);
		assertEquals(Settings.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		select(main, R.id.more_button);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The More apps item opens a market search for the publisher as an ACTION_VIEW intent.
		assertEquals("market://search?q=pub:ExamplePublisher", market.getDataString());
		select(main, R.id.about_button);
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());

		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals(app.getString(R.string.about_program), text(screen, R.id.about_content));
		// About shows the app icon in the window's left_icon slot of the platform title bar.
		ImageView icon = screen.getWindow().getDecorView()
				.findViewById(Resources.getSystem().getIdentifier("left_icon", "id", "android"));
		assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backGivesAFreshPlayerThatDestroyReleases() {
		settings().putString("trigger", "1").putString("sound", "2").commit();
		// Key events reach the activity through its window, once that shows.
		ActivityController<Main> controller = launchAfterFirstRun().visible();
		Main main = controller.get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back prepares a new player from the chosen sound (bullet for "2") and finishes Main.
		assertEquals(R.raw.bullet, shadowOf(player).getSourceResId());
		assertTrue(main.isFinishing());

		controller.pause().stop().destroy();
		// Destroying Main releases that latest player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void howtoShowsTheGuideAndGotItClosesIt() {
		// This is a first run, so Main's next started activity is Howto, and the Howto is built
		// from that same intent.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Howto howto = Robolectric.buildActivity(Howto.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals(app.getString(R.string.howto_desc), text(howto, R.id.howto_text));
		// Howto shows an ad view of its own.
		assertEquals(View.VISIBLE, howto.findViewById(R.id.ad).getVisibility());
		howto.findViewById(R.id.gotit).performClick();
		assertTrue(howto.isFinishing());
	}
}
