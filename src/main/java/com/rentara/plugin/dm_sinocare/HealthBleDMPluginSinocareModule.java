/*
 * Bridges a JavaScript page to a Bluetooth device through the SinocareGluDetect singleton, after
 * MulticriteriaSDKManager has initialized and authenticated with the application object. Only when
 * the auth listener reports code 10000 does connectBle copy the options into a DeviceInfo and post
 * a delayed start message. Any other code posts an authentication-failure message carrying the
 * SDK's code and text. The main-looper handler either initializes the singleton and connects with
 * this module as listener, or turns the failure into an {errorcode, errormsg} object for the
 * connect callback. Connection events and errors go to the connect callback; measurements and
 * out-of-range notices go to the detect callback. disConnectBle, which also runs on activity
 * destroy, cancels a pending start and disconnects.
 */
package com.rentara.plugin.dm_sinocare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentara.plugin.common.DeviceInfo;
import com.sinocare.multicriteriasdk.MulticriteriaSDKManager;
import com.sinocare.multicriteriasdk.auth.AuthStatusListener;
import com.sinocare.multicriteriasdk.utils.AuthStatus;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

public class HealthBleDMPluginSinocareModule extends UniModule implements SinocareGluDetectCallBack {

    private final String TAG = "PHBlePgHealthModule" + "==";

    /**
     * Set only after authentication succeeds, and read by the handler when the start message runs.
     */
    private Context context;

    /**
     * Created only on successful authentication, so events before that carry a null devinfo, or
     * the previous connection's info. The start message reads whatever is current when it runs.
     */
    private DeviceInfo deviceInfo;

    /**
     * Receives connection, state, error and authentication-failure payloads; invokeAndKeepAlive
     * allows it to fire repeatedly.
     */
    private JSCallback bleConnectCallback;

    /**
     * Receives measurement results plus the too-high and too-low notices.
     */
    private JSCallback bleDetectCallback;

    private String datatype = "-1";

    private final int MSG_STARTCONNECT = 0X00;

    /**
     * Milliseconds between successful authentication and the connect attempt, during which
     * disConnectBle can still cancel it.
     */
    private final int MSG_STARTCONNECT_DELAY = 1500;

