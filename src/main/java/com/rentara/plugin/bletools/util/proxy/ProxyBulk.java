package com.rentara.plugin.bletools.util.proxy;

import java.lang.reflect.Method;

/**
 * One intercepted call: the object, the method and its arguments.
 */
public class ProxyBulk {
    public Object object;
    public Method method;
    public Object[] args;

    public ProxyBulk(Object object, Method method, Object[] args) {
        this.object = object;
        this.method = method;
        this.args = args;
    }

    /**
     * Calls the method on the object; what the call throws is logged, and null returned.
     */
    public static Object safeInvoke(ProxyBulk bulk) {
        try {
            return bulk.method.invoke(bulk.object, bulk.args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
