/*
 * Robolectric test for OriginBleScanModule, which finds devices through classic discovery rather
 * than an LE scanner. The helper fakes a found device by broadcasting ACTION_FOUND and running the
 * main looper. The test checks that every device matching a name filter is reported while
 * discovery runs. It also checks that stopScan ends discovery, unregisters the receiver and
 * silences later broadcasts.
 */
package com.rentara.plugin.bluetooth_scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OriginBleScanModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Sends one ACTION_FOUND broadcast for a named shadow device, then idles the main looper so
     * the module's receiver runs before the next assertion.
     */
    private void found(String mac, String name) {
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(d).setName(name);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsEveryMatchUntilStopped() {
        shadowOf(adapter).setEnabled(true);
        List<Object> got = new ArrayList<>();
        OriginBleScanModule module = new OriginBleScanModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
        module.setOriginBleScanCallback(got::add);
        module.startScan(new ArrayList<>(Arrays.asList("BP", "Glu")));
        // startScan switches the adapter into discovery rather than starting an LE scan.
        assertTrue(adapter.isDiscovering());
        found("00:11:22:33:44:01", "Glu-1");
        found("00:11:22:33:44:02", "Other");
        found("00:11:22:33:44:03", "BP-3");
        // Two of the three devices match, Glu-1 and BP-3, and they arrive in broadcast order; a
        // match does not end the scan here.
        assertEquals(2, got.size());
        assertEquals("Glu-1", ((JSONObject) got.get(0)).getString("devname"));
        assertEquals("00:11:22:33:44:03", ((JSONObject) got.get(1)).getString("devmacaddr"));
        assertEquals("BP-3", ((JSONObject) got.get(1)).getString("devname"));

        module.stopScan();
        assertFalse(adapter.isDiscovering());
        // With no receiver left registered, the Glu-4 broadcast below reaches nothing and the
        // count stays at 2.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        found("00:11:22:33:44:04", "Glu-4");
        assertEquals(2, got.size());
    }
}
