/*
 * Robolectric tests for HealthBleNibpPluginMbbModule talking to a simulated blood-pressure monitor
 * over GATT. connect() has the module connect, builds a service with a notify characteristic (with
 * 0x2902 descriptor) and optionally a write characteristic, then signals the link. notify() feeds
 * bytes to the module's characteristic callback, and written() reads back the last command the
 * module sent. Frames from frame() serve both as expected commands and as device replies, and the
 * module's answers land in conn and det. Timing matters: steps idle the main looper so posted work
 * and timeouts fire, and tearDown disconnects and idles so no state reaches the next test.
 */
package com.rentara.plugin.bp_maibobo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.R;
import com.rentara.plugin.bp_maibobo.detect_nibp.NibpDetect;
import com.rentara.plugin.common.DeviceInfo;
import com.taobao.weex.WXSDKInstance;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HealthBleNibpPluginMbbModuleTest {
    static final String MAC = "11:22:33:44:55:66";
    /**
     * Payloads of the connect and detect callbacks, in order; the helpers below read only the last
     * entry.
     */
    final List<Object> conn = new ArrayList<>(), det = new ArrayList<>();
    Application app;
    HealthBleNibpPluginMbbModule module;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic ch1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        module = new HealthBleNibpPluginMbbModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
        module.setBleConnectCallback(conn::add);
        module.setBleDetectCallback(det::add);
    }

    @After
    public void tearDown() {
        module.disConnectBle();
        idle(600);
    }

    /**
     * Advances the main looper clock by ms, running posted tasks and any delayed timeouts due
     * within that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds a frame with five header bytes, where f[3] holds the payload length plus 2 and f[5]
     * the command n, then the payload and a checksum byte. For frame(1) that is 7 bytes with
     * f[3]=2 and checksum 2^2^1^1 = 0; for frame(2, 0), f[3]=3 and the checksum is 2^3^1^2^0 = 2.
     */
    static byte[] frame(int n, int... p) {
        byte[] f = new byte[p.length + 7];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0x80;
        f[2] = 2;
        f[3] = (byte) (p.length + 2);
        f[4] = 1;
        f[5] = (byte) n;
        for (int i = 0; i < p.length; i++) f[6 + i] = (byte) p[i];
        // The last byte starts at 0, so XOR-accumulating into it leaves the XOR of f[2] through
        // the byte before it.
        for (int i = 2; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        return f;
    }

    /**
     * Idles 1.5 s after connectBle so the module's connect attempt has run before the shadow GATT
     * is looked up.
     */
    void connectBle(String mac) {
        JSONObject o = new JSONObject();
        o.put("macaddr", mac);
        o.put("devicename", "BP");
        module.connectBle(o);
        idle(1500);
    }

    // 连接并让监护仪走完GATT握手, 直到连接命令写出
    void connect(boolean services) {
        connect(services, true);
    }

    void connect(boolean services, boolean write) {
        connectBle(MAC);
        // Takes the newest GATT the device shadow holds, which is the one this connect attempt
        // opened.
        List<BluetoothGatt> gs = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
        gatt = gs.get(gs.size() - 1);
        // Without services nothing can be subscribed; with write false the fff2 characteristic is
        // left out, so no command can be written.
        if (services) {
            BluetoothGattService s = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            ch1 = new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            ch1.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(ch1);
            if (write) s.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(s);
            // Lets the shadow accept enabling notifications on fff1, the characteristic notify()
            // later delivers bytes through.
            shadowOf(gatt).allowCharacteristicNotification(ch1);
        }
        // Signals the link as up and idles 200 ms so discovery, subscription and the first command
        // write can run.
        shadowOf(gatt).notifyConnection(MAC);
        idle(200);
    }

    static UUID uuid(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Sets the value and calls onCharacteristicChanged directly, standing in for a notification
     * from the device.
     */
    void notify(byte[] b) {
        ch1.setValue(b);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch1, b);
    }

    byte[] written() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    static JSONObject last(List<Object> l) {
        return (JSONObject) l.get(l.size() - 1);
    }

    static String code(List<Object> l) {
        return last(l).getString("statuscode");
    }

    static String msgcode(List<Object> l) {
        return last(l).getJSONObject("statusinfo").getString("msgcode");
    }

    /**
     * Expects a result payload with statuscode "2" and reads systolic, diastoic and hr from
     * data.resultvalue.
     */
    static void assertResult(List<Object> l, int sys, int dia, int hr) {
        assertEquals("2", code(l));
        JSONObject r = last(l).getJSONObject("data").getJSONObject("resultvalue");
        assertEquals(sys, r.getIntValue("systolic"));
        assertEquals(dia, r.getIntValue("diastoic"));
        assertEquals(hr, r.getIntValue("hr"));
    }

    /**
     * Payload of a result frame (command 6); the tests expect it to yield systolic 200, diastoic
     * 80 and hr 70.
     */
    static final int[] RESULT = {0, 24, 3, 5, 9, 7, 1, 0, 200, 0, 80, 0, 70};

    @Test
    public void measuresThroughModule() {
        connect(true);
        // Connecting writes frame(1); the device's reply frame(1, 0) sets connect status 0 with
        // this address in devinfo.
        assertArrayEquals(frame(1), written());
        notify(frame(1, 0));
        assertEquals("0", code(conn));
        assertEquals(MAC, ((DeviceInfo) last(conn).get("devinfo")).getDevmac());

        // startDetect writes frame(2) and its ack gives detect status 0. A frame(5) gives status 1
        // with datavalue 180, and frame(6) gives the final result, status 2.
        module.startDetect();
        assertArrayEquals(frame(2), written());
        notify(frame(2, 0));
        assertEquals("0", code(det));
        notify(frame(5, 0, 0, 0, 0, 180));
        assertEquals("1", code(det));
        assertEquals("180", last(det).getJSONObject("data").getString("datavalue"));
        notify(frame(6, RESULT));
        assertResult(det, 200, 80, 70);

        // In a second run, frame(7) reports a device error as status -1, its message chosen by the
        // payload: 7 and 1 select different strings.
        module.startDetect();
        notify(frame(2, 0));
        notify(frame(7, 7));
        assertEquals("-1", code(det));
        assertEquals(app.getString(R.string.detect_error_lop), last(det).getJSONObject("statusinfo").getString("msg"));
        notify(frame(7, 1));
        assertEquals(app.getString(R.string.detect_error_error), last(det).getJSONObject("statusinfo").getString("msg"));
        // stopDetect writes frame(3) and its ack gives status 3.
        module.stopDetect();
        assertArrayEquals(frame(3), written());
        notify(frame(3, 0));
        assertEquals("3", code(det));

        // shutDown writes frame(4); disconnecting then reports connect status 1 and closes the
        // GATT.
        module.shutDown();
        assertArrayEquals(frame(4), written());
        module.disConnectBle();
        idle(20);
        assertEquals("1", code(conn));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void reassemblesFramesSplitOverNotifications() {
        connect(true);
        notify(frame(1, 0));
        module.startDetect();
        notify(frame(2, 0));
        int n = det.size();
        byte[] r = frame(6, RESULT);
        // The result frame is 20 bytes long, so its first 10 bytes alone produce no callback; the
        // module holds them until the rest arrives.
        notify(Arrays.copyOfRange(r, 0, 10));
        assertEquals(n, det.size());
        notify(Arrays.copyOfRange(r, 10, 20));
        assertResult(det, 200, 80, 70);

        // 包头不足4字节, 拼接后仍不完整
        byte[] p = frame(5, 0, 0, 0, 0, 90);
        notify(Arrays.copyOfRange(p, 0, 3));
        notify(Arrays.copyOfRange(p, 3, 6));
        notify(Arrays.copyOfRange(p, 6, 12));
        // The 12-byte frame arriving as 3, 3 and 6 bytes is still decoded once it is complete.
        assertEquals("90", last(det).getJSONObject("data").getString("datavalue"));

        // 新包头丢弃未完成的旧帧
        byte[] q = frame(5, 0, 0, 0, 0, 60);
        notify(Arrays.copyOfRange(r, 0, 10));
        notify(Arrays.copyOfRange(q, 0, 5));
        n = det.size();
        notify(Arrays.copyOfRange(q, 5, 12));
        // The count grows by exactly one, for the frame carrying 60, once its last 7 bytes arrive;
        // the 10 stale result bytes yield nothing.
        assertEquals(n + 1, det.size());
        assertEquals("60", last(det).getJSONObject("data").getString("datavalue"));
    }

    @Test
    public void unansweredStepsTimeOut() {
        connect(false);
        idle(5000);
        // Without services the connect attempt times out within 5 s with statuscode -1 and msgcode
        // -1.
        assertEquals("-1", code(conn));
        assertEquals("-1", msgcode(conn));
        module.disConnectBle();
        idle(20);

        connect(true);
        idle(1500);
        // With services but no reply to frame(1), 1.5 s is enough for the -1006 timeout.
        assertEquals("-1006", msgcode(conn));
        notify(frame(1, 0));
        module.startDetect();
        idle(1500);
        assertEquals("-1", code(conn));
        // Each later step left unanswered also times out within 1.5 s on the connect callback:
        // startDetect with -1002 and stopDetect with -1003.
        assertEquals("-1002", msgcode(conn));
        notify(frame(2, 0));
        module.stopDetect();
        idle(1500);
        assertEquals("-1003", msgcode(conn));
        module.disConnectBle();
        idle(600);

        // 没有下发命令的characteristic: 连接命令发不出, 照样超时; 链路以133断开时GATT被关闭
        connect(true, false);
        idle(1500);
        assertEquals("-1006", msgcode(conn));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("1", code(conn));
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void badMacAndMissingInitAreReported() {
        // An address that is not a full MAC fails with statuscode -1 and msgcode -1002.
        connectBle("12:34");
        assertEquals("-1", code(conn));
        assertEquals("-1002", msgcode(conn));
        // A new NibpDetect called directly, instead of the module's own, reports -1001 through the
        // module's connect callback.
        new NibpDetect().connectBle(MAC, "BP", module);
        assertEquals("-1001", msgcode(conn));
    }
}
