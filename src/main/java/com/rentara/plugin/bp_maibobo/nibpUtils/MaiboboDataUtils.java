package com.rentara.plugin.bp_maibobo.nibpUtils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 血压计数据工具: frames and characteristics of the monitor.
 * A frame is 0xAA 0x80, one byte, the length (flag bytes plus payload), the flag 0x01 0x0N, the
 * payload, and a check byte: the XOR of every byte from index 2 up to the last payload byte.
 */
public class MaiboboDataUtils {

    private static volatile MaiboboDataUtils maiboboUtilsInstance;

    public static MaiboboDataUtils getMaiboboUtilsInstance() {
        if (maiboboUtilsInstance == null) {
            synchronized (MaiboboDataUtils.class) {
                if (maiboboUtilsInstance == null) {
                    maiboboUtilsInstance = new MaiboboDataUtils();
                }
            }
        }
        return maiboboUtilsInstance;
    }

    /**
     * 是否为包头: the packet opens a frame with 0xAA 0x80.
     */
    public boolean isHasHead(byte[] value) {
        return value.length >= 2 && (value[0] & 0xff) == 0xAA && (value[1] & 0xff) == 0x80;
    }

    /**
     * 命令: 1 连接, 2 开始测量, 3 停止测量, 4 关机; a frame with no payload.
     */
    public byte[] makeCommand(int type) {
        byte[] command = {(byte) 0xAA, (byte) 0x80, 0x02, 0x02, 0x01, (byte) type, 0};
        for (int i = 2; i < command.length - 1; i++) {
            command[command.length - 1] ^= command[i];
        }
        return command;
    }

    /**
     * 开启或关闭通知characteristic
     */
    public boolean setNotification(BluetoothGatt gatt, boolean enable) {
        BluetoothGattCharacteristic characteristic = getMbbNotifyCharacteristic(gatt);
        return characteristic != null && gatt.setCharacteristicNotification(characteristic, enable);
    }

    /**
     * 通知characteristic, holding the 0x2902 descriptor; null without the service.
     */
    public BluetoothGattCharacteristic getMbbNotifyCharacteristic(BluetoothGatt gatt) {
        return getCharacteristic(gatt, BloodPresureConstent.MBB_NOTIFY_UUID);
    }

    /**
     * 下发命令的characteristic; null without the service.
     */
    public BluetoothGattCharacteristic getMbbWriteCharacteristic(BluetoothGatt gatt) {
        return getCharacteristic(gatt, BloodPresureConstent.MBB_WRITE_UUID);
    }

    private BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, String uuid) {
        BluetoothGattService service = gatt.getService(UUID.fromString(BloodPresureConstent.MBB_SERVICE_UUID));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
    }
}
