// Stand-in for the bracelet maker's Bluetooth SDK, which no registry serves.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

public class BleCallbackWrapper {
    public void setSuccess() {
    }

    public void setFaild() {
    }

    public void complete(int status, Object object) {
    }
}
