// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class HealthSleepItem {
    private final int year, month, day, hour, minuter, sleepStatus, offsetMinute;

    /** month 1–12; offsetMinute is the record's length in minutes; sleepStatus 0 means none. */
    public HealthSleepItem(int year, int month, int day, int hour, int minuter, int sleepStatus, int offsetMinute) {
        this.year = year; this.month = month; this.day = day; this.hour = hour; this.minuter = minuter;
        this.sleepStatus = sleepStatus; this.offsetMinute = offsetMinute;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinuter() { return minuter; }
    public int getSleepStatus() { return sleepStatus; }
    public int getOffsetMinute() { return offsetMinute; }
}
