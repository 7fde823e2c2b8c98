package com.rentara.plugin.bletools.util.proxy;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Runs each proxy call on the target, after the interceptor; a weak target that is gone makes
 * the call a no-op, and uiThread calls run on the main looper.
 */
public class ProxyInvocationHandler implements InvocationHandler {

    private Object subject;
    private WeakReference<Object> weakSubject;
    private ProxyInterceptor interceptor;
    private boolean uiThread;

    public ProxyInvocationHandler(Object subject, ProxyInterceptor interceptor, boolean weak, boolean uiThread) {
        if (weak) {
            weakSubject = new WeakReference<>(subject);
        } else {
            this.subject = subject;
        }
        this.interceptor = interceptor;
        this.uiThread = uiThread;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object target = weakSubject != null ? weakSubject.get() : subject;
        if (target == null) {
            return null;
        }
        // The interceptor gets the target, not the proxy, so that invoking what it is handed does
        // not come back here.
        if (interceptor != null && interceptor.onIntercept(target, method, args)) {
            return null;
        }
        ProxyBulk bulk = new ProxyBulk(target, method, args);
        if (uiThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> ProxyBulk.safeInvoke(bulk));
            return null;
        }
        return ProxyBulk.safeInvoke(bulk);
    }
}
