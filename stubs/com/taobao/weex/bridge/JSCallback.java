// Stand-in for the uni-app runtime's Weex engine: a JavaScript function handed to a module.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Calls the JavaScript function with data and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
