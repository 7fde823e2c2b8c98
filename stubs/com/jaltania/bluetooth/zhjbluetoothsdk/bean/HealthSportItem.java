// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class HealthSportItem {
    private final int stepCount;
    private final float distance, calory;

    public HealthSportItem(int stepCount, float distance, float calory) {
        this.stepCount = stepCount; this.distance = distance; this.calory = calory;
    }

    public int getStepCount() { return stepCount; }
    public float getDistance() { return distance; }
    public float getCalory() { return calory; }
}
