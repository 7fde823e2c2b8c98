/*
 * Bridges a uni-app page's JavaScript to a blood-pressure Bluetooth device driven by the
 * NibpDetect singleton. The page first registers two callbacks. connectBle then records the device
 * details from its options and schedules the actual connection on a main-looper handler.
 * NibpDetect reports back through the NibpDetectCallBack methods below. Each method wraps the
 * shared deviceInfo, a statuscode and either a statusinfo or a data object into JSON. Connection
 * and error events go to the connect callback, and measurement events go to the detect callback,
 * using invokeAndKeepAlive so one callback can fire many times.
 */
package com.rentara.plugin.bp_maibobo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.bp_maibobo.detect_nibp.NibpDetect;
import com.rentara.plugin.common.DeviceInfo;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 血压Module
 */

public class HealthBleNibpPluginMbbModule extends UniModule implements NibpDetectCallBack {
    private final String TAG = "PHealthBlePluginNibp===";
    private Context context;

    /**
     * Receives paramError, MacAddInvalid, bleError, bleState, commandTimeOut, connected and
     * disConnect events; while it is null those events are only logged and then dropped.
     */
    private JSCallback bleConnectCallback;
    /**
     * Receives detectError, detecting, detectOver, detectStarted and detectStop events; while it
     * is null those events are only logged and then dropped.
     */
    private JSCallback bleDetectCallback;
    /**
     * Replaced by each successful connectBle call and sent as devinfo in every event; it stays
     * null until then, so earlier events carry a null devinfo.
     */
    private DeviceInfo deviceInfo;
    private final int MSG_STARTCONNECT = 0;
    private final int MSG_SHUTDOWN = 1;

    /**
     * Delay in milliseconds between connectBle returning and the connection attempt starting.
     */
    private final int MSG_STARTCONNECT_DELAY = 1500;
    private final int MSG_SHUTDOWN_DELAY = 6500;

    /**
     * Bound to the main looper, so init and connectBle on NibpDetect run on the main thread
     * whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STARTCONNECT: {
                    // Uses the context most recently captured by connectBle or startDetect, and
                    // runs init again before every connection attempt.
                    NibpDetect.getNibpDetectInstance().init(context);
                    // Passes this module as the callback, which is how every NibpDetect event
                    // below reaches the page.
                    NibpDetect.getNibpDetectInstance().connectBle(deviceInfo.getDevmac(),
                            deviceInfo.getDevname(), HealthBleNibpPluginMbbModule.this);
                }
                break;
                case MSG_SHUTDOWN: {
                    NibpDetect.getNibpDetectInstance().shutDown();
                }
                break;
            }
        }
    };

    public HealthBleNibpPluginMbbModule() {
    }

    /**
     * The callback is kept and reused for every connection event until it is replaced by another
     * call.
     */
    @JSMethod(uiThread = true)
    public void setBleConnectCallback(JSCallback callback) {
        this.bleConnectCallback = callback;
    }

    ;

    @JSMethod(uiThread = true)
    public void setBleDetectCallback(JSCallback callback) {
        this.bleDetectCallback = callback;
    }

    ;

    //连接设备
    @JSMethod(uiThread = true)
    public void connectBle(JSONObject options) {
        Log.i(TAG, "connectBle---" + options);
        // Without a Weex context the method returns before building deviceInfo or scheduling
        // anything, so no connection is attempted and no event is sent.
        if (null != mWXSDKInstance.getContext()) {
            context = mWXSDKInstance.getContext();
        } else {
            Log.i("show-----", "mWXSDKInstance.getContext()=====null");
            return;
        }


        // A fresh DeviceInfo is built on each call; any key missing from options leaves the
        // matching field null.
        deviceInfo = new DeviceInfo();
        deviceInfo.setDevmac(options.getString("macaddr"));
        deviceInfo.setDevmanuid(options.getString("devmanuid"));
        deviceInfo.setDevmode(options.getString("devmode"));
        deviceInfo.setDevname(options.getString("devicename"));
        deviceInfo.setDevsn(options.getString("devsn"));
        deviceInfo.setDevtype(options.getString("devtype"));

        // Clearing the pending message first means repeated calls restart the delay, e.g. calls at
        // 0 ms and 1000 ms give a single connection attempt at 2500 ms rather than two.
        handler.removeMessages(MSG_STARTCONNECT);
        handler.sendEmptyMessageDelayed(MSG_STARTCONNECT, MSG_STARTCONNECT_DELAY);
    }

    @JSMethod(uiThread = true)
    public void startDetect() {
        // Refreshes the stored context and, if it is missing, returns silently without starting a
        // measurement.
        if (null != mWXSDKInstance.getContext()) {
            context = mWXSDKInstance.getContext();
        } else {
            Log.i("show-----", "mWXSDKInstance.getContext()=====null");
            return;
        }

        NibpDetect.getNibpDetectInstance().startDetect();
    }

    @JSMethod(uiThread = true)
    public void stopDetect() {
        NibpDetect.getNibpDetectInstance().stopDetect();
    }

    @JSMethod(uiThread = true)
    public void disConnectBle() {
        Log.i(TAG, "disConnectBle---");
        // Dropping a connect still waiting in the handler stops a disconnect made within the 1500
        // ms window from being followed by a late connection.
        handler.removeMessages(MSG_STARTCONNECT);
        NibpDetect.getNibpDetectInstance().disconnect();
    }

    @JSMethod()
    public void shutDown() {
        Log.i(TAG, "shutDown---");
        NibpDetect.getNibpDetectInstance().shutDown();
    }

