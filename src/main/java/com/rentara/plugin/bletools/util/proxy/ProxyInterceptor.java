package com.rentara.plugin.bletools.util.proxy;

import java.lang.reflect.Method;

/**
 * Intercept method, you can do something like to do when invoke method
 *
 */
public interface ProxyInterceptor {
	
	/**
	 * Intercept method invoke
	 *
	 * @return If true, NOT invoke method
	 */
	boolean onIntercept(Object proxy, Method method, Object[] args);
	
}
