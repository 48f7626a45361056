/*
 * Declares a battery monitor: a nullable context and state listener, calls to start and stop
 * listening, and a callback that receives each new BatteryState.
 */
package nl.tordezo.daydream.battery.monitor;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

public interface BatteryMonitor {
    void setBatteryStateListener(@Nullable  BatteryStateListener listener);
    @Nullable BatteryStateListener getBatteryStateListener();

    void setContext(@Nullable Context context);
    @Nullable Context getContext();

    void startListening();
    void stopListening();
    interface BatteryStateListener {
        void onBatteryStateChanged(BatteryState newState);
    }
}
