/*
 * Robolectric tests for BatteryDreamPreview. prefs fills the default shared preferences before
 * each activity is built, and idle advances the main looper's clock so posted steps run. The tests
 * check that the voltage colour follows the climbing level, that a tap finishes the preview, that
 * rotation and night mode are applied, and that shadow light-sensor readings set alpha and window
 * brightness.
 */
package nl.tordezo.daydream.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import nl.tordezo.daydream.battery.activity.BatteryDreamPreview;
import nl.tordezo.daydream.battery.widget.BatteryBlock;

@RunWith(RobolectricTestRunner.class)
public class BatteryDreamPreviewTest {
    /**
     * BatteryDreamServiceTest imports these too and compares the block's drawn colour against
     * them.
     */
    static final int RED = 0xFFFF0000, YELLOW = 0xFFFFFF00, GREEN = 0xFF00FF00;

    /**
     * Takes key and value pairs. The string "true" is stored as a boolean and everything else as a
     * string, so settings such as rotation are kept as strings. commit writes synchronously, so
     * the activity built next reads the values.
     */
    static Context prefs(String... keyValues) {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1].equals("true")) {
                editor.putBoolean(keyValues[i], true);
            } else {
                editor.putString(keyValues[i], keyValues[i + 1]);
            }
        }
        editor.commit();
        return context;
    }

    static void idle(long millis) {
        // Runs every task that falls due within the given span on the paused main looper,
        // advancing its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void levelClimbsAndTapCloses() {
        // In the voltage colour mode the default ranges show the level: red to 14, yellow to 29
        prefs("color_type", "voltage", "animation_type", "none");
        BatteryDreamPreview preview = Robolectric.buildActivity(BatteryDreamPreview.class).setup().get();
        BatteryBlock block = preview.findViewById(R.id.battery_level);
        // The waits are counted in 500 ms steps: 14 more steps reach yellow, and 15 more reach
        // green.
        idle(1000);
        assertEquals(RED, block.getDrawColor());
        idle(14 * 500);
        assertEquals(YELLOW, block.getDrawColor());
        idle(15 * 500);
        assertEquals(GREEN, block.getDrawColor());

        // A click on the layout is the way out of the preview; isFinishing shows that finish was
        // called.
        preview.findViewById(R.id.animating_layout).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void rotationAndNightMode() {
        prefs("rotation", "90", "night_mode", "true");
        BatteryDreamPreview preview = Robolectric.buildActivity(BatteryDreamPreview.class).setup().get();
        assertEquals(90f, preview.findViewById(R.id.battery_level).getRotation(), 0);
        assertEquals(0.3f, preview.findViewById(R.id.animating_layout).getAlpha(), 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void deviceRotationTurnsLandscapeUpright() {
        // "land" turns the display to ROTATION_90, which the block answers with 270 degrees
        prefs("rotation", "device");
        BatteryDreamPreview preview = Robolectric.buildActivity(BatteryDreamPreview.class).setup().get();
        assertEquals(270f, preview.findViewById(R.id.battery_level).getRotation(), 0);
    }

    @Test
    public void adaptiveLightFollowsTheSensor() {
        Context context = prefs("adaptive_light", "true");
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        BatteryDreamPreview preview = Robolectric.buildActivity(BatteryDreamPreview.class).setup().get();
        View layout = preview.findViewById(R.id.animating_layout);

        // 20000 lux gives full opacity and window brightness 1. 1 lux gives the night alpha 0.3
        // and brightness -1, which hands brightness back to the system setting.
        sendLight(shadow, sensors, 20000);
        assertEquals(1f, layout.getAlpha(), 0);
        assertEquals(1f, preview.getWindow().getAttributes().screenBrightness, 0);
        sendLight(shadow, sensors, 1);
        assertEquals(0.3f, layout.getAlpha(), 0);
        assertEquals(-1f, preview.getWindow().getAttributes().screenBrightness, 0);
    }

    static void sendLight(ShadowSensorManager shadow, SensorManager sensors, float lux) {
        // Builds a one-value reading for the registered light sensor and delivers it to every
        // listener the shadow holds.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_LIGHT), new float[] {lux}).build());
    }
}
