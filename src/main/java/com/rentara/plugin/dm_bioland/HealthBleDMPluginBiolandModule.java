/*
 * Bridges a JavaScript page to a Bluetooth device through the BiolandDetect singleton, and turns
 * each event reported back through BiolandDetectCallBack into a JSON object for the page.
 * connectBle copies the page's options into a DeviceInfo and posts a delayed message. The
 * main-looper handler then initializes the singleton and asks it to connect, passing this module
 * as the listener. Every later event carries the current deviceInfo as "devinfo" and a
 * "statuscode": "0" connected, "1" disconnected, "2" measurement, "3" state, "-1" error. If the
 * matching JS callback was never set, the event is dropped and only logged, so callbacks should be
 * set before connectBle. disConnectBle, which also runs when the activity is destroyed, cancels a
 * start that has not fired yet.
 */
package com.rentara.plugin.dm_bioland;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.common.DeviceInfo;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

public class HealthBleDMPluginBiolandModule extends UniModule implements BiolandDetectCallBack {

    private final String TAG = "BiolandModule" + "==";

    /**
     * The handler reads this only when the delayed start message runs, so connectBle must have set
     * it by then.
     */
    private Context context;

    /**
     * Rebuilt on each connectBle call and read when the message is dispatched, so a second
     * connectBle within the delay makes a pending start use the newer address. It is null in every
     * payload sent before the first connectBle.
     */
    private DeviceInfo deviceInfo;

    /**
     * Receives connection, state and error payloads; invokeAndKeepAlive lets the same callback
     * fire many times. Setting it again replaces the earlier one for all later events.
     */
    private JSCallback bleConnectCallback;

    /**
     * Receives only the measurement payloads built in detectResult.
     */
    private JSCallback bleDetectCallback;

    private final int MSG_STARTCONNECT = 0X00;

    /**
     * Milliseconds between connectBle and the actual start, which leaves disConnectBle a window to
     * cancel it.
     */
    private final int MSG_STARTCONNECT_DELAY = 1500;

    /**
     * 蓝牙连接设置回调函数
     * @param jsCallback
     */
    @JSMethod
    public void setBleConnectCallback(JSCallback jsCallback) {
        this.bleConnectCallback = jsCallback;
    }

    /**
     * 设置数据测量回调
     * @param jsCallback
     */
    @JSMethod
    public void setBleDetectCallback(JSCallback jsCallback) {
        this.bleDetectCallback = jsCallback;
    }


    /**
     * 开始连接
     * @param options
     */
    @JSMethod
    public void connectBle(JSONObject options) {

        Log.i(TAG, "connectBle" + "---");
        // Without a host context nothing is stored, scheduled or reported to the page; the failure
        // only shows up in the log.
        if (mWXSDKInstance.getContext() != null) {

            context = mWXSDKInstance.getContext();

            deviceInfo = new DeviceInfo();
            deviceInfo.setDevmac(options.getString("macaddr"));
            deviceInfo.setDevmanuid(options.getString("devmanuid"));
            deviceInfo.setDevmode(options.getString("devmode"));
            deviceInfo.setDevname(options.getString("devicename"));
            deviceInfo.setDevsn(options.getString("devsn"));
            deviceInfo.setDevtype(options.getString("devtype"));
            // Handler does not merge duplicates: two calls within 1500 ms queue two start
            // messages, and both run with whatever deviceInfo holds at that moment.
            handler.sendEmptyMessageDelayed(MSG_STARTCONNECT, MSG_STARTCONNECT_DELAY);

        }
        else
        {

            Log.i("show-----", "mWXSDKInstance.getContext()=====null");
        }


    }


    /**
     * 手动开始一次检测
     *
     */
    @JSMethod
    public void startDetect() {

    }

    /**
     * 手动停止检测
     *
     */
    @JSMethod
    public void stopDetect() {

    }
    
    /**
     * 手动关闭连接
     *
     */
    @JSMethod
    public void disConnectBle() {

        Log.i(TAG, "disConnectBle" + "---");

        // The queued start is cancelled before the singleton is told to disconnect, so a
        // disconnect 1000 ms after connectBle prevents the connect entirely.
        handler.removeMessages(MSG_STARTCONNECT);
        //手动关闭连接
        BiolandDetect.getBiolandDetectInstance().disConnectBle();

    }

