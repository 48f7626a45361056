/*
 * Drives BatteryDreamService through the platform's dream start-up under Robolectric. A fake
 * IDreamManager, registered as the dreams binder service, captures the intent for DreamActivity.
 * The service is bound and attached through its IDreamService stub, and building that activity
 * brings the dream onto a window. The test checks flags, colours, the tick receiver and the light
 * listener while dreaming, then checks that teardown removes them all.
 */
package nl.tordezo.daydream.battery;

import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.GREEN;
import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.RED;
import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.idle;
import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.prefs;
import static nl.tordezo.daydream.battery.BatteryMonitorTest.sendBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowServiceManager;

import nl.tordezo.daydream.battery.widget.BatteryBlock;

/**
 * The dream comes up the way Android brings it up and shows the real battery level.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryDreamServiceTest {
    static class FakeDreamManager extends IDreamManager.Default {
        /**
         * The intent the dream service asks the manager to start; it stays null until attach has
         * run and the looper has idled.
         */
        Intent intent;

        @Override
        public void startDreamActivity(Intent intent) {
            this.intent = intent;
        }
    }

    /**
     * Scans every receiver registered on the application for one whose filter includes the action.
     */
    private static boolean hears(String action) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void dreamShowsTheBatteryLevelUntilItEnds() throws Exception {
        // the voltage colours show the level: red up to 14, green from 30
        prefs("color_type", "voltage", "animation_type", "none", "show_time", "true",
                "normal_brightness_mode", "true", "adaptive_light", "true");
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        FakeDreamManager dreams = new FakeDreamManager();
        ShadowServiceManager.addBinderService("dreams", IDreamManager.class, dreams);
        ServiceController<BatteryDreamService> service =
                Robolectric.buildService(BatteryDreamService.class).create();
        // attach is what brings a bound dream up; its result callback is left empty because the
        // test needs only the activity intent it causes.
        IDreamService.Stub.asInterface(service.get().onBind(new Intent(DreamService.SERVICE_INTERFACE)))
                .attach(new Binder(), false, false, new IRemoteCallback.Stub() {
                    @Override
                    public void sendResult(Bundle data) {
                    }
                });
        // Lets the attach work posted to the main looper run, so dreams.intent is set before the
        // activity is built.
        idle(100);
        ActivityController<DreamActivity> activity =
                Robolectric.buildActivity(DreamActivity.class, dreams.intent).setup();
        idle(100);

        DreamService dream = service.get();
        // Matches the prefs: normal_brightness_mode true makes the screen bright, and
        // onAttachedToWindow sets fullscreen and non-interactive.
        assertTrue(dream.isFullscreen() && dream.isScreenBright() && !dream.isInteractive());
        BatteryBlock block = dream.findViewById(R.id.battery_level);
        // 5 of 50 is 10 percent, in the red band; 50 of 100 is 50 percent, which is green.
        sendBattery(5, 50);
        assertEquals(RED, block.getDrawColor());
        sendBattery(50, 100);
        assertEquals(GREEN, block.getDrawColor());
        assertTrue(hears(Intent.ACTION_TIME_TICK));
        assertEquals(1, sensors.getListeners().size());

        // After teardown a new broadcast must leave the colour green, showing that the monitor
        // stopped. Neither receiver nor the sensor listener may remain.
        activity.pause().stop().destroy();
        service.destroy();
        idle(100);
        sendBattery(5, 50);
        assertEquals(GREEN, block.getDrawColor());
        assertFalse(hears(Intent.ACTION_TIME_TICK) || hears(Intent.ACTION_BATTERY_CHANGED));
        assertTrue(sensors.getListeners().isEmpty());
    }
}
