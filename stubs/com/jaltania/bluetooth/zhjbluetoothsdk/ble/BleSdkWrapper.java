// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves: reads of the bracelet's stored
// records, which are only those that setRecords puts in.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleSdkWrapper {
    private static final Map<String, List<Object>> records = new HashMap<>();

    /** 手环存的记录: stores the records of one day (month 1–12) in place of that day's earlier ones. */
    public static void setRecords(int year, int month, int day, Object... items) {
        records.put(year + "-" + month + "-" + day, Arrays.asList(items));
    }

    public static void getHistoryHeartRateData(int year, int month, int day, OnLeWriteCharacteristicListener l) {
        read(year + "-" + month + "-" + day, HealthHeartRateItem.class, l);
    }

    // data: the day's HealthSportItems; sleepItems: its HealthSleepItems
    public static void getStepOrSleepHistory(int year, int month, int day, OnLeWriteCharacteristicListener l) {
        read(year + "-" + month + "-" + day, HealthSportItem.class, l);
    }

    public static void getHistoryTemp(int year, int month, int day, OnLeWriteCharacteristicListener l) {
        read(year + "-" + month + "-" + day, TempInfo.class, l);
    }

    private static void read(String day, Class<?> type, OnLeWriteCharacteristicListener l) {
        if (!BluetoothLe.getDefault().isConnected()) {
            l.onFailed(new WriteBleException("no bracelet connected"));
            return;
        }
        HandlerBleDataResult result = new HandlerBleDataResult();
        List<Object> data = new ArrayList<>();
        result.sleepItems = new ArrayList<>();
        for (Object item : records.getOrDefault(day, new ArrayList<>())) {
            if (type.isInstance(item)) {
                data.add(item);
            } else if (type == HealthSportItem.class && item instanceof HealthSleepItem) {
                result.sleepItems.add((HealthSleepItem) item);
            }
        }
        result.isComplete = true;
        result.hasNext = !data.isEmpty() || !result.sleepItems.isEmpty();
        result.data = data;
        l.onSuccess(result);
    }
}