    /**
     * Error payloads share statuscode "-1" and differ by msgcode: -1001 here with the given text,
     * -1002 for a bad address, -1003 for Bluetooth errors, -1004 for indicateFaild.
     */
    public void paramError(String errorMessage){

        Log.i(TAG, "paramError"+"---"+errorMessage);
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","-1");

        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode","-1001");
        statusinfo.put("msg",errorMessage);
        result.put("statusinfo",statusinfo);
        if (bleConnectCallback==null){
            Log.i(TAG, "paramError"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    };

    public void MacAddInvalid(){

        Log.i(TAG, "MacAddInvalid"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","-1");

        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode","-1002");
        statusinfo.put("msg","Mac地址错误");
        result.put("statusinfo",statusinfo);
        Log.i(TAG, "MacAddInvalid"+"--result=-"+result);
        if (bleConnectCallback==null){
            Log.i(TAG, "MacAddInvalid"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);


    };




    public void bleError(String errorMessage){

        Log.i(TAG, "bleError"+"---"+errorMessage);
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","-1");

        JSONObject statusinfo = new JSONObject();
        statusinfo.put("msgcode","-1003");
        statusinfo.put("msg",errorMessage);
        result.put("statusinfo",statusinfo);
        if (bleConnectCallback==null){
            Log.i(TAG, "bleError"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    };

    /**
     * The code and text come straight from the caller and are wrapped under statuscode "3" without
     * translation.
     */
    public void bleState(String code,String state){
        Log.i(TAG, "bleState"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","3");

        JSONObject statusinfo = new JSONObject();

        statusinfo.put("msgcode",code);

        statusinfo.put("msg",state);
        result.put("statusinfo",statusinfo);
        if (bleConnectCallback==null){
            Log.i(TAG, "bleState"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    };

    /**
     * Here statusinfo is a plain string, not the msgcode/msg object used by errors, so page code
     * must handle both shapes.
     */
    public void connected(){
        Log.i(TAG, "connected"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","0");
        result.put("statusinfo","连接成功");
        Log.i(TAG, "connected"+"--result=-"+result);

        if (bleConnectCallback==null){
            Log.i(TAG, "connected"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    };


    public void disConnected(){

        Log.i(TAG, "disconnect"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","1");
        result.put("statusinfo","断开连接");

        if (bleConnectCallback==null){
            Log.i(TAG, "disconnect"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);

    };



    /**
     * Goes to the detect callback, not the connect one. The single value fills both fields, e.g.
     * 5.5 gives data {resultvalue: 5.5, datavalue: 5.5}.
     */
    public void detectResult(double value){
        Log.i(TAG, "detectResult"+"---"+value);
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","2");

        JSONObject data = new JSONObject();
        data.put("resultvalue",value);
        data.put("datavalue",value);
        result.put("data",data);
        Log.i(TAG, "detectResult"+"---"+result);
        if (bleDetectCallback==null){
            Log.i(TAG, "detectResult"+"---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);
    };


    public void indicateFaild(){
        Log.i(TAG, "indicateFaild"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","-1");

        JSONObject err = new JSONObject();

        err.put("msgcode","-1004");
        err.put("msg","indicateFaild");
        result.put("statusinfo",err);
        if (bleConnectCallback==null){
            Log.i(TAG, "indicateFaild"+"---");
            return;
        }
        bleConnectCallback.invokeAndKeepAlive(result);
    };

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.i(TAG, "onActivityDestroy"+"---");
        //uniapp销毁时自动停止连接
        disConnectBle();
    }


    /**
     * Bound to the main looper, so initialization and connection always run on the main thread,
     * whatever thread called connectBle. Messages other than MSG_STARTCONNECT are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // init must come before connectBle on the singleton. The module itself is passed as
            // the listener that receives the events handled above.
            if (msg.what == MSG_STARTCONNECT) {
                //需要先初始化SDK
                BiolandDetect.getBiolandDetectInstance().init(context);
                //开始连接
                BiolandDetect.getBiolandDetectInstance().connectBle(deviceInfo.getDevmac(),deviceInfo.getDevname(),HealthBleDMPluginBiolandModule.this);

            }
        }
    };

}
