/*
 * A BatteryMonitor built on a receiver registered at run time for ACTION_BATTERY_CHANGED.
 * startListening registers it once with the held context, each broadcast becomes a BatteryState in
 * percent for the listener, and stopListening unregisters it. The listening flag makes repeated
 * start or stop calls do nothing, and with a null context both calls do nothing.
 */
package nl.tordezo.daydream.battery.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the system's sticky Intent.ACTION_BATTERY_CHANGED broadcast; registering hands over the
 * current state at once.
 */
public class BatteryManagerMonitor implements BatteryMonitor {
    @Nullable private Context context;
    @Nullable private BatteryStateListener listener;
    private boolean listening = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Converts the raw level to percent with integer arithmetic: level 30 on scale 60
            // gives 30*100/60 = 50, and level 3 on scale 4 gives 75. A missing scale is read as
            // 100 and a missing level as 0.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            BatteryState state = new BatteryState(
                    intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
            // A broadcast that arrives with no listener set is dropped, not kept for later.
            if (listener != null) {
                listener.onBatteryStateChanged(state);
            }
        }
    };

    public BatteryManagerMonitor(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public void setBatteryStateListener(@Nullable BatteryStateListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public BatteryStateListener getBatteryStateListener() {
        return listener;
    }

    @Override
    public void setContext(@Nullable Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startListening() {
        if (!listening && context != null) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            listening = true;
        }
    }

    @Override
    public void stopListening() {
        if (listening && context != null) {
            context.unregisterReceiver(receiver);
            listening = false;
        }
    }
}
