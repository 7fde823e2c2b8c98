// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothGatt;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;

public interface OnLeConnectListener {
    void onDeviceConnecting();
    void onDeviceConnected();
    void onDeviceDisconnected();
    void onServicesDiscovered(BluetoothGatt gatt);
    void onDeviceConnectFail(ConnBleException e);
}
