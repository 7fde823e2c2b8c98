/*
 * Robolectric tests of HealthBleDMPluginSinocareModule. They register the module as both connect
 * and detect callback, then check the JSON it hands back, by order of arrival. connect() starts
 * the meter link and reports the newest gatt as connected, after which
 * MulticriteriaSDKManager.meterReading acts as the meter. The cases are a read and disconnect, a
 * refused licence check, HI/LO marks, pausing, and two failing connects.
 */
package com.rentara.plugin.dm_sinocare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sinocare.multicriteriasdk.MulticriteriaSDKManager;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthBleDMPluginSinocareModuleTest {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Holds each object the module passes to its connect callback, in arrival order; detect does
     * the same for the detect callback.
     */
    private final List<JSONObject> conn = new ArrayList<>();
    private final List<JSONObject> detect = new ArrayList<>();
    private Application app;
    private HealthBleDMPluginSinocareModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Weex stub's getApplication returns this field, so code that asks WXEnvironment for
        // the application gets the test's one.
        WXEnvironment.sApplication = app;
        module = new HealthBleDMPluginSinocareModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
        module.setBleConnectCallback(d -> conn.add((JSONObject) d));
        module.setBleDetectCallback(d -> detect.add((JSONObject) d));
        // The last test switches the adapter off to reach the -1003 connect answer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** 鉴权之后的部分：检测器以模块为回调连接，仪表接上 */
    private void connect() {
        SinocareGluDetect.getSinocareGluDetectInstance().init(app);
        SinocareGluDetect.getSinocareGluDetectInstance().connectBle(MAC, "Sinocare", module);
        List<BluetoothGatt> gatts = gatts(MAC);
        // A reconnect adds another gatt for the same device, and the SDK stub ignores state
        // changes from any gatt but its newest, so only the last one is notified.
        shadowOf(gatts.get(gatts.size() - 1)).notifyConnection(MAC);
    }

    private static List<BluetoothGatt> gatts(String mac) {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
    }

    private static String code(JSONObject o) {
        return o.getJSONObject("statusinfo").getString("msgcode");
    }

    @Test
    public void connectReadAndDisconnect() {
        connect();
        assertEquals("0", conn.get(0).getString("statuscode"));
        MulticriteriaSDKManager.meterReading(5.6f, null);
        assertEquals("2", detect.get(0).getString("statuscode"));
        assertEquals(5.6f, detect.get(0).getJSONObject("data").getFloatValue("resultvalue"), 0f);
        module.disConnectBle();
        assertEquals("1", conn.get(1).getString("statuscode"));
        assertEquals(2, conn.size());
    }

    @Test
    public void licenceCheckRefusesAndNothingConnects() {
        JSONObject options = new JSONObject();
        options.put("macaddr", "00:11:22:33:44:66");
        module.connectBle(options);
        // Runs the main-looper tasks due within three seconds, so a reply posted with a delay
        // arrives before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, conn.size());
        assertEquals(10004, conn.get(0).getIntValue("errorcode"));
        assertEquals("无法连接授权服务器服务器或网络异常，服务器无法正常响应", conn.get(0).getString("errormsg"));
        assertTrue(gatts("00:11:22:33:44:66").isEmpty());
    }

    @Test
    public void hiLoPauseAndConnectErrors() {
        connect();
        MulticriteriaSDKManager.meterReading(0f, "HI");
        MulticriteriaSDKManager.meterReading(0f, "LO");
        assertEquals("-1001", code(detect.get(0)));
        assertEquals("-1002", code(detect.get(1)));

        module.stopDetect();
        MulticriteriaSDKManager.meterReading(12.3f, null);
        // The 12.3 reading after stopDetect is dropped, so only the HI and LO entries remain.
        assertEquals(2, detect.size());
        // Reconnecting clears the stub's paused flag, so the same reading now arrives as detect
        // entry 2.
        connect();
        MulticriteriaSDKManager.meterReading(12.3f, null);
        assertEquals("2", detect.get(2).getString("statuscode"));
        assertEquals(12.3f, detect.get(2).getJSONObject("data").getFloatValue("datavalue"), 0f);

        // Cleared so that indexes 0 and 1 refer only to the two failing connects below.
        conn.clear();
        // A three-octet address gives msgcode -1002; with the adapter then off, a valid MAC gives
        // -1003.
        SinocareGluDetect.getSinocareGluDetectInstance().connectBle("00:11:22", "Sinocare", module);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SinocareGluDetect.getSinocareGluDetectInstance().connectBle(MAC, "Sinocare", module);
        assertEquals("-1002", code(conn.get(0)));
        assertEquals("-1003", code(conn.get(1)));
        assertEquals(2, conn.size());
    }
}
