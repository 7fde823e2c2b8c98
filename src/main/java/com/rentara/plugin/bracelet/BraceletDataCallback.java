/*
 * Two setters register JSCallbacks for connection and detection events. The other calls set
 * parameters, start, stop, connect from a JSON address object, and disconnect.
 */
package com.rentara.plugin.bracelet;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * The bracelet module's calls from JS.
 */
public interface BraceletDataCallback {
    void setBleConnectCallback(JSCallback callback);

    void setBleDetectCallback(JSCallback callback);

    void setDetectParam(String dateStr, int dayNum);

    void startDetect();

    void stopDetect();

    void connectBle(JSONObject addrInfo);

    void disConnectBle();
}
