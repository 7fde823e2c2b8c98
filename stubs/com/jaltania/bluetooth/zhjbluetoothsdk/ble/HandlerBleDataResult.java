// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;

import java.util.List;

public class HandlerBleDataResult {
    public boolean isComplete;
    /** true when the day has records of the kind read */
    public boolean hasNext;
    public Object data;
    public List<HealthSleepItem> sleepItems;
}
