/*
 * Robolectric tests for BraceletPluginModule working through the band SDK classes BluetoothLe and
 * BleSdkWrapper. Each test resets the BluetoothLe singleton, enables the adapter and collects
 * connect, detect and scan payloads. Day records are seeded with BleSdkWrapper.setRecords. read()
 * then sets a start date and day count, starts detection, idles the looper and returns datavalue
 * from the newest detect payload. The tests cover scanning, per-day heart rate, oxygen, blood
 * pressure, steps, sleep and temperature, walking back across month and year ends, dropping zero
 * records, and error codes on each callback.
 */
package com.rentara.plugin.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BraceletPluginModuleTest {
    private static final String MAC = "A4:C1:38:00:00:01";
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BraceletPluginModule m = new BraceletPluginModule();
    private final List<JSONObject> conn = new ArrayList<>(), detect = new ArrayList<>(), scan = new ArrayList<>();

    @Before
    public void setUp() {
        // BluetoothLe.getDefault() is a static instance that persists between tests in one run, so
        // it is destroyed first to start with no connection.
        BluetoothLe.getDefault().destroy();
        shadowOf(adapter).setEnabled(true);
        m.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        m.setBleConnectCallback(d -> conn.add((JSONObject) d));
        m.setBleDetectCallback(d -> detect.add((JSONObject) d));
    }

    private static JSONObject mac(String mac) {
        JSONObject o = new JSONObject();
        o.put("macaddr", mac);
        return o;
    }

    private static JSONObject last(List<JSONObject> l) {
        return l.get(l.size() - 1);
    }

    private static String code(JSONObject p) {
        return p.getJSONObject("statusinfo").getString("msgcode");
    }

    /**
     * Starts connectBle, gives the newest shadow GATT one random discoverable service and signals
     * the link, which yields status 0 on the connect callback.
     */
    private BluetoothGatt connect() {
        m.connectBle(mac(MAC));
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), 0));
        shadowOf(gatt).notifyConnection(MAC);
        return gatt;
    }

    /**
     * Each call should add one detect payload once the main looper has run; returns data.datavalue
     * of the latest payload.
     */
    private JSONObject read(String date, int days) {
        m.setDetectParam(date, days);
        m.startDetect();
        shadowOf(Looper.getMainLooper()).idle();
        return last(detect).getJSONObject("data").getJSONObject("datavalue");
    }

    // "a/b,c/d": the keys' values of each entry
    private static String col(JSONArray a, String... keys) {
        // For example, entries {a:1,b:2} and {a:3,b:4} with keys a and b give "1/2,3/4".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) {
            List<String> values = new ArrayList<>();
            for (String k : keys) values.add(a.getJSONObject(i).getString(k));
            rows.add(String.join("/", values));
        }
        return String.join(",", rows);
    }

    /**
     * Returns the details array of entry i in the list stored under key.
     */
    private static JSONArray details(JSONObject v, String key, int i) {
        return v.getJSONArray(key).getJSONObject(i).getJSONArray("details");
    }

    @Test
    public void scanConnectReadThreeDaysAndDisconnect() {
        // Queues two scan results named Band-1 and Band-2, taken from the address's last character
        // at index 16; scanDevice reports both without idling.
        for (String a : new String[]{MAC, "A4:C1:38:00:00:02"}) {
            BluetoothDevice d = adapter.getRemoteDevice(a);
            shadowOf(d).setName("Band-" + a.charAt(16));
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, null, -60, 0));
        }
        m.scanDevice(d -> scan.add((JSONObject) d));
        assertEquals(2, scan.size());
        for (JSONObject s : scan) assertEquals("Band-" + s.getString("macaddr").charAt(16), s.getString("devicename"));

        BluetoothGatt gatt = connect();
        assertEquals("0", last(conn).getString("statuscode"));
        // Three days back from 2024-03-02 are March 2, March 1 and February 29 (2024 is a leap
        // year). March 1 gets no records, and February 28 lies outside the window.
        BleSdkWrapper.setRecords(2024, 3, 2, new HealthHeartRateItem(2024, 3, 2, 8, 5, 72, 98, 120, 80),
                new HealthSportItem(5000, 3.5f, 200f), new HealthSleepItem(2024, 3, 2, 1, 0, 2, 45),
                new TempInfo(2024, 3, 2, 9, 30, 3650, 0));
        BleSdkWrapper.setRecords(2024, 3, 1);
        BleSdkWrapper.setRecords(2024, 2, 29, new HealthHeartRateItem(2024, 2, 29, 22, 0, 65, 97, 118, 79));
        BleSdkWrapper.setRecords(2024, 2, 28, new HealthHeartRateItem(2024, 2, 28, 22, 0, 60, 96, 110, 70));
        JSONObject v = read("2024-03-02", 3);
        // One startDetect yields a single payload holding all the days read.
        assertEquals(1, detect.size());
        // March 1 has no heart rate and is left out. These dateTime values have no zero padding,
        // while step and temperature use yyyy-MM-dd.
        assertEquals("2024-3-2/72,2024-2-29/65", col(v.getJSONArray("heartRate"), "dateTime", "dataValue"));
        assertEquals("2024-3-2/98,2024-2-29/97", col(v.getJSONArray("oxygen"), "dateTime", "dataValue"));
        // Index 1 is 2024-02-29, whose heart-rate item supplies SBP 118 and DBP 79; the same item
        // gives heart rate 65 and oxygen 97.
        assertEquals("2024-02-29 22:00:00/118/79", col(details(v, "bloodPress", 1), "dateTime", "SBP", "DBP"));
        assertEquals("2024-03-02/5000/3.5/200.0", col(v.getJSONArray("step"), "dateTime", "step", "distance", "calories"));
        assertEquals("2024-3-2", v.getJSONArray("sleep").getJSONObject(0).getString("sleepdate"));
        // The sleep item starting at 01:00 with 45 minutes becomes a duration of 45 × 60 = 2700
        // seconds and an end time of 01:45.
        assertEquals("2024-03-02 01:00:00/2/2700/2024-03-02 01:45:00", col(details(v, "sleep", 0),
                "sleepbegintime", "sleeptypecode", "sleepduration", "sleependtime"));
        // TempInfo's 3650 is shown as 36.5, both in the day entry and in its detail.
        assertEquals("2024-03-02/36.5", col(v.getJSONArray("temperature"), "dateTime", "dataValue"));
        assertEquals("2024-03-02 09:30:00/36.5", col(details(v, "temperature", 0), "dateTime", "temperatrue"));

        m.disConnectBle();
        // Disconnecting reports status 1 and leaves the shadow GATT disconnected.
        assertEquals("1", last(conn).getString("statuscode"));
        assertFalse(shadowOf(gatt).isConnected());
    }

    @Test
    public void daysStepBackOverMonthAndYearEnds() {
        connect();
        // Step counts 1 to 6 mark which seeded day each value came from.
        int[][] days = {{2024, 12, 30}, {2025, 1, 1}, {2024, 12, 31}, {2024, 3, 1}, {2024, 2, 29}, {2024, 2, 1}};
        for (int i = 0; i < days.length; i++) {
            BleSdkWrapper.setRecords(days[i][0], days[i][1], days[i][2], new HealthSportItem(i + 1, 0, 0));
        }
        BleSdkWrapper.setRecords(2024, 1, 31, new HealthSleepItem(2024, 1, 31, 23, 50, 1, 20));
        // The reads start at 2024-12-30, 2025-01-01, 2024-03-01 and 2024-02-01, so stepping back
        // crosses a year end, the 2024 leap day and a month end.
        read("2024-12-30", 1);
        read("2025-01-01", 2);
        read("2024-03-01", 2);
        JSONObject v = read("2024-02-01", 2);
        assertEquals(4, detect.size());
        // The last payload lists the steps from all four reads in read order, so results pile up
        // across reads on one connection. January 31 has no steps and adds nothing here.
        assertEquals("2024-12-30/1,2025-01-01/2,2024-12-31/3,2024-03-01/4,2024-02-29/5,2024-02-01/6",
                col(v.getJSONArray("step"), "dateTime", "step"));
        assertEquals("2024-1-31", v.getJSONArray("sleep").getJSONObject(0).getString("sleepdate"));
        // Sleep starting at 23:50 on January 31 for 20 minutes ends at 00:10 on February 1, and
        // its sleepdate stays 2024-1-31.
        assertEquals("2024-01-31 23:50:00/2024-02-01 00:10:00", col(details(v, "sleep", 0), "sleepbegintime", "sleependtime"));
    }

    @Test
    public void emptyRecordsAreDroppedAndDaysWithoutValuesLeftOut() {
        connect();
        BleSdkWrapper.setRecords(2023, 6, 15, new HealthHeartRateItem(2023, 6, 15, 7, 0, 70, 0, 0, 0),
                new HealthHeartRateItem(2023, 6, 15, 7, 10, 0, 0, 0, 0),
                new HealthSportItem(100, 1f, 10f), new HealthSportItem(0, 0, 0), new HealthSportItem(50, 0.5f, 5f),
                new HealthSleepItem(2023, 6, 15, 2, 0, 0, 30), new HealthSleepItem(2023, 6, 15, 2, 30, 3, 30),
                new TempInfo(2023, 6, 15, 8, 0, 0, 3620), new TempInfo(2023, 6, 15, 9, 0, 3650, 3700),
                new TempInfo(2023, 6, 15, 10, 0, 0, 0));
        BleSdkWrapper.setRecords(2023, 6, 14, new HealthHeartRateItem(2023, 6, 14, 7, 0, 0, 0, 0, 0),
                new HealthSportItem(0, 0, 0), new HealthSleepItem(2023, 6, 14, 1, 0, 0, 60), new TempInfo(2023, 6, 14, 8, 0, 0, 0));
        // Every record on 2023-06-14 is zero or sleep type 0, so that day appears in no list.
        JSONObject v = read("2023-06-15", 2);
        assertEquals("2023-6-15/70", col(v.getJSONArray("heartRate"), "dateTime", "dataValue"));
        // The 07:10 heart-rate item of all zeros is dropped, leaving one detail.
        assertEquals("70", col(details(v, "heartRate", 0), "HR"));
        // Sport items are summed per day after the zero one is dropped: 100 + 50 steps, 1 + 0.5
        // distance and 10 + 5 calories.
        assertEquals("2023-06-15/150/1.5/15.0", col(v.getJSONArray("step"), "dateTime", "step", "distance", "calories"));
        // The sleep item of type 0 is dropped, leaving the 02:30 type-3 entry and a single sleep
        // day.
        assertEquals("2023-06-15 02:30:00/3", col(details(v, "sleep", 0), "sleepbegintime", "sleeptypecode"));
        assertEquals(1, v.getJSONArray("sleep").size());
        assertEquals("2023-06-15/36.5", col(v.getJSONArray("temperature"), "dateTime", "dataValue"));
        // A TempInfo whose first value is 0 uses its second, so 3620 gives 36.2; one with both
        // values 0 is dropped.
        assertEquals("36.2,36.5", col(details(v, "temperature", 0), "temperatrue"));
    }

    @Test
    public void errorsReachTheirCallbacks() {
        // A lower-case address and an empty one are both rejected with -1001.
        m.connectBle(mac("a4:c1:38:00:00:01"));
        assertEquals("-1001", code(last(conn)));
        m.connectBle(mac(""));
        assertEquals("-1001", code(last(conn)));

        // With the adapter off, scanning reports -1003 and connecting reports -1008.
        shadowOf(adapter).setEnabled(false);
        m.scanDevice(d -> scan.add((JSONObject) d));
        assertEquals("-1003", code(last(scan)));
        m.connectBle(mac(MAC));
        assertEquals("-1008", code(last(conn)));

        shadowOf(adapter).setEnabled(true);
        m.connectBle(mac(MAC));
        // A connect attempt dropped with status 133 reports -1004; a later connect reports 0, and
        // losing that link reports 1.
        shadowOf(adapter.getRemoteDevice(MAC)).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        assertEquals("-1004", code(last(conn)));
        BluetoothGatt gatt = connect();
        assertEquals("0", last(conn).getString("statuscode"));
        shadowOf(gatt).notifyDisconnection(MAC);
        assertEquals("1", last(conn).getString("statuscode"));
        m.setDetectParam("2024-05-05", 1);
        m.startDetect();
        // Detection after the link is lost reports -1099, and each further attempt adds another
        // such payload.
        assertEquals("-1099", code(last(detect)));
        m.startDetect();
        assertEquals(2, detect.size());
    }

    @Test
    public void readsAgainAfterAStopAndWithoutADetectCallback() {
        connect();
        BleSdkWrapper.setRecords(2024, 5, 5, new HealthSportItem(10, 0, 0));
        m.setDetectParam("2024-05-05", 1);
        m.startDetect();
        m.stopDetect();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping right after startDetect means the idle delivers nothing; a fresh read
        // afterwards still returns the day's steps.
        assertEquals(0, detect.size());
        assertEquals("2024-05-05/10", col(read("2024-05-05", 1).getJSONArray("step"), "dateTime", "step"));

        // With the detect callback cleared, startDetect adds nothing, so the list keeps its single
        // entry.
        m.setBleDetectCallback(null);
        m.setDetectParam("2024-05-05", 1);
        m.startDetect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detect.size());
    }
}
