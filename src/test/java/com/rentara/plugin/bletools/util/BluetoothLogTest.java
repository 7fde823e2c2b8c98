/*
 * Checks BluetoothLog through ShadowLog. Each level method writes exactly one entry, unchanged,
 * under the tag miio-bluetooth. The Throwable form logs, at error level, a stack trace that covers
 * each cause in the chain.
 */
package com.rentara.plugin.bletools.util;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLogTest {
    private List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("miio-bluetooth");
    }

    @Test
    public void eachLevelUnderOneTag() {
        BluetoothLog.i("a");
        BluetoothLog.e("b");
        BluetoothLog.v("c");
        BluetoothLog.d("d");
        BluetoothLog.w("e");
        // Follows the call order above, so entry i has level types[i] and the message 'a'+i.
        int[] types = {Log.INFO, Log.ERROR, Log.VERBOSE, Log.DEBUG, Log.WARN};
        assertEquals(5, logs().size());
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], logs().get(i).type);
            assertEquals(String.valueOf((char) ('a' + i)), logs().get(i).msg);
        }
    }

    @Test
    public void throwableWritesTraceOfEachCause() {
        BluetoothLog.e(new RuntimeException("top", new IllegalStateException("root")));
        ShadowLog.LogItem item = logs().get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.startsWith("java.lang.RuntimeException: top\n"));
        assertTrue(item.msg.contains("Caused by: java.lang.IllegalStateException: root"));
        // Beyond the Caused by line, the cause appears at the start of its own trace line, so each
        // throwable in the chain is written out separately.
        assertTrue(item.msg.contains("\njava.lang.IllegalStateException: root\n"));
        // The trace holds this test's own frame, so it is the real call stack, not a fixed
        // message.
        assertTrue(item.msg.contains("throwableWritesTraceOfEachCause"));
    }
}