    @Override
    public void paramError(String msg) {
        Log.i(TAG, "paramError---" + msg);
        // Error payloads share one shape: devinfo, statuscode "-1", and a statusinfo object
        // holding msgcode and msg.
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject statusinfo = new JSONObject();
        // Code -1001 is also used by detectError, so the page tells the two apart only by which
        // callback fires.
        statusinfo.put("msgcode", "-1001");
        statusinfo.put("msg", msg);

        result.put("statusinfo", statusinfo);

        if (null == bleConnectCallback) {
            Log.i(TAG, "paramError---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void MacAddInvalid() {
        Log.i(TAG, "MacAddInvalid---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject statusinfo = new JSONObject();
        // Code -1002 marks an invalid MAC address and carries a fixed message instead of one from
        // the driver.
        statusinfo.put("msgcode", "-1002");
        statusinfo.put("msg", "Mac地址错误");

        result.put("statusinfo", statusinfo);

        if (null == bleConnectCallback) {
            Log.i(TAG, "MacAddInvalid---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void bleError(String msg) {
        Log.i(TAG, "bleError---" + msg);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject statusinfo = new JSONObject();
        // Code -1003 marks Bluetooth errors, and the message text comes from the driver.
        statusinfo.put("msgcode", "-1003");
        statusinfo.put("msg", msg);

        result.put("statusinfo", statusinfo);

        if (null == bleConnectCallback) {
            Log.i(TAG, "bleError---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void bleState(String errorCode, String msg) {
        Log.i(TAG, "bleState---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Status reports use statuscode "3" and pass the driver's own code through as msgcode.
        result.put("statuscode", "3");

        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", errorCode);
        statusinfo.put("msg", msg);

        result.put("statusinfo", statusinfo);

        if (null == bleConnectCallback) {
            Log.i(TAG, "bleState---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void commandTimeOut(int commandCode) {
        Log.i(TAG, "commandTimeOut---" + commandCode);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject statusinfo = new JSONObject();
        // The numeric command code is turned into a string so msgcode keeps the same string type
        // as the other payloads.
        statusinfo.put("msgcode", String.valueOf(commandCode));
        statusinfo.put("msg", "指令超时");

        result.put("statusinfo", statusinfo);

        if (null == bleConnectCallback) {
            Log.i(TAG, "commandTimeOut---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void detectError(String msg) {
        Log.i(TAG, "detectError---" + msg);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode", "-1001");
        statusinfo.put("msg", msg);

        result.put("statusinfo", statusinfo);

        if (null == bleDetectCallback) {
            Log.i(TAG, "detectError---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void detecting(String currentPress) {
        Log.i(TAG, "detectData---" + currentPress);
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Statuscode "1" with datatype "2" marks a live pressure reading taken during inflation,
        // sent as the string the driver supplies.
        result.put("statuscode", "1");

        JSONObject data = new JSONObject();
        data.put("datatype", "2");
        data.put("datavalue", currentPress);

        result.put("data", data);
        if (null == bleDetectCallback) {
            Log.i(TAG, "detectData---" + currentPress);
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void detectOver(String result) {
        Log.i(TAG, "detectOver---" + result);

        JSONObject _result = new JSONObject();
        _result.put("devinfo", deviceInfo);
        // Statuscode "2" on the detect channel marks the final measurement.
        _result.put("statuscode", "2");

        JSONObject data = new JSONObject();
        data.put("datatype", "2");

        // The result string is parsed as JSON text twice, and the separate parsed copies are
        // placed under both resultvalue and datavalue.
        data.put("resultvalue", JSONObject.parse(result));

        data.put("datavalue", JSONObject.parse(result));
        _result.put("data", data);

        if (null == bleDetectCallback) {
            Log.i(TAG, "detectOver---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(_result);
    }

    ;

    @Override
    public void detectStarted() {
        Log.i(TAG, "detecting---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "0");
        // Here statusinfo is a plain string rather than the msgcode/msg object used by the error
        // events.
        result.put("statusinfo", "检测开始");

        if (null == bleDetectCallback) {
            Log.i(TAG, "detecting---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void detectStop() {
        Log.i(TAG, "detectStop---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        // Statuscode "3" on the detect channel means the measurement stopped; the same code on the
        // connect channel comes from bleState.
        result.put("statuscode", "3");
        result.put("statusinfo", "检测停止");

        if (null == bleDetectCallback) {
            Log.i(TAG, "detectStop---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void connected() {
        Log.i(TAG, "connected---");
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);//Mac地址、设备类型、设备型号、设备SN
        // On the connect channel, "0" means connected and "1" (in disConnect) means disconnected.
        result.put("statuscode", "0");
        result.put("statusinfo", "连接成功");
        Log.i(TAG, "connected--result=-"+result);
        if (null == bleConnectCallback) {
            Log.i(TAG, "connected---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void disConnect() {
        Log.i(TAG, "disconnect---");
        JSONObject result = new JSONObject();

        result.put("devinfo", deviceInfo);//Mac地址、设备类型、设备型号、设备SN
        result.put("statuscode", "1");
        result.put("statusinfo", "断开连接成功");

        if (null == bleConnectCallback) {
            Log.i(TAG, "bleConnectCallback=====null");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    }

    @Override
    public void onActivityPause() {
        Log.i(TAG, "onActivityPause---");
        super.onActivityPause();
    }

    @Override
    public void onActivityStop() {
        Log.i(TAG, "onActivityStop---");
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        Log.i(TAG, "onActivityDestroy---");
        super.onActivityDestroy();
        // Tearing down the page cancels any pending connection and disconnects the device through
        // the same path the page itself uses.
        disConnectBle();
    }
}
