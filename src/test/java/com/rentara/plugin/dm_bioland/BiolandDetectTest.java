/*
 * Robolectric tests for HealthBleDMPluginBiolandModule reading a glucose meter over GATT.
 * connect() disconnects, reconnects and waits 1.5 s. If a new GATT appeared, it gets a glucose
 * service (0x1808) holding one characteristic of the chosen UUID and properties, with a 0x2902
 * descriptor. The test then signals the link and feeds measurement records through record().
 * Results are checked as mmol/L values in detect payloads, and failures by the msgcode of the last
 * connect payload.
 */
package com.rentara.plugin.dm_bioland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BiolandDetectTest {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Payloads of the connect callback, cleared at the start of each connect() call.
     */
    private final List<JSONObject> conn = new ArrayList<>();
    private final List<JSONObject> detect = new ArrayList<>();
    private final HealthBleDMPluginBiolandModule module = new HealthBleDMPluginBiolandModule();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ch;

    @Before
    public void setUp() {
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.setBleConnectCallback(d -> conn.add((JSONObject) d));
        module.setBleDetectCallback(d -> detect.add((JSONObject) d));
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Disconnects after each test so no GATT link is carried into the next one.
        module.disConnectBle();
    }

    /**
     * Places a 16-bit number into the Bluetooth base UUID, so 0x2A18 gives
     * 00002a18-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(int n) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    /** Connects to a meter whose glucose service has the given characteristic (with 0x2902). */
    private ShadowBluetoothGatt connect(String mac, int chUuid, int props) {
        // Clears earlier connect payloads and drops any previous link, so each call starts with no
        // connection.
        conn.clear();
        module.disConnectBle();
        JSONObject o = new JSONObject();
        o.put("macaddr", mac);
        module.connectBle(o);
        // Gives the module 1.5 s of looper time to open its connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The lookup always uses the fixed MAC, so a bad address opens no new GATT. A null return
        // means connectBle opened none, either an empty list or the same GATT as before.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
        if (gatts.isEmpty() || gatts.get(gatts.size() - 1) == gatt) {
            return null;
        }
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService svc = new BluetoothGattService(uuid(0x1808), 0);
        // The characteristic has no permissions; props selects NOTIFY or INDICATE, which decides
        // the descriptor value the module writes.
        ch = new BluetoothGattCharacteristic(uuid(chUuid), props, 0);
        ch.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), 0));
        svc.addCharacteristic(ch);
        ShadowBluetoothGatt sg = shadowOf(gatt);
        sg.addDiscoverableService(svc);
        sg.allowCharacteristicNotification(ch);
        return sg;
    }

    /**
     * Casts each int to a byte, so 0xE8 becomes -24, and delivers the array as a characteristic
     * change.
     */
    private void record(int... b) {
        byte[] v = new byte[b.length];
        for (int i = 0; i < b.length; i++) v[i] = (byte) b[i];
        ch.setValue(v);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, v);
    }

    /**
     * Asserts that the newest detect payload is a result, statuscode 2, and returns its
     * resultvalue.
     */
    private double lastValue() {
        JSONObject r = detect.get(detect.size() - 1);
        assertEquals("2", r.getString("statuscode"));
        return r.getJSONObject("data").getDoubleValue("resultvalue");
    }

    private String lastMsgcode() {
        return conn.get(conn.size() - 1).getJSONObject("statusinfo").getString("msgcode");
    }

    @Test
    public void connectReadDropAndDisconnect() {
        ShadowBluetoothGatt sg = connect(MAC, 0x2A18, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        sg.notifyConnection(MAC);
        // The connect callback reports 0, and the last write enables notifications on the 0x2902
        // descriptor.
        assertEquals("0", conn.get(0).getString("statuscode"));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, sg.getLatestWrittenBytes());
        // 100e-5 kg/L = 100 mg/dL; 56e-4 mol/L = 5.6 mmol/L
        record(0x02, 1, 0, 0xE8, 0x07, 1, 2, 3, 4, 5, 0x64, 0xB0, 0x11);
        record(0x06, 2, 0, 0xE8, 0x07, 1, 2, 3, 4, 5, 0x38, 0xC0, 0x11);
        assertEquals(2, detect.size());
        // A mg/dL reading is turned into mmol/L by dividing by 18, so 100 gives about 5.556, while
        // the mol/L reading comes out as 5.6.
        assertEquals(100 / 18.0, detect.get(0).getJSONObject("data").getDoubleValue("resultvalue"), 1e-9);
        assertEquals(5.6, lastValue(), 1e-9);
        sg.notifyDisconnection(MAC);
        // Losing the link reports status 1 as the second connect payload.
        assertEquals("1", conn.get(1).getString("statuscode"));

        sg = connect(MAC, 0x2A18, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        sg.notifyConnection(MAC);
        // An explicit disconnectBle closes the GATT without adding any connect payload.
        conn.clear();
        module.disConnectBle();
        assertTrue(conn.isEmpty());
        assertTrue(!sg.isConnected() && sg.isClosed());
    }

    @Test
    public void measurementRecordRules() {
        ShadowBluetoothGatt sg = connect(MAC, 0x2A18, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        sg.notifyConnection(MAC);
        // An INDICATE characteristic gets ENABLE_INDICATION_VALUE written instead.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, sg.getLatestWrittenBytes());
        // time offset present (0x0005) before 120e-5 kg/L
        record(0x03, 1, 0, 0xE8, 0x07, 1, 2, 3, 4, 5, 0x05, 0x00, 0x78, 0xB0, 0x11);
        // 120 mg/dL divided by 18 is about 6.667 mmol/L.
        assertEquals(120 / 18.0, lastValue(), 1e-9);
        // 6e-3 mol/L = 6 mmol/L, with time offset
        record(0x07, 2, 0, 0xE8, 0x07, 1, 2, 3, 4, 5, 0x05, 0x00, 0x06, 0xD0, 0x11);
        assertEquals(6.0, lastValue(), 1e-9);
        // no concentration: no result
        record(0x01, 3, 0, 0xE8, 0x07, 1, 2, 3, 4, 5, 0x05, 0x00);
        // The record without a concentration leaves the result count at 2.
        assertEquals(2, detect.size());
    }

    @Test
    public void errorPaths() {
        // A malformed address opens no GATT, so connect() returns null and the module reports
        // -1002.
        assertNull(connect("12:34", 0x2A18, 0));
        assertEquals("-1002", lastMsgcode());

        // With only 0x2A34 in the glucose service and no 0x2A18, the module reports -1004.
        ShadowBluetoothGatt sg = connect(MAC, 0x2A34, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        sg.notifyConnection(MAC);
        assertEquals("-1004", lastMsgcode());

        sg = connect(MAC, 0x2A18, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The shadow refuses to enable notifications on the characteristic, which also gives
        // -1004.
        sg.disallowCharacteristicNotification(ch);
        sg.notifyConnection(MAC);
        assertEquals("-1004", lastMsgcode());

        sg = connect(MAC, 0x2A18, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // A descriptor write that fails with status 133 gives -1004 as well.
        sg.getGattCallback().onDescriptorWrite(gatt, ch.getDescriptor(uuid(0x2902)), 133);
        assertEquals("-1004", lastMsgcode());

        sg = connect(MAC, 0x2A18, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // A link drop with status 133 during setup reports -1003 and closes the GATT.
        sg.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("-1003", lastMsgcode());
        assertTrue(sg.isClosed());

        // With the adapter off, no GATT opens, connect() returns null and -1003 is reported.
        shadowOf(adapter).setEnabled(false);
        assertNull(connect(MAC, 0x2A18, 0));
        assertEquals("-1003", lastMsgcode());
    }
}
