// Stand-in for Sinocare's multicriteria SDK, which no registry serves. Its licence server is not here, so the
// licence check always refuses. The meter link is Android's BLE link to the MAC; a reading comes only from
// meterReading(), where a test hands one in.
package com.sinocare.multicriteriasdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.sinocare.multicriteriasdk.auth.AuthStatusListener;
import com.sinocare.multicriteriasdk.utils.AuthStatus;

public class MulticriteriaSDKManager {
    private static BluetoothGatt gatt;
    private static MeterListener listener;
    private static boolean linked;
    private static boolean paused;

    /** 鉴权：授权服务器无法访问，每次都拒绝 */
    public static void initAndAuthentication(Application application, AuthStatusListener authStatusListener) {
        authStatusListener.onAuthStatus(new AuthStatus(10004, "无法连接授权服务器"));
    }

    /** 按MAC连接仪表；暂停随之解除 */
    public static void connect(Context context, String mac, MeterListener meterListener) {
        if (gatt != null) {
            gatt.close();
        }
        listener = meterListener;
        linked = false;
        paused = false;
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).connectGatt(context, false,
                new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                        if (g != gatt) {
                            return;
                        }
                        linked = newState == BluetoothProfile.STATE_CONNECTED;
                        listener.onLinkState(linked);
                    }
                });
    }

    public static void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** 暂停：仪表的读数不再交给监听者，直到下次连接 */
    public static void onPause() {
        paused = true;
    }

    /** 仪表送来一次读数（见 MeterListener.onReading）；连着且未暂停才交给监听者 */
    public static void meterReading(float mmol, String mark) {
        if (linked && !paused) {
            listener.onReading(mmol, mark);
        }
    }
}
