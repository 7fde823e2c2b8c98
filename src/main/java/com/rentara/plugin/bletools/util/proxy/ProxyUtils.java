/*
 * Builds JDK dynamic proxies whose calls go through a ProxyInvocationHandler given the target, an
 * optional interceptor and the weak and uiThread flags. Every overload ends in the array-based
 * getProxy, and the short forms only pick defaults: getUIProxy sets uiThread true and weak false,
 * getWeakUIProxy sets both true, and the three-argument getProxy sets both false.
 */
package com.rentara.plugin.bletools.util.proxy;

import java.lang.reflect.Proxy;

public class ProxyUtils {

    public static <T> T getProxy(Object instance, Class<?>[] interfaces, ProxyInterceptor interceptor, boolean weak, boolean uiThread) {
        // The proxy uses the target's class loader; because the cast to T is unchecked, a wrong T
        // fails only at the caller's assignment.
        return (T) Proxy.newProxyInstance(instance.getClass().getClassLoader(),
                interfaces, new ProxyInvocationHandler(instance,
                        interceptor, weak, uiThread));
    }

    public static <T> T getProxy(Object instance, Class<?> interfaceClass, ProxyInterceptor interceptor, boolean weak, boolean uiThread) {
        return getProxy(instance, new Class<?>[]{interfaceClass},
                interceptor, weak, uiThread);
    }

    public static <T> T getProxy(Object object, Class<?> interfaceClass, ProxyInterceptor interceptor) {
        return getProxy(object, interfaceClass, interceptor, false, false);
    }

    /**
     * Proxies every interface the object's own class declares directly, not those of superclasses,
     * and goes through getUIProxy, so uiThread is true here.
     */
    public static <T> T getProxy(Object object, ProxyInterceptor interceptor) {
        return getUIProxy(object, object.getClass().getInterfaces(),
                interceptor);
    }

    public static <T> T getWeakUIProxy(Object object, Class<?> interfaceClass) {
        return getProxy(object, interfaceClass, null, true, true);
    }

    public static <T> T getUIProxy(Object object) {
        return getUIProxy(object, object.getClass().getInterfaces(), null);
    }

    public static <T> T getUIProxy(Object object, Class<?> interfaceClass) {
        return getUIProxy(object, new Class<?>[]{interfaceClass}, null);
    }

    public static <T> T getUIProxy(Object object, Class<?> interfaceClass, ProxyInterceptor interceptor) {
        return getUIProxy(object, new Class<?>[]{interfaceClass}, interceptor);
    }

    public static <T> T getUIProxy(Object object, Class<?>[] interfaces, ProxyInterceptor interceptor) {
        return getProxy(object, interfaces, interceptor, false, true);
    }
}
