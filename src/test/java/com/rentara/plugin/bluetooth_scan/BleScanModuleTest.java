/*
 * Robolectric tests for BleScanModule's LE scan. Each test enables the shadow adapter, gives the
 * module a Weex instance and collects every callback payload in one list. The scan is then driven
 * by hand through the ScanCallback the module registered with the shadow scanner. The tests check
 * three things: only the first device matching a name filter is reported and the scan then stops,
 * an empty filter list or stopScan leaves no scan running, and missing permissions are reported
 * instead of scanning.
 */
package com.rentara.plugin.bluetooth_scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleScanModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Every payload the module hands to its scan callback, in arrival order; assertions compare
     * against this list directly.
     */
    private final List<Object> got = new ArrayList<>();
    private BleScanModule module;

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        module = new BleScanModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
        module.setBleScanCallback(got::add);
    }

    /**
     * Builds a result for a shadow device with the given address and name, RSSI -50 and timestamp
     * 0, carrying a minimal parsed scan record.
     */
    private ScanResult result(String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return new ScanResult(d, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -50, 0);
    }

    /**
     * Counts the scans still active on the shadow LE scanner: 1 while the module is scanning, 0
     * once it has stopped.
     */
    private int scans() {
        return shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size();
    }

    @Test
    public void reportsFirstMatchThenStops() {
        module.startScan(new ArrayList<>(Arrays.asList("BP", "Glu")));
        assertEquals(1, scans());
        // Takes the callback the module registered, so results can be delivered synchronously in a
        // chosen order.
        ScanCallback cb = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        cb.onScanResult(1, result("00:11:22:33:44:01", "Other"));
        cb.onScanResult(1, result("00:11:22:33:44:02", "Glu-123"));
        cb.onScanResult(1, result("00:11:22:33:44:03", "BP-9"));
        JSONObject jo = new JSONObject();
        jo.put("devmacaddr", "00:11:22:33:44:02");
        jo.put("devname", "Glu-123");
        // Only the second result reaches the callback. "Other" matches neither filter, and "BP-9"
        // arriving after the first match adds nothing, with no active scan left.
        assertEquals(Arrays.asList(jo), got);
        assertEquals(0, scans());
    }

    @Test
    public void emptyListStopAndMissingPermission() {
        // An empty filter list starts no scan and reports nothing.
        module.startScan(new ArrayList<>());
        assertEquals(0, scans());
        module.startScan(new ArrayList<>(Arrays.asList("BP")));
        module.stopScan();
        assertEquals(0, scans());
        assertTrue(got.isEmpty());

        // Leaves the app requesting only BLUETOOTH and BLUETOOTH_ADMIN, so startScan reports one
        // payload with a lackPermission key and starts no scan.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"};
        module.startScan(new ArrayList<>(Arrays.asList("BP")));
        assertEquals(1, got.size());
        assertTrue(((JSONObject) got.get(0)).containsKey("lackPermission"));
        assertEquals(0, scans());
    }
}
