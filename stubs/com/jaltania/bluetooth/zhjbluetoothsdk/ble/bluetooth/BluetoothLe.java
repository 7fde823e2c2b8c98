// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves: scan and link through Android's API.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;

public class BluetoothLe {
    private static volatile BluetoothLe instance;
    private Context context;
    private OnLeConnectListener connectListener;
    private BluetoothGatt gatt;
    private boolean connected;

    public static BluetoothLe getDefault() {
        if (instance == null) {
            synchronized (BluetoothLe.class) {
                if (instance == null) {
                    instance = new BluetoothLe();
                }
            }
        }
        return instance;
    }

    public void init(Context context, BleCallbackWrapper callback) {
        this.context = context;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean on = adapter != null && adapter.isEnabled();
        if (on) {
            callback.setSuccess();
        } else {
            callback.setFaild();
        }
        callback.complete(on ? 0 : -1, null);
    }

    public void startScan(Context context, OnLeScanListener listener) {
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                listener.onScanResult(result.getDevice(), result.getRssi(), new ScanRecord());
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onScanFailed(new ScanBleException("scan failed " + errorCode));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void setOnConnectListener(OnLeConnectListener listener) {
        connectListener = listener;
    }

    public void cleanConnectListenner() {
        connectListener = null;
    }

    public void startConnect(String mac) {
        connectListener.onDeviceConnecting();
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    connectListener.onDeviceConnected();
                    g.discoverServices();
                    return;
                }
                // 连上后断开为 disconnected, 否则为连接失败
                boolean wasConnected = connected;
                connected = false;
                g.close();
                if (wasConnected) {
                    connectListener.onDeviceDisconnected();
                } else {
                    connectListener.onDeviceConnectFail(new ConnBleException("connect failed " + status));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectListener.onServicesDiscovered(g);
                }
            }
        });
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void destroy() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        connected = false;
    }
}
