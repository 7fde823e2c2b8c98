// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception;

public class ScanBleException extends Exception {
    public ScanBleException(String message) {
        super(message);
    }
}
