// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class HealthHeartRateItem {
    private int year, month, day, hour, minuter, heartRaveValue, oxygen, ss, fz;

    public HealthHeartRateItem() {
    }

    /** month 1–12; ss systolic, fz diastolic. */
    public HealthHeartRateItem(int year, int month, int day, int hour, int minuter, int heartRaveValue, int oxygen, int ss, int fz) {
        this.year = year; this.month = month; this.day = day; this.hour = hour; this.minuter = minuter;
        this.heartRaveValue = heartRaveValue; this.oxygen = oxygen; this.ss = ss; this.fz = fz;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinuter() { return minuter; }
    public int getHeartRaveValue() { return heartRaveValue; }
    public int getOxygen() { return oxygen; }
    public int getSs() { return ss; }
    public int getFz() { return fz; }
}
