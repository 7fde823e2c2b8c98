/*
 * Tests the dynamic-proxy helpers. BletoolsClientImpl.getInstance gives one IBleSettingCallback
 * proxy per process. getProxy hands its interceptor the target and skips the call when it returns
 * true. A weak UI proxy becomes a no-op once its target is collected. A UI proxy called off the
 * main thread posts the call and returns null. Target records the thread of each greet, so tests
 * can check whether and where the real method ran.
 */
package com.rentara.plugin.bletools.util.proxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rentara.plugin.bletools.zhuxin.BletoolsClient;
import com.rentara.plugin.bletools.zhuxin.BletoolsClientImpl;
import com.rentara.plugin.bletools.zhuxin.callback.IBleSettingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilsTest {

    public interface Greeter {
        String greet(String name);
    }

    static class Target implements Greeter {
        final List<Thread> threads = new ArrayList<>();

        public String greet(String name) {
            threads.add(Thread.currentThread());
            return "hi " + name;
        }
    }

    @Test
    public void clientProxyIsOneForTheProcess() {
        try {
            new BletoolsClient(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Context null", e.getMessage());
        }
        IBleSettingCallback client = BletoolsClientImpl.getInstance(RuntimeEnvironment.getApplication());
        // A later call, even with a null Context, returns the first instance, so only the first
        // call's Context is used.
        assertSame(client, BletoolsClientImpl.getInstance(null));
        assertTrue(Proxy.isProxyClass(client.getClass()));
        assertEquals(0, client.GetAiNeuralNetWorkVersion());
        assertNull(client.GetCurrHeartPrintDeepId("x"));
        new BletoolsClient(RuntimeEnvironment.getApplication()).onPause();
    }

    @Test
    public void interceptorSeesTargetAndMaySkip() {
        Target target = new Target();
        List<Object> seen = new ArrayList<>();
        // One-element array so the lambda can read a flag the test changes later.
        boolean[] skip = {false};
        Greeter proxy = ProxyUtils.getProxy(target, Greeter.class, (object, method, args) -> {
            seen.add(object);
            return skip[0];
        });
        assertEquals("hi a", proxy.greet("a"));
        assertSame(target, seen.get(0));
        skip[0] = true;
        assertNull(proxy.greet("b"));
        // The skipped call returned null without reaching the target, so only the first greet was
        // recorded.
        assertEquals(1, target.threads.size());
    }

    @Test
    public void weakProxyDoesNothingOnceTargetIsGone() {
        Target target = new Target();
        Greeter proxy = ProxyUtils.getWeakUIProxy(target, Greeter.class);
        assertEquals("hi a", proxy.greet("a"));
        WeakReference<Target> ref = new WeakReference<>(target);
        // The proxy holds only a weak reference, so clearing this local leaves the target
        // collectable. System.gc is only a request, hence up to 50 tries.
        target = null;
        for (int i = 0; i < 50 && ref.get() != null; i++) {
            System.gc();
        }
        assertNull(ref.get());
        assertNull(proxy.greet("b"));
    }

    @Test
    public void uiProxyRunsOnMainLooper() throws Exception {
        Target target = new Target();
        Greeter proxy = ProxyUtils.getUIProxy(target, Greeter.class);
        Object[] returned = {"unset"};
        // returned starts as "unset", so a null afterwards proves the proxy itself returned null.
        Thread other = new Thread(() -> returned[0] = proxy.greet("x"));
        other.start();
        other.join();
        assertNull(returned[0]);
        assertTrue(target.threads.isEmpty());
        // Running the main looper executes the posted call, on the main looper's thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), target.threads.get(0));
        // Called from the main looper's thread, the proxy invokes the target directly and passes
        // its value back.
        assertEquals("hi y", proxy.greet("y"));
    }
}
