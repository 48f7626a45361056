/*
 * Shows a full-screen preview of the battery daydream, with a level indicator that counts from 1
 * to 100 on a timer so every level can be seen. onCreate builds the view from the shared
 * preferences: it turns the block with rotate and dims the layout for night mode, and a tap
 * anywhere on the layout closes the activity. onResume starts the timer and, when adaptive_light
 * is on and a light sensor exists, registers a listener that passes each reading to adjustToLight.
 * onPause undoes both. rotate and adjustToLight are static and take the window and views as
 * arguments, so they need no activity state.
 */
package nl.tordezo.daydream.battery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import nl.tordezo.daydream.battery.R;
import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;
import nl.tordezo.daydream.battery.other.ViewAnimatorProviderFactory;
import nl.tordezo.daydream.battery.widget.BatteryBlock;

/**
 * @file        BatteryDreamPreview.java
 *
 * @brief       View of the daydream
 *
 *
 **/
public class BatteryDreamPreview extends Activity
{
	//Members
	private ChildAnimatingLayout animatingLayout;
	private BatteryBlock mBatteryLevel;
	private SharedPreferences preferences;
	private boolean useSensor = false;
	private SensorManager mSensorManager;

	/**
	 * Created during field initialisation on the main thread, so its posts run on the main looper,
	 * where views may be touched.
	 */
	private Handler timerHandler = new Handler();
	private int counter = 1;
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Sets the current level, then advances it and wraps after 100, so levels 1 to 100
			// repeat one step every 500 ms, a full cycle every 50 seconds.
			mBatteryLevel.setLevel(counter);

			counter++;
			if (counter > 100) {
				counter = 1;
			}
			// Reposts itself, so the loop keeps going until onPause removes it.
			timerHandler.postDelayed(this, 500);
		}
	};

	 @Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come before
		// the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.battery_daydream);
		
		animatingLayout = findViewById(R.id.animating_layout);
		
		animatingLayout.setViewAnimationProvider(ViewAnimatorProviderFactory.
				getViewAnimatorProvider(this));
		
		animatingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});

		mBatteryLevel = findViewById(R.id.battery_level);

		rotate(this, getWindow(), mBatteryLevel, preferences);

		boolean nightmode = preferences.getBoolean("night_mode", false);
		// When adaptive_light is on, adjustToLight sets the alpha again on every light reading, so
		// this night-mode dimming lasts only until the first reading.
		animatingLayout.setAlpha(nightmode ? 0.3f : 1f);
	 }

	/**
	 * Turns the block as "rotation" says; the dream service turns its block the same way.
	 */
	public static void rotate(Context context, Window window, BatteryBlock batteryBlock,
			SharedPreferences preferences) {
		// With the value device, the block is turned only when the configuration is landscape; in
		// portrait no rotation is set.
		if(preferences.getString("rotation",context.getResources().getString(R.string.face_up)).equals("device")) {
			if (context.getResources().getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE) {
				//Depending on rotations display landscape in portrait
				switch (window.getWindowManager().
						getDefaultDisplay().getRotation()) {
					// ROTATION_0 has no break and falls into ROTATION_270, so both give 90
					// degrees; ROTATION_180 falls into ROTATION_90 in the same way, so both give
					// 270.
					case Surface.ROTATION_0:
						Log.e("Surface", "0");
					case Surface.ROTATION_270:
						Log.e("Surface", "270");
						batteryBlock.setRotation(90f);
						break;
					case Surface.ROTATION_180:
						Log.e("Surface", "180");
					case Surface.ROTATION_90:
						Log.e("Surface", "90");
						batteryBlock.setRotation(270f);
						break;
				}
			}
		} else {
			// Any other stored value is read as whole degrees, so it must be an integer string or
			// parseInt throws NumberFormatException.
			batteryBlock.setRotation(Integer.parseInt(preferences.getString("rotation",
					context.getResources().getString(R.string.face_up))));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		activateSensor();
		// The first tick comes one second after resuming; after that the runnable reposts itself
		// every 500 ms.
		timerHandler.postDelayed(timerRunnable, 1000);
	}

	/*
	* Register a Brightness Listener if adaptive_light is enabled.
	* Will change the screenBrightness if a light sensor is present.
	* */
	private void activateSensor() {
		if (preferences.getBoolean("adaptive_light", false)) {
			mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			Sensor LightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

			if (LightSensor != null) {
				useSensor = true;
				mSensorManager.registerListener(
						LightSensorListener, LightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	/*
	* Unregister the Brightness Listener if it has been registered.
	* */
	@Override
	public void onPause() {
		// useSensor is set only when a listener was registered, so unregistering is skipped
		// otherwise; removing the callbacks stops the self-reposting timer while paused.
		if (useSensor) {
			mSensorManager.unregisterListener(LightSensorListener);
		}
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	private final SensorEventListener LightSensorListener
			= new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				// For a light sensor, values[0] holds the ambient light level in lux.
				adjustToLight(event.values[0], animatingLayout, getWindow());
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Dims or brightens for the light sensor's lux; the dream service reacts the same way.
	 */
	public static void adjustToLight(float lux, View animatingLayout, Window window) {
		// Under 2 lux the layout dims and brightness goes back to the system default.
		// Above 10000 lux brightness is forced to full. In between, the layout is fully
		// opaque and brightness is the default.
		if (lux < 2) {
			// For example, 1.5 lux lands here, while exactly 2 and exactly 10000 lux both fall
			// through to the last branch.
			animatingLayout.setAlpha(.3f);
			// Editing the returned LayoutParams takes effect only after they are passed back
			// through setAttributes.
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			window.setAttributes(lp);
		} else if (lux > 10000) {
			animatingLayout.setAlpha(1f);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			window.setAttributes(lp);
		} else {
			animatingLayout.setAlpha(1f);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			window.setAttributes(lp);
		}
	}
}
