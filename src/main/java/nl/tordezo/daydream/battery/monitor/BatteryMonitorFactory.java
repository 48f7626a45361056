/*
 * Creates battery monitors; each call returns a new BatteryManagerMonitor built on the given
 * context.
 */
package nl.tordezo.daydream.battery.monitor;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public class BatteryMonitorFactory {
    @NotNull
    public static BatteryMonitor getMonitor(@NotNull Context context) {
        return new BatteryManagerMonitor(context);
    }
}
