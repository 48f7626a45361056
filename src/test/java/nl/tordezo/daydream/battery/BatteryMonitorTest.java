/*
 * Tests the monitor from BatteryMonitorFactory against sticky ACTION_BATTERY_CHANGED broadcasts.
 * sendBattery posts one broadcast and idles the looper. A state sent before startListening is
 * delivered on registration, later ones follow, and none arrive after stopListening.
 */
package nl.tordezo.daydream.battery;

import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.idle;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.tordezo.daydream.battery.monitor.BatteryMonitor;
import nl.tordezo.daydream.battery.monitor.BatteryMonitorFactory;
import nl.tordezo.daydream.battery.monitor.BatteryState;

/**
 * Each ACTION_BATTERY_CHANGED reaches the listener as a BatteryState until listening stops.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    static void sendBattery(int level, int scale) {
        // Sticky, so a receiver registered later still gets the last state;
        // BatteryDreamServiceTest reuses this helper.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle(10);
    }

    @Test
    public void stickyStateComesAtOnceAndNothingAfterStop() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> levels = new ArrayList<>();
        // Sent before the monitor exists, so 30 of 60 must arrive as 50 once listening starts.
        sendBattery(30, 60);

        BatteryMonitor monitor = BatteryMonitorFactory.getMonitor(context);
        monitor.setBatteryStateListener(new BatteryMonitor.BatteryStateListener() {
            @Override
            public void onBatteryStateChanged(BatteryState newState) {
                levels.add(newState.getLevel());
            }
        });
        monitor.startListening();
        idle(10);
        assertEquals(List.of(50), levels);

        sendBattery(3, 4);
        assertEquals(List.of(50, 75), levels);

        monitor.stopListening();
        // 1 of 4 would arrive as 25, so the list must stay as it was.
        sendBattery(1, 4);
        assertEquals(List.of(50, 75), levels);
    }
}
