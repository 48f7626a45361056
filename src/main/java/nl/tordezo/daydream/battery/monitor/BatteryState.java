/*
 * Immutable holder for one battery reading: the percentage that BatteryManagerMonitor computes
 * from the broadcast's level and scale.
 */
package nl.tordezo.daydream.battery.monitor;

/**
 * One battery reading as the BatteryStateListener receives it.
 */
public class BatteryState {
    private final int level;

    public BatteryState(int level) {
        this.level = level;
    }

    /**
     * @return the charge in percent, 0 to 100
     */
    public int getLevel() {
        return level;
    }
}
