package net.rallerix.crackedscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/** Main's package is instrumented so that its System.currentTimeMillis follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.rallerix.crackedscreen")
public class MainTest {

	private Application app;
	private Sensor accelerometer;
	/** The player that Main created last. */
	private MediaPlayer player;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
	}

	private SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}

	/** Launches Main once for its first run, which Howto then covers, and again. */
	private ActivityController<Main> launchAfterFirstRun() {
		Robolectric.buildActivity(Main.class).setup().pause().stop();
		return Robolectric.buildActivity(Main.class).create().start().resume();
	}

	private static ImageView image(Main main) {
		return main.findViewById(R.id.image);
	}

	private static int shownPicture(Main main) {
		assertEquals(View.VISIBLE, image(main).getVisibility());
		return shadowOf(image(main).getDrawable()).getCreatedFromResId();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	private long vibratedMillis() {
		return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
	}

	private static ShadowMediaPlayer shadowOfPlayer(MediaPlayer mp) {
		return (ShadowMediaPlayer) shadowOf(mp);
	}

	@Test
	public void firstLaunchStartsHowtoAndALaterLaunchDoesNot() {
		settings().putString("trigger", "1").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Main first = Robolectric.buildActivity(Main.class, launch).setup().get();
		assertEquals(Howto.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		Main later = Robolectric.buildActivity(Main.class, launch).setup().get();
		assertNull(shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void cracksAtStartWithSoundThenVibration() {
		Main main = launchAfterFirstRun().get();

		assertEquals(R.drawable.cracked, shownPicture(main));
		assertEquals(R.raw.cracking, shadowOfPlayer(player).getSourceResId());
		assertTrue(player.isPlaying());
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
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 0 }).build());
		idle(101);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { change / 2, 0, change / 2 }).build());
		boolean cracked = image(controller.get()).getVisibility() == View.VISIBLE;
		controller.pause().stop();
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
		main.findViewById(R.id.imageContainer).performClick();
		assertEquals(View.INVISIBLE, image(main).getVisibility());

		settings().putString("trigger", "2").commit();
		main.findViewById(R.id.imageContainer).performClick();
		assertEquals(R.drawable.cracked, shownPicture(main));
	}

	@Test
	public void aCrackWhileCrackedDoesNothingUntilCleanIt() {
		settings().putString("trigger", "2").commit();
		Main main = launchAfterFirstRun().get();
		View screen = main.findViewById(R.id.imageContainer);
		screen.performClick();
		MediaPlayer firstPlayer = player;

		settings().putString("picture", "2").commit();
		screen.performClick();
		assertSame(firstPlayer, player);
		assertEquals(R.drawable.cracked, shownPicture(main));

		shadowOf(main).clickMenuItem(R.id.reset_button);
		assertEquals(View.INVISIBLE, image(main).getVisibility());
		screen.performClick();
		assertNotSame(firstPlayer, player);
		assertEquals(R.drawable.bullet, shownPicture(main));
	}

	@Test
	public void settingsChoicesApplyToTheNextCrack() {
		settings().putString("trigger", "1").putString("picture", "1").putString("sound", "2")
				.putBoolean("soundenable", false).putBoolean("vibration", false).commit();
		Main main = launchAfterFirstRun().get();
		shadowOf(main).clickMenuItem(R.id.crack_button);
		idle(250);

		assertEquals(R.drawable.cracked2, shownPicture(main));
		assertEquals(R.raw.bullet, shadowOfPlayer(player).getSourceResId());
		assertFalse(player.isPlaying());
		assertEquals(0, vibratedMillis());

		settings().putString("picture", "2").putString("sound", "1").commit();
		shadowOf(main).clickMenuItem(R.id.reset_button);
		shadowOf(main).clickMenuItem(R.id.crack_button);
		assertEquals(R.drawable.bullet, shownPicture(main));
		assertEquals(R.raw.glass, shadowOfPlayer(player).getSourceResId());
	}

	@Test
	public void aPictureChosenInSettingsIsTheOneMainCracksWith() {
		Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(6, screen.getPreferenceScreen().getPreferenceCount());
		((android.preference.ListPreference) screen.findPreference("picture")).setValueIndex(2);

		assertEquals(R.drawable.bullet, shownPicture(launchAfterFirstRun().get()));
	}
}
