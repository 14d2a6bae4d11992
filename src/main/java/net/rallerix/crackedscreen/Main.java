/*
 * Shows a full-screen "cracked" image, with an optional sound and vibration, when a trigger fires.
 * The trigger can be app start, a shake picked up by the accelerometer, or a touch on the image
 * area, as chosen in Settings. All three paths end in crackIt, which fires once until resetIt
 * clears the flag. onResume sets the shared context that crackIt, the touch handler and the sensor
 * callback read, then registers the accelerometer listener; onStop unregisters it. The options
 * menu can also crack, reset, hide the ad, or open Settings, About or the store.
 */
package net.rallerix.crackedscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.flurry.android.FlurryAgent;

public class Main extends Activity implements SensorEventListener {

	private AdView adView;
	/**
	 * Starts at -1, so the first sensor event always passes the 100 ms check. Its diffTime is then
	 * the whole clock value, which makes the first force almost zero.
	 */
	private long lastUpdate = -1;
	private long currentTime = -1;
	/**
	 * The last_* values start at 0 and hold the axes of the previous sample that was processed.
	 */
	private float last_x;
	private float last_y;
	private float last_z;
	private float current_x;
	private float current_y;
	private float current_z;
	private float currentForce;
	private Vibrator vibrator;
	private MediaPlayer mp;
	/**
	 * Stays 0 until a sensitivity value matches. When no value matches, it keeps whatever was set
	 * before.
	 */
	private int forceThreshold;
	private final int DATA_X = 0;
	private final int DATA_Y = 1;
	private final int DATA_Z = 2;
	/**
	 * Guards crackIt so that repeated triggers do not replay the effect until resetIt runs.
	 */
	private boolean isCracked = false;
	SensorManager sensorManager = null;
	private View imageContainer;
	private Boolean vibration;
	private Boolean sound;
	public boolean premium = false;
	/**
	 * Assigned in onResume. The crack paths and the preference reads depend on it being set first.
	 */
	Context context;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, as with any window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		// Find the AdView as defined in the main.xml layout

		adView = (AdView) findViewById(R.id.ad);

		if (!premium) {
			// Request a new ad
			adView.requestFreshAd();
			// Get ready for testing mode
			AdManager.setTestDevices(new String[] { "emulator" });
		} else {
			adView.setVisibility(View.GONE);
		}

