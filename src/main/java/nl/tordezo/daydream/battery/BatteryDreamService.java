/*
 * Runs the battery daydream. When attached to its window it reads the default shared preferences,
 * sets the dream's window flags and content, gives the ChildAnimatingLayout its animator provider,
 * and applies rotation and night-mode alpha through BatteryDreamPreview. Once dreaming starts it
 * feeds battery levels from a BatteryMonitor into the BatteryBlock and, when enabled, registers a
 * minute-tick receiver and a light sensor listener; dreaming stopped undoes all three.
 * onAttachedToWindow must run before onDreamingStarted, because the listeners use the preferences
 * and views it sets up. The two boolean flags record which optional registrations need undoing.
 */
package nl.tordezo.daydream.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;

import nl.tordezo.daydream.battery.activity.BatteryDreamPreview;
import nl.tordezo.daydream.battery.monitor.BatteryMonitor;
import nl.tordezo.daydream.battery.monitor.BatteryMonitorFactory;
import nl.tordezo.daydream.battery.monitor.BatteryState;
import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;
import nl.tordezo.daydream.battery.other.ViewAnimatorProviderFactory;
import nl.tordezo.daydream.battery.widget.BatteryBlock;

/**
 * @file        BatteryDreamService.java
 *
 * @brief       The daydream: the battery block with the real battery level
 *
 *
 **/
public class BatteryDreamService extends DreamService
{
	//Members
	private ChildAnimatingLayout animatingLayout;
	private BatteryBlock mBatteryLevel;
	private SharedPreferences preferences;
	private BatteryMonitor monitor;
	/**
	 * True only between registering and unregistering timeReceiver, so onDreamingStopped
	 * unregisters only what was registered; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean timeRegistered = false;
	/**
	 * Set only when a light sensor exists and the listener was registered on it; without a sensor,
	 * adaptive_light has no effect.
	 */
	private boolean useSensor = false;
	private SensorManager mSensorManager;

	// With "show_time" the clock follows the minute
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBatteryLevel.updateTime();
		}
	};

	private final SensorEventListener lightSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Only the light sensor is registered, but the type check still keeps any other
			// reading from changing the display.
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				// For a light sensor values[0] is the ambient light in lux; the preview's helper
				// sets the layout alpha and window brightness from it, exactly as it does in
				// BatteryDreamPreview.
				BatteryDreamPreview.adjustToLight(event.values[0], animatingLayout, getWindow());
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Non-interactive means a touch ends the dream, and fullscreen hides the system bars. The
		// screen stays bright only when normal_brightness_mode is set; otherwise the system dims
		// it while dreaming.
		setInteractive(false);
		setFullscreen(true);
		setScreenBright(preferences.getBoolean("normal_brightness_mode", false));
		setContentView(R.layout.battery_daydream);

		// The provider is chosen once, from the preferences as they are now; a null provider
		// (animation type none without random colour) leaves the block in place.
		animatingLayout = findViewById(R.id.animating_layout);
		animatingLayout.setViewAnimationProvider(ViewAnimatorProviderFactory.
				getViewAnimatorProvider(this));
		mBatteryLevel = findViewById(R.id.battery_level);

		// Rotation and night mode as in the preview
		BatteryDreamPreview.rotate(this, getWindow(), mBatteryLevel, preferences);
		boolean nightmode = preferences.getBoolean("night_mode", false);
		// Night mode dims the whole layout, block included, to 30% opacity.
		animatingLayout.setAlpha(nightmode ? 0.3f : 1f);
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		// A fresh monitor for each dream. Because the battery broadcast is sticky, startListening
		// delivers the current level at once, so the block shows the real level without waiting
		// for a change.
		monitor = BatteryMonitorFactory.getMonitor(this);
		monitor.setBatteryStateListener(new BatteryMonitor.BatteryStateListener() {
			@Override
			public void onBatteryStateChanged(BatteryState newState) {
				mBatteryLevel.setLevel(newState.getLevel());
			}
		});
		monitor.startListening();

		if (preferences.getBoolean("show_time", false)) {
			// ACTION_TIME_TICK fires once a minute and reaches only receivers registered in code,
			// which is why it is registered here.
			registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			timeRegistered = true;
		}
		if (preferences.getBoolean("adaptive_light", false)) {
			// Kept in a field so onDreamingStopped unregisters the listener from the same manager.
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (lightSensor != null) {
				useSensor = true;
				mSensorManager.registerListener(
						lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void onDreamingStopped() {
		// Stops battery updates first, then drops each optional registration and clears its flag,
		// so a later dream starts from a clean state.
		monitor.stopListening();
		if (timeRegistered) {
			unregisterReceiver(timeReceiver);
			timeRegistered = false;
		}
		if (useSensor) {
			mSensorManager.unregisterListener(lightSensorListener);
			useSensor = false;
		}
		super.onDreamingStopped();
	}
}
