// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class TempInfo {
    private int year, month, day, hour, minute, tmpHandler, tmpForehead;

    public TempInfo() {
    }

    /** month 1–12; temperatures in hundredths of a degree, 0 where not measured. */
    public TempInfo(int year, int month, int day, int hour, int minute, int tmpHandler, int tmpForehead) {
        this.year = year; this.month = month; this.day = day; this.hour = hour; this.minute = minute;
        this.tmpHandler = tmpHandler; this.tmpForehead = tmpForehead;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getTmpHandler() { return tmpHandler; }
    public int getTmpForehead() { return tmpForehead; }
}