		imageContainer = findViewById(R.id.imageContainer);
		// Touches on the image area are checked against the touch trigger in the handler below.
		imageContainer.setOnClickListener(handler);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// In premium mode the ads item stays visible but is disabled and relabelled.
		if (premium) {
			final MenuItem item = menu.findItem(R.id.ads_button);
			item.setVisible(true).setEnabled(false);
			item.setTitle("ADs disabled!");
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void crackIt() {
		// Only the first trigger after a reset does anything. Later calls return at once.
		if (!isCracked) {
			isCracked = true;
			vibration = Settings.getVibration(context);
			sound = Settings.getSound(context);
			int pictureId = Settings.getPictureId(context);
			int soundId = Settings.getSoundId(context);

			// Releases any earlier player before a new one is created, so only one native player
			// is held at a time.
			if (mp != null)
				mp.release();
			// MediaPlayer.create returns a prepared player for the raw resource chosen in
			// Settings, ready to start.
			mp = MediaPlayer.create(context, soundId);
			mp.setLooping(false);
			// Show the image
			ImageView image = (ImageView) findViewById(R.id.image);
			image.setImageResource(pictureId);
			image.setVisibility(View.VISIBLE);

			// Start the vibrator
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (sound)
				mp.start();
			// The timer counts down once. Its onFinish runs 250 ms later and vibrates for 300 ms
			// if vibration is enabled, so the buzz comes just after the sound starts.
			class VibrationTimer extends CountDownTimer {
				public VibrationTimer(long millisInFuture, long countDownInterval) {
					super(millisInFuture, countDownInterval);
				}

				@Override
				public void onFinish() {
					if (vibration)
						vibrator.vibrate(300);
				}

				@Override
				public void onTick(long millisUntilFinished) {
				}
			}
			// With the interval equal to the duration, the timer works as a single delay.
			new VibrationTimer(250, 250).start();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back releases mp and replaces it with a fresh player before the default handling runs.
			int soundId = Settings.getSoundId(context);
			if (mp != null)
				mp.release();
			mp = MediaPlayer.create(context, soundId);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the flag and the image are reset. The player is left as it is.
	 */
	public void resetIt() {
		isCracked = false;
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for items not listed, so the system can handle them.
		boolean handled = false;
		Intent i;
		switch (item.getItemId()) {
		case R.id.crack_button:
			crackIt();
			handled = true;
			break;

		case R.id.reset_button:
			resetIt();
			handled = true;
			break;

		case R.id.ads_button:
			// Only hides the view for this instance. Nothing is stored, so a new onCreate requests
			// ads again.
			adView.setVisibility(View.GONE);
			handled = true;
			break;

		case R.id.settings_button:
			i = new Intent(this, Settings.class);
			startActivity(i);
			handled = true;
			break;

		case R.id.more_button:

			// A market: URI opens a store search when a store app handles ACTION_VIEW for it.
			String url = "market://search?q=pub:ExamplePublisher";
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			handled = true;
			break;

		case R.id.about_button:
			i = new Intent(this, About.class);
			startActivity(i);
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Set before the first-run check, because crackIt below reads preferences through this
		// context.
		context = getApplicationContext();
		// The flag lives in this activity's private preferences. On the first run the how-to
		// screen opens instead of the start trigger, and commit writes the flag synchronously.
		boolean firstTime = getPreferences(MODE_PRIVATE).getBoolean("FIRST",
				true);
		if (firstTime) {
			getPreferences(MODE_PRIVATE).edit().putBoolean("FIRST", false)
					.commit();

			Intent i = new Intent(this, Howto.class);

			startActivity(i);

		}

		else if (Settings.getTrigger(context).contains("0"))  // at start
		{
			crackIt();
		}

		// Registered on every resume at normal delay. onStop removes the registration.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Release the resource

		if (mp != null)
			mp.release();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		sensorManager
				.unregisterListener(
						this,
						sensorManager
								.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	// onAccuracyChanged (accelerometer)
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// onSensorChanged (accelerometer)
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Locks on the activity, so the fields shared between sensor events are updated one event
		// at a time.
		synchronized (this) {
			switch (event.sensor.getType()) {
			/* Only care about the accelerometer sensor */
			case Sensor.TYPE_ACCELEROMETER:

				currentTime = System.currentTimeMillis();
				// Events are processed at most once every 100 ms. Events in between are dropped
				// without updating last_*.
				if ((currentTime - lastUpdate) > 100) {
					long diffTime = (currentTime - lastUpdate);
					lastUpdate = currentTime;
					current_x = event.values[DATA_X];
					current_y = event.values[DATA_Y];
					current_z = event.values[DATA_Z];
					// The force is the change in the axis sum, scaled per millisecond. For
					// example, a sum going from 9.8 to 14.8 over 125 ms gives 5 / 125 × 10000 =
					// 400. That does not exceed the medium threshold of 400, because the test is
					// strict.
					currentForce = Math.abs(current_x + current_y + current_z
							- last_x - last_y - last_z)
							/ diffTime * 10000;

					// The sensitivity string is tested with contains, so "0" maps to 700, "1" to
					// 400 and "2" to 100. A lower threshold means a lighter shake cracks the
					// screen.
					if (Settings.getSensitivity(context).contains("0")) // low
					{
						forceThreshold = 700;
					} else if (Settings.getSensitivity(context).contains("1")) // medium
					{
						forceThreshold = 400;
					} else if (Settings.getSensitivity(context).contains("2")) // high
					{
						forceThreshold = 100;
					}

					// Both conditions must hold: the force must be over the threshold and the
					// trigger must be set to shake.
					if (currentForce > forceThreshold)

						// on shake
						if (Settings.getTrigger(context).contains("1")) {

							crackIt();
						}

					// The previous axes are updated only for samples that pass the time check, so
					// each force is measured against the last processed sample.
					last_x = current_x;
					last_y = current_y;
					last_z = current_z;
				}

				break;
			}
		}
	}

	/**
	 * A field initialiser, so it exists before onCreate attaches it to the image container.
	 */
	View.OnClickListener handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// on screen touch
			if (Settings.getTrigger(context).contains("2")) {
				crackIt();
			}
		}
	};

	private void openAdsDisableDialog() {

		new AlertDialog.Builder(this)

		.setTitle(R.string.ads_title)

		.setItems(R.array.adsdisable,

		new DialogInterface.OnClickListener() {

			// Picking any item in the list hides the banner, whatever its index.
			public void onClick(DialogInterface dialog, int which) {

				// Disable ads

				adView.setVisibility(View.GONE);

			}

		})

		.show();
	}

}