    /**
     * Carries the authentication result code in arg1 and the SDK's message text in obj.
     */
    private final int MSG_SDK_INIT_AUTHENTICATION_FAILD = 224;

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
        // With no host context, authentication never starts and the page gets no callback; only a
        // log line records it.
        if (mWXSDKInstance.getContext() != null) {

            //初始化SDK
            MulticriteriaSDKManager.initAndAuthentication(WXEnvironment.getApplication(), new AuthStatusListener() {
                // Neither outcome acts here. Both are handed to the main-looper handler, so
                // connecting and failure reporting run on the main thread.
                @Override
                public void onAuthStatus(AuthStatus authStatus) {
                    Log.i(TAG, "authStatus"+"===code==" + authStatus.getCode());
                    Log.i(TAG, "authStatus"+"===msg==" + authStatus.getMsg());

                    // Only 10000 counts as success; every other code, including the 401 and 500
                    // the handler maps, takes the failure branch.
                    if (authStatus.getCode() == 10000) {
                        //初始化成功：回调返回码是10000，开始连接

                        context = mWXSDKInstance.getContext();

                        deviceInfo = new DeviceInfo();
                        deviceInfo.setDevmac(options.getString("macaddr"));
                        deviceInfo.setDevmanuid(options.getString("devmanuid"));
                        deviceInfo.setDevmode(options.getString("devmode"));
                        deviceInfo.setDevname(options.getString("devicename"));
                        deviceInfo.setDevsn(options.getString("devsn"));
                        deviceInfo.setDevtype(options.getString("devtype"));
                        // Each connectBle call authenticates again and may queue another start
                        // message, because the handler does not merge them.
                        handler.sendEmptyMessageDelayed(MSG_STARTCONNECT, MSG_STARTCONNECT_DELAY);

                    } else {
                        //初始化失败：通知鉴权失败
                        Message msg = handler.obtainMessage(MSG_SDK_INIT_AUTHENTICATION_FAILD);
                        // For example, code 10002 reaches the handler and is reported as errorcode
                        // 10002 with the package-name message, whatever text the SDK gave.
                        msg.arg1 = authStatus.getCode();
                        msg.obj = authStatus.getMsg();
                        handler.sendMessage(msg);
                    }
                }
            });

        }
        else
        {

            Log.i("show-----", "mWXSDKInstance.getContext()=====null");
        }


    }

    /**
     * 手动停止采集
     *
     */
    @JSMethod
    public void stopDetect() {


        //调用该接口，暂停对设备的数据监听
        MulticriteriaSDKManager.onPause();
    }


    /**
     * 手动关闭连接
     *
     */
    @JSMethod
    public void disConnectBle() {


        Log.i(TAG, "disConnectBle" + "---");

        // The queued start is removed first, so a disconnect within 1500 ms of successful
        // authentication stops the connection from being attempted at all.
        handler.removeMessages(MSG_STARTCONNECT);
        //手动关闭连接
        SinocareGluDetect.getSinocareGluDetectInstance().disConnectBle();

    }

    /**
     * Connection errors share statuscode "-1" with msgcode -1001 for parameter errors, -1002 for a
     * bad address and -1003 for Bluetooth errors.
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
     * The code and text are passed through unchanged under statuscode "3".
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
     * statusinfo is a plain string here, not the msgcode/msg object that errors use.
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


    /**
     * Reports statuscode "1" with a plain-string statusinfo, in the same shape as connected.
     */
    public void disconnected(){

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
     * Sent to the detect callback, so its msgcode -1001 does not clash with paramError's -1001 on
     * the connect callback; the page tells them apart by which callback fired.
     */
    public void dataHi(){


        Log.i(TAG, "dataHi"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","-1");

        JSONObject err = new JSONObject();
        err.put("msgcode","-1001");
        err.put("msg","data is too high");
        result.put("statusinfo",err);

        if (bleDetectCallback==null){
            Log.i(TAG, "bleError"+"---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);






    }

    /**
     * Same shape as dataHi but with msgcode -1002, the same code MacAddInvalid uses on the other
     * callback.
     */
    public void dataLow(){


        Log.i(TAG, "dataHi"+"---");
        JSONObject result = new JSONObject();
        result.put("devinfo",deviceInfo);
        result.put("statuscode","-1");

        JSONObject err = new JSONObject();
        err.put("msgcode","-1002");
        err.put("msg","data is too low");
        result.put("statusinfo",err);


        if (bleDetectCallback==null){
            Log.i(TAG, "bleError"+"---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);

    }



    /**
     * The float fills both data fields, e.g. 7.5 gives data {resultvalue: 7.5, datavalue: 7.5},
     * sent only to the detect callback.
     */
    public void detectResult(float value){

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
            Log.i(TAG, "detectOver"+"---");
            return;
        }
        bleDetectCallback.invokeAndKeepAlive(result);

    };



    /**
     * Runs disConnectBle after the superclass handling, so a pending start is cancelled when the
     * page's activity goes away.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.i(TAG, "onActivityDestroy"+"---");
        //uniapp销毁时自动停止连接
        disConnectBle();
    }

    /**
     * 手动开始一次检测
     *
     */
    @JSMethod
    public void startDetect() {

    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value match neither case and are ignored.
            switch (msg.what) {
                case MSG_STARTCONNECT:
                    //需要先初始化SDK
                    SinocareGluDetect.getSinocareGluDetectInstance().init(context);


                    //开始连接
                    SinocareGluDetect.getSinocareGluDetectInstance().connectBle(deviceInfo.getDevmac(), deviceInfo.getDevname(), HealthBleDMPluginSinocareModule.this);


                    break;
                case MSG_SDK_INIT_AUTHENTICATION_FAILD:
                    // arg1 and obj were filled in by the authentication listener in connectBle.
                    int code = msg.arg1;
                    String msg2 = (String) msg.obj;
                    //未知错误码时沿用SDK返回的信息
                    String errorMsg = msg2;
                    // Unlike every other payload, this one has no devinfo or statuscode, only
                    // errorcode and errormsg.
                    JSONObject result = new JSONObject();
                    result.put("errorcode",code);
                    // Known codes get a fixed message, and any other code keeps the SDK text
                    // unchanged. For 10004 the SDK text is kept as a prefix before the fixed text.
                    switch (code) {
                        case 401:

                            errorMsg = "AccessKey配置不正确";
                            break;

                        case 10001:
                            errorMsg = "accessKey 不正确";
                            break;

                        case 10002:
                            errorMsg = "包名不正确";

                            break;

                        case 10003:
                            errorMsg = "签名不正确";
                            break;

                        case 500:
                            errorMsg =  "接口返回服务器异常";
                            break;

                        case 10004:
                            errorMsg = msg2 + "服务器或网络异常，服务器无法正常响应";
                            break;
                    }

                    Log.i(TAG, "error" + "=====" + errorMsg);

                    result.put("errormsg",errorMsg);

                    // Without a connect callback the failure is dropped silently, with no log
                    // line, unlike the other report methods.
                    if (bleConnectCallback==null){
                        break;
                    }
                    bleConnectCallback.invokeAndKeepAlive(result);
                    break;
            }
        }
    };

}
