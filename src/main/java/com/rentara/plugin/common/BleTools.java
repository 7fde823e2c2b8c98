package com.rentara.plugin.common;

import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 蓝牙工具: shared helpers of the device detectors.
 */
public class BleTools {

    private static volatile BleTools bleToolsInstance;

    private final String TAG = "BleTools----";

    public static BleTools getBleToosInstance() {
        if (bleToolsInstance == null) {
            synchronized (BleTools.class) {
                if (bleToolsInstance == null) {
                    bleToolsInstance = new BleTools();
                }
            }
        }
        return bleToolsInstance;
    }

    /**
     * Clears Android's cached GATT services through the hidden BluetoothGatt.refresh(), so the
     * next connect discovers them again. Returns whether refresh ran.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            return (Boolean) refresh.invoke(gatt);
        } catch (Exception e) {
            Log.i(TAG, "refreshDeviceCache failed----" + e);
            return false;
        }
    }

    /**
     * 是否为小米红米手机
     */
    public boolean isXiaomiHM() {
        String handset = (Build.BRAND + " " + Build.MODEL).toLowerCase();
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && (handset.contains("redmi") || handset.contains("hm"));
    }
}
