/*
 * Bridges a BLE bracelet SDK to a JS host. scanDevice reports nearby devices, and connectBle
 * connects to one, running the SDK's asynchronous init first when it has not yet succeeded; both
 * report through kept-alive JS callbacks. startDetect reads history one day at a time through a
 * main-looper handler: heart rate, oxygen and pressure, then steps and sleep, then temperature,
 * then readDataOver, which moves the calendar back one day and repeats while days remain before
 * sending overAllDataObj to the detect callback. bleState, calendar and the six result arrays are
 * shared by all these steps. connectBle must run before setDetectParam, because init creates
 * calendar, and setDetectParam must run before startDetect, because each read step splits
 * readDataDate.
 */
package com.rentara.plugin.bracelet;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeScanListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Calendar;
import java.util.List;

public class BraceletPluginModule extends UniModule implements BraceletDataCallback {
    private final String TAG = "BraceletPluginModule==";
    private boolean isInitSucess = false; //sdk是否初始化成功
    /**
     * Set by stopDetect and cleared by startDetect; readDataOver checks it to decide whether to
     * schedule another day and whether to deliver the data.
     */
    private boolean stopReadData = false;
    /**
     * 0:未开始
     * 1:蓝牙扫描中
     * 2:连接中
     * 3:已连接
     * 4:数据侦测中
     * 5:断开连接
     */

    private int bleState = 0;
    /**
     * These values mirror the list above. bleState guards re-entry: scanDevice returns while
     * SCANNING, connectBle while CONNECTING or CONNECTED, startDetect while READINGDATA, and
     * disConnectBle while DISCONNECT.
     */
    private final int BLESTATE_NOT_START = 0;
    private final int BLESTATE_SCANNING = 1;
    private final int BLESTATE_CONNECTING = 2;
    private final int BLESTATE_CONNECTED = 3;
    private final int BLESTATE_READINGDATA = 4;
    private final int BLESTATE_DISCONNECT = 5;
    /**
     * connectCallback gets connection results and the init and parameter errors, scanCallback gets
     * one result per found device, and detectCallback gets the collected data or read errors.
     * Every call uses invokeAndKeepAlive, so each callback can fire many times.
     */
    private JSCallback connectCallback;
    private JSCallback scanCallback;
    private JSCallback detectCallback;

    /**
     * Set by connectBle and echoed as "devinfo" in every status result. sdkInit reads its
     * "macaddr" when it connects after init.
     */
    private JSONObject deviceInfo;//设备地址对象
    //Bluetooth
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    //ZHJBluetoothLink
    private BluetoothLe mBluetoothLe;
    /**
     * Passed to sdkInit to choose what runs once init succeeds: a connect to deviceInfo's address,
     * or a scan.
     */
    private final int CONNECT = 1;
    private final int SCAN = 2;
    /**
     * Days still to read, lowered by one in readDataOver after each day. For example, 3 reads the
     * start date and the two days before it.
     */
    private int dataDays;//检测天数
    /**
     * Only checked for having three "-" parts before each read; the date actually requested comes
     * from calendar.
     */
    private String readDataDate;
    // 开始获取的时间
    private Calendar calendar;
    //操作类事件
    private final int MSG_READ_STEP_SLEEP = 1;
    private final int MSG_READ_HR_BO_BP = 2;
    private final int MSG_READ_TEMP = 3;
    //所有数据
    private JSONObject overAllDataObj; //总的data
    private JSONArray allHRDataArray;//心率数组
    private JSONArray allBODataArray;//血氧数组
    private JSONArray allBPDataArray;//血压数组
    private JSONArray allTempDataArray;//体温数组
    private JSONArray allStepDataArray;//运动步数数组
    private JSONArray allSleepDataArray;//睡眠数组

    /**
     * The read steps are posted here rather than called inside the SDK listeners, so each step
     * starts on the main thread. Every post calls removeMessages first, which keeps at most one
     * pending message of each kind, and stopDetect can cancel steps that have not started.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_READ_STEP_SLEEP:
                    readStep_SleepData();
                    break;
                case MSG_READ_HR_BO_BP:
                    readHR_BO_BPData();
                    break;
                case MSG_READ_TEMP:
                    readTemperatureData();
                    break;
            }
        }
    };


    /**
     * Checks for the system Bluetooth service and an enabled adapter, reporting -1003 on the given
     * callback if either is missing. Only the path where init has already succeeded sets SCANNING
     * before scanning; otherwise sdkInit(SCAN) starts the scan once init succeeds.
     */
    @JSMethod()
    public void scanDevice(JSCallback callback) {
        if (bleState == BLESTATE_SCANNING){
            return;
        }

        scanCallback = callback;

        mBluetoothManager = (BluetoothManager) mWXSDKInstance.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager == null) {
            bleError(callback);
            return;
        }
        //获取适配器
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            bleError(callback);
            return;
        }

        if (isInitSucess) {
            bleState = BLESTATE_SCANNING;
            startScan();
        }else{
            sdkInit(SCAN);
        }
    }

    /**
     * Each device found is sent to scanCallback as {macaddr, devicename}. Every result, the end of
     * the scan and a failure all reset bleState to NOT_START, so scanDevice accepts a new call
     * after the first result arrives. Batch results produce nothing.
     */
    private void startScan(){
        mBluetoothLe.startScan(mWXSDKInstance.getContext(), new OnLeScanListener() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
                bleState = BLESTATE_NOT_START;
                JSONObject response = new JSONObject();
                response.put("macaddr", device.getAddress());
                response.put("devicename", device.getName());
                scanCallback.invokeAndKeepAlive(response);
            }

            @Override
            public void onScanCompleted() {
                bleState = BLESTATE_NOT_START;
            }

            @Override
            public void onScanFailed(ScanBleException e) {
                bleState = BLESTATE_NOT_START;
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {

            }
        });
    }

    /**
     * Builds the result skeleton described at overAllDataObj. Arrays that already exist are
     * reused, so days read by earlier detections stay in them until clearInit sets them to null.
     */
    private void init() {
        //初始化总数据对象
        if (overAllDataObj == null) {
            overAllDataObj = new JSONObject();
        }
        //状态码
        overAllDataObj.put("statuscode", 2);
        overAllDataObj.put("statusinfo", "手环数据");
        overAllDataObj.put("statuscode", 2);

        JSONObject dataValueObj = new JSONObject();
        dataValueObj.put("datatype", 1);
        JSONObject dataObj = new JSONObject();

        if (allBODataArray == null) {
            allBODataArray = new JSONArray();
        }
        dataObj.put("oxygen", allBODataArray);

        if (allHRDataArray == null) {
            allHRDataArray = new JSONArray();
        }
        dataObj.put("heartRate", allHRDataArray);

        if (allBPDataArray == null) {
            allBPDataArray = new JSONArray();
        }
        dataObj.put("bloodPress", allBPDataArray);

        if (allTempDataArray == null) {
            allTempDataArray = new JSONArray();
        }
        dataObj.put("temperature", allTempDataArray);

        if (allStepDataArray == null) {
            allStepDataArray = new JSONArray();
        }
        dataObj.put("step", allStepDataArray);

        if (allSleepDataArray == null) {
            allSleepDataArray = new JSONArray();
        }
        dataObj.put("sleep", allSleepDataArray);

        dataValueObj.put("datavalue", dataObj);
        overAllDataObj.put("data", dataValueObj);

        // Starts at the current moment; setDetectParam later replaces only year, month and day, so
        // the time-of-day fields keep their current values.
        calendar = Calendar.getInstance();
    }

    /**
     * Takes the SDK singleton and starts its asynchronous init. On success the flag is set, so
     * later calls skip init, and then the pending action runs: registering mConnectListener before
     * startConnect, or startScan. On failure, error -1008 goes to connectCallback.
     */
    private void sdkInit(int code) {
        mBluetoothLe = BluetoothLe.getDefault();
        if (mWXSDKInstance == null) {
            log("mWXSDKInstance null");
        }
        //初始化
        mBluetoothLe.init(mWXSDKInstance.getContext(), new BleCallbackWrapper() {
            @Override
            public void setSuccess() {
                log("init success");
                isInitSucess = true;
                //connect
                if (code == CONNECT) {
                    mBluetoothLe.setOnConnectListener(mConnectListener);
                    // connectBle has already checked this address before calling sdkInit(CONNECT).
                    connect(deviceInfo.getString("macaddr"));
                }
                if (code == SCAN) {
                    startScan();
                }
            }

            @Override
            public void setFaild() {
                super.setFaild();
                log("init faild");
                initError();
            }

            @Override
            public void complete(int status, Object object) {
                super.complete(status, object);
                log("init complete");
            }
        });
    }

    private void connect(String macAddr) {
        mBluetoothLe.startConnect(macAddr);
    }


    /**
     * Turns SDK connection events into bleState changes and connectCallback results with
     * statuscode "0" (connected), "1" (disconnected) or "-1" (failed). Only service discovery, not
     * onDeviceConnected, marks the link as CONNECTED.
     */
    private OnLeConnectListener mConnectListener = new OnLeConnectListener() {
        @Override
        public void onDeviceConnecting() {
            /** 设备连接中 */
            bleState = BLESTATE_CONNECTING;
            log("connecting");
        }

        @Override
        public void onDeviceConnected() {
            log("Connected");
        }

        @Override
        public void onDeviceDisconnected() {
            log("Disconnected");
            /** 设备连接断开 */
            bleState = BLESTATE_DISCONNECT;
            // On disconnect the listener is removed and the SDK instance is destroyed before the
            // host is told. If connectCallback is null, the result is only logged.
            if (mBluetoothLe == null) return;
            mBluetoothLe.cleanConnectListenner();
            mBluetoothLe.destroy();

            JSONObject result = new JSONObject();
            result.put("devinfo", deviceInfo);
            result.put("statuscode", "1");
            result.put("statusinfo", "断开连接");

            if (connectCallback == null) {
                Log.i(TAG, "disconnect---");
                return;
            }
            connectCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt) {
            log("ServicesDiscovered");
            /** 连接成功 */
            bleState = BLESTATE_CONNECTED;
            JSONObject result = new JSONObject();
            result.put("devinfo", deviceInfo);
            result.put("statuscode", "0");
            result.put("statusinfo", "连接成功");
            Log.i(TAG, "connected--result=-" + result);
            if (connectCallback == null) {
                Log.i(TAG, "connected---");
                return;
            }
            connectCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onDeviceConnectFail(ConnBleException e) {
            /** 连接失败 */
            log("ConnectFail");
            bleState = BLESTATE_DISCONNECT;
            JSONObject result = new JSONObject();
            result.put("devinfo", deviceInfo);
            result.put("statuscode", "-1");

            JSONObject errorMsg = new JSONObject();
            errorMsg.put("msgcode","-1004");
            errorMsg.put("msg","蓝牙连接失败");
            result.put("statusinfo",errorMsg);
            if (connectCallback == null) {
                Log.i(TAG, "paramError---");
                return;
            }
            connectCallback.invokeAndKeepAlive(result);
        }
    };


    /*********************************************************************************/
    @JSMethod()
    @Override
    public void setBleConnectCallback(JSCallback callback) {
        connectCallback = callback;
    }


    @Override
    @JSMethod()
    public void setBleDetectCallback(JSCallback callback) {
        detectCallback = callback;
    }

    @Override
    @JSMethod()
    public void setDetectParam(String dateStr, int dayNum) {
        if (TextUtils.isEmpty(dateStr)) {
            log("日期格式错误");
            paramError();
            return;
        }

        dataDays = dayNum;
        readDataDate = dateStr;
        //日期
        String date[] = dateStr.split("-");
        if (date == null || date.length < 3) {
            paramError();
            return;
        }
        //设置日期
        int year = Integer.valueOf(date[0]);
        int month = Integer.valueOf(date[1]);
        int day = Integer.valueOf(date[2]);
        // Calendar months start at zero, so a month part of "05" becomes index 4. The default
        // Calendar is lenient, so a day of 0 rolls back to the last day of the previous month.
        calendar.set(year, month - 1, day);
    }


    @Override
    @JSMethod()
    public void startDetect() {
        if (bleState == BLESTATE_READINGDATA){
            return;
        }
        // A stop asked for earlier applies only to the reading it stopped.
        stopReadData = false;

        //开始读取数据
        readHR_BO_BPData();
    }


    @Override
    @JSMethod()
    public void stopDetect() {
        // Removes only steps waiting in the handler. An SDK request already in flight still
        // completes, and its listener posts the next step, so the chain runs on to readDataOver.
        handler.removeMessages(MSG_READ_HR_BO_BP);
        handler.removeMessages(MSG_READ_STEP_SLEEP);
        handler.removeMessages(MSG_READ_TEMP);
        // With dataDays at 0, a chain that is still running reaches readDataOver's final branch,
        // since 0 - 1 = -1 is not above 0, and stops there.
        dataDays = 0;
        // Checked in readDataOver both before scheduling another day and before delivering the
        // collected data; startDetect clears it.
        stopReadData = true;
        // A removed step never reaches readDataOver, so the reading state is left here.
        if (bleState == BLESTATE_READINGDATA) {
            bleState = BLESTATE_CONNECTED;
        }
    }


    @Override
    @JSMethod()
    public void connectBle(JSONObject addrInfo) {
        if (bleState == BLESTATE_CONNECTING || bleState == BLESTATE_CONNECTED){
            return;
        }

        deviceInfo = addrInfo;
        if (deviceInfo == null) {
            paramError();
            return;
        }
        //初始化数据对象
        init();
        //校验mac地址
        String macAddr = addrInfo.getString("macaddr");
        if (TextUtils.isEmpty(macAddr) || !BluetoothAdapter.checkBluetoothAddress(macAddr)) {
            paramError();
            return;
        }
        //开始连接
        if (isInitSucess) {
            mBluetoothLe.setOnConnectListener(mConnectListener);
            connect(macAddr);
        } else {
            sdkInit(CONNECT);
        }
    }


    @Override
    @JSMethod()
    public void disConnectBle() {
        if (bleState == BLESTATE_DISCONNECT){
            return;
        }

        if (mBluetoothLe == null) {
            mBluetoothLe = BluetoothLe.getDefault();
        }
        //断开连接
        mBluetoothLe.disconnect();
        clearInit();
    }

    /**
     * Empties each collection and sets it to null, so the next connectBle's init builds fresh ones
     * and no earlier days carry over.
     */
    private void clearInit() {
        if (overAllDataObj != null) {
            overAllDataObj.clear();
            overAllDataObj = null;
        }
        if (allBODataArray != null) {
            allBODataArray.clear();
            allBODataArray = null;
        }
        if (allHRDataArray != null) {
            allHRDataArray.clear();
            allHRDataArray = null;
        }
        if (allBPDataArray != null) {
            allBPDataArray.clear();
            allBPDataArray = null;
        }
        if (allSleepDataArray != null) {
            allSleepDataArray.clear();
            allSleepDataArray = null;
        }
        if (allStepDataArray != null) {
            allStepDataArray.clear();
            allStepDataArray = null;
        }
        if (allTempDataArray != null) {
            allTempDataArray.clear();
            allTempDataArray = null;
        }
    }

    /**
     * Error -1008 on connectCallback; like the other errors it has the shape {devinfo, statuscode:
     * "-1", statusinfo: {msgcode, msg}}.
     */
    private void initError() {
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject errorMsg = new JSONObject();
        errorMsg.put("msgcode","-1008");
        errorMsg.put("msg","初始化失败");
        result.put("statusinfo",errorMsg);

        if (connectCallback == null) {
            Log.i(TAG, "paramError---");
            return;
        }
        connectCallback.invokeAndKeepAlive(result);
    }

    /**
     * Error -1003, sent to the callback passed in rather than a stored one, so scanDevice reports
     * on its own callback.
     */
    private void bleError(JSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject errorMsg = new JSONObject();
        errorMsg.put("msgcode","-1003");
        errorMsg.put("msg","蓝牙异常或未打开");
        result.put("statusinfo",errorMsg);
        log(JSONObject.toJSONString(result));
        if (callback == null) {
            Log.i(TAG, "bleNotOpen---");
            return;
        }
        callback.invokeAndKeepAlive(result);
    }

    /**
     * Error -1001. It always goes to connectCallback, including for bad detection parameters and
     * bad dates found during a read.
     */
    private void paramError() {
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject errorMsg = new JSONObject();
        errorMsg.put("msgcode","-1001");
        errorMsg.put("msg","参数错误");
        result.put("statusinfo",errorMsg);

        if (connectCallback == null) {
            Log.i(TAG, "paramError---");
            return;
        }
        connectCallback.invokeAndKeepAlive(result);
    }

    /**
     * Error -1099 on detectCallback, used when any of the three SDK history requests fails.
     */
    private void getDataError() {
        // The chain ends here, so a later startDetect may read again.
        if (bleState == BLESTATE_READINGDATA) {
            bleState = BLESTATE_NOT_START;
        }
        JSONObject result = new JSONObject();
        result.put("devinfo", deviceInfo);
        result.put("statuscode", "-1");

        JSONObject errorMsg = new JSONObject();
        errorMsg.put("msgcode","-1099");
        errorMsg.put("msg","未知错误");
        result.put("statusinfo",errorMsg);

        if (detectCallback == null) {
            log("getHistoryData failed");
            return;
        }
        detectCallback.invokeAndKeepAlive(result);
    }

    //读取心率 血压 血氧
    private void readHR_BO_BPData() {
        //日期
        String date[] = readDataDate.split("-");
        // readDataDate is only checked for shape here; the day requested is taken from calendar,
        // which readDataOver moves back after each day.
        if (date == null || date.length < 3) {
            paramError();
            log("时间格式错误");
            return;
        }
        bleState = BLESTATE_READINGDATA;

        //设置日期
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The listener acts only once isComplete is true. When hasNext is false the day has no
        // records, but the chain still moves on to steps and sleep.
        BleSdkWrapper.getHistoryHeartRateData(year, month, day, new OnLeWriteCharacteristicListener() {

            @Override
            public void onSuccess(HandlerBleDataResult result) {
                if (result.isComplete) {
                    if (result.hasNext) {
                        //心率血压血氧参数
                        JSONObject HRForDayJsonObj = new JSONObject();//心率
                        JSONObject BOForDayJsonObj = new JSONObject();//血氧
                        JSONObject BPForDayJsonObj = new JSONObject();//血压

                        List<HealthHeartRateItem> data = (List<HealthHeartRateItem>) result.data;
                        //血氧
                        JSONArray BODetailsArray = new JSONArray();
                        //心率
                        JSONArray HRDetailsArray = new JSONArray();
                        //血压
                        JSONArray BPDetailsArray = new JSONArray();

                        HealthHeartRateItem lastItem = new HealthHeartRateItem();
                        //详细数据List
                        for (int j = 0; j < data.size(); j++) {
                            HealthHeartRateItem item = data.get(j);
                            // A sample is dropped only when pressure, oxygen and heart rate are
                            // all zero.
                            if (item.getSs() == 0 && item.getOxygen() == 0 && item.getHeartRaveValue() == 0 && item.getFz() == 0) {
                                continue;
                            }

                            String monthStr = format0d(item.getMonth());

                            String dayStr = format0d(item.getDay());

                            String hourStr = format0d(item.getHour());

                            String minuteStr = format0d(item.getMinuter());

                            // Built from the sample's own fields with zero padding; for example,
                            // hour 7 and minute 5 give "07:05:00".
                            String dateTime = item.getYear() + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":00";

                            // Holds the last sample that was kept; its values become each day's
                            // dataValue. If every sample was dropped, the day objects are still
                            // filled in but not added, because their details are empty.
                            lastItem = item;
                            //心率
                            JSONObject HRDetailsJsonObj = new JSONObject();
                            HRDetailsJsonObj.put("dateTime", dateTime);
                            HRDetailsJsonObj.put("HR", item.getHeartRaveValue());
                            HRDetailsArray.add(HRDetailsJsonObj);
                            //血氧
                            JSONObject BODetailsJsonObj = new JSONObject();
                            BODetailsJsonObj.put("dateTime", dateTime);
                            BODetailsJsonObj.put("BO", item.getOxygen());

                            BODetailsArray.add(BODetailsJsonObj);
                            //血压
                            JSONObject BPDetailsJsonObj = new JSONObject();
                            BPDetailsJsonObj.put("dateTime", dateTime);
                            BPDetailsJsonObj.put("DBP", item.getFz());
                            BPDetailsJsonObj.put("SBP", item.getSs());
                            BPDetailsArray.add(BPDetailsJsonObj);
                        }

                        //心率
                        HRForDayJsonObj.put("details", HRDetailsArray);
                        HRForDayJsonObj.put("avg", "");
                        HRForDayJsonObj.put("min", "");
                        HRForDayJsonObj.put("max", "");
                        // Unlike the step and temperature dates, this day string is not
                        // zero-padded: month 5 and day 3 are written as "-5-3", not "-05-03".
                        HRForDayJsonObj.put("dateTime", year + "-" + month + "-" + day);
                        HRForDayJsonObj.put("dataValue", lastItem.getHeartRaveValue());
                        if (HRDetailsArray.size() > 0) {
                            allHRDataArray.add(HRForDayJsonObj);
                        }

                        //----血氧
                        BOForDayJsonObj.put("details", BODetailsArray);
                        BOForDayJsonObj.put("avg", "");
                        BOForDayJsonObj.put("min", "");
                        BOForDayJsonObj.put("max", "");
                        BOForDayJsonObj.put("dateTime", year + "-" + month + "-" + day);
                        BOForDayJsonObj.put("dataValue", lastItem.getOxygen());
                        if (BODetailsArray.size() > 0) {
                            allBODataArray.add(BOForDayJsonObj);
                        }

                        //----血压
                        BPForDayJsonObj.put("details", BPDetailsArray);
                        BPForDayJsonObj.put("avg", "");
                        BPForDayJsonObj.put("min", "");
                        BPForDayJsonObj.put("max", "");
                        BPForDayJsonObj.put("dateTime", year + "-" + month + "-" + day);
                        int size2 = BPDetailsArray.size();
                        if (size2 > 0) {
                            // The pressure dataValue is the last detail object itself, holding
                            // dateTime, DBP and SBP, not a single number.
                            BPForDayJsonObj.put("dataValue", BPDetailsArray.get(size2 - 1));
                        } else {
                            BPForDayJsonObj.put("dataValue", "");
                        }
                        if (BPDetailsArray.size() > 0) {
                            allBPDataArray.add(BPForDayJsonObj);
                        }

                        // Both branches post the next step, so the chain goes on whether or not
                        // the day had data.
                        handler.removeMessages(MSG_READ_STEP_SLEEP);
                        handler.sendEmptyMessage(MSG_READ_STEP_SLEEP);
                    } else {
                        handler.removeMessages(MSG_READ_STEP_SLEEP);
                        handler.sendEmptyMessage(MSG_READ_STEP_SLEEP);
                    }
                }
            }

            @Override
            public void onFailed(WriteBleException e) {
                log("getHistoryHeartRateData failed");
                getDataError();

            }
        });
    }

    /**
     * One SDK request returns both kinds of data: sleep entries in result.sleepItems and sport
     * entries in result.data. A bad date is only logged here; the read still goes ahead using
     * calendar.
     */
    private void readStep_SleepData() {
        //日期
        String date[] = readDataDate.split("-");
        if (date.length < 3) {
            log("时间格式错误");
        }
        //设置日期
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        BleSdkWrapper.getStepOrSleepHistory(year, month, day, new OnLeWriteCharacteristicListener() {
            @Override
            public void onSuccess(HandlerBleDataResult result) {
                if (result.isComplete) {
                    if (result.hasNext) {
                        //睡眠
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("sleepdate", year + "-" + month + "-" + day);
                        jsonObject.put("lightDuration", "");
                        jsonObject.put("awakeDuration", "");
                        jsonObject.put("beginDuration", "");
                        jsonObject.put("deepDuration", "");
                        jsonObject.put("REMDuration", "");

                        JSONArray detailsAry = new JSONArray();
                        List<HealthSleepItem> sleepData = result.sleepItems;

                        for (int i = 0; i < sleepData.size(); i++) {
                            HealthSleepItem item = sleepData.get(i);
                            // Entries with sleep status 0 are skipped and add nothing to details.
                            if (item.getSleepStatus() == 0) {
                                continue;
                            }
                            JSONObject detailsJsonObj = new JSONObject();

                            String monthStr = format0d(item.getMonth());

                            String dayStr = format0d(item.getDay());

                            String hourStr = format0d(item.getHour());

                            String minuteStr = format0d(item.getMinuter());

                            //sleepbegintime
                            String sleepbegintime = item.getYear() + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":00";

                            //结束时间 = 开始时间 + 持续分钟
                            Calendar end_calendar = Calendar.getInstance();
                            // The end time is the start minute plus the duration, which the
                            // lenient Calendar normalizes. For example, 23:50 plus 30 minutes
                            // gives 00:20, with the date moved to the next day.
                            end_calendar.set(item.getYear(), item.getMonth() - 1, item.getDay(), item.getHour(), item.getMinuter() + item.getOffsetMinute());
                            //sleependtime
                            String sleependtime = end_calendar.get(Calendar.YEAR) + "-" + format0d(end_calendar.get(Calendar.MONTH) + 1) + "-" + format0d(
                                    end_calendar.get(Calendar.DATE)) + " " + format0d(end_calendar.get(Calendar.HOUR_OF_DAY)) + ":" + format0d(end_calendar.get(Calendar.MINUTE)) + ":00";

                            detailsJsonObj.put("sleepbegintime", sleepbegintime);
                            detailsJsonObj.put("sleeptypecode", String.valueOf(item.getSleepStatus()));
                            // Duration is given in seconds: an offset of 30 minutes gives 1800.
                            detailsJsonObj.put("sleepduration", item.getOffsetMinute() * 60);
                            detailsJsonObj.put("sleependtime", sleependtime);

                            detailsAry.add(detailsJsonObj);
                        }

                        jsonObject.put("details", detailsAry);
                        if (detailsAry.size() > 0) {
                            allSleepDataArray.add(jsonObject);
                        }

                        //运动
                        List<HealthSportItem> sportData = (List<HealthSportItem>) result.data;
                        // Step, distance and calorie values are summed over all of the day's sport
                        // entries. The day's object is added only when at least one total is
                        // non-zero.
                        int step = 0;
                        float distance = 0.0f;
                        float calory = 0.0f;
                        JSONObject jsonObjSport = new JSONObject();
                        for (int i = 0; i < sportData.size(); i++) {
                            HealthSportItem item = sportData.get(i);
                            if (item.getStepCount() == 0 && item.getCalory() == 0.0f && item.getDistance() == 0.0f) {
                                continue;
                            }
                            step += item.getStepCount();
                            distance += item.getDistance();
                            calory += item.getCalory();
                        }

                        jsonObjSport.put("dateTime", year + "-" + format0d(month) + "-" + format0d(day));
                        jsonObjSport.put("step", step);
                        jsonObjSport.put("distance", distance);
                        jsonObjSport.put("calories", calory);
                        if (!(step == 0 && distance == 0.0f && calory == 0.0f)) {
                            allStepDataArray.add(jsonObjSport);
                        }

                        handler.removeMessages(MSG_READ_TEMP);
                        handler.sendEmptyMessage(MSG_READ_TEMP);
                    } else {
                        handler.removeMessages(MSG_READ_TEMP);
                        handler.sendEmptyMessage(MSG_READ_TEMP);
                    }
                }

            }

            @Override
            public void onFailed(WriteBleException e) {
                log("getHistorysport&sleep failed");
                getDataError();
            }
        });

    }

    /**
     * The last step for each day. Both the data and no-data branches end in readDataOver, which
     * decides whether another day follows.
     */
    private void readTemperatureData() {
        //日期
        String date[] = readDataDate.split("-");
        if (date.length < 3) {
            log("时间格式错误");
        }
        //设置日期
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        BleSdkWrapper.getHistoryTemp(year, month, day, new OnLeWriteCharacteristicListener() {

            @Override
            public void onSuccess(HandlerBleDataResult result) {
                if (result.isComplete) {
                    if (result.hasNext) {
                        //体温
                        JSONObject TempForDayJsonObj = new JSONObject();
                        JSONArray detailsAry = new JSONArray();
                        List<TempInfo> data = (List<TempInfo>) result.data;
                        TempInfo lastItem = new TempInfo();
                        for (int i = 0; i < data.size(); i++) {
                            TempInfo item = data.get(i);
                            // A sample is dropped only when both temperature readings are zero.
                            if (item.getTmpHandler() == 0 && item.getTmpForehead() == 0) {
                                continue;
                            }
                            lastItem = item;
                            JSONObject detailsJsonObj = new JSONObject();

                            String monthStr = format0d(item.getMonth());

                            String dayStr = format0d(item.getDay());

                            String hourStr = format0d(item.getHour());

                            String minuteStr = format0d(item.getMinute());

                            String dateTime = item.getYear() + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":00";

                            detailsJsonObj.put("dateTime", dateTime);
                            // The first reading is used when it is non-zero, otherwise the
                            // forehead one. Dividing by 100 turns a raw 3650 into 36.5.
                            double temperatrue = item.getTmpHandler() != 0 ? item.getTmpHandler() : item.getTmpForehead();
                            detailsJsonObj.put("temperatrue", temperatrue / 100.0);
                            detailsAry.add(detailsJsonObj);
                        }

                        TempForDayJsonObj.put("details", detailsAry);
                        TempForDayJsonObj.put("avg", "");
                        TempForDayJsonObj.put("min", "");
                        TempForDayJsonObj.put("max", "");
                        TempForDayJsonObj.put("dateTime", year + "-" + format0d(month) + "-" + format0d(day));
                        TempForDayJsonObj.put("dataValue", (lastItem.getTmpHandler() != 0 ? lastItem.getTmpHandler() : lastItem.getTmpForehead()) / 100.0);

                        if (detailsAry.size() > 0) {
                            allTempDataArray.add(TempForDayJsonObj);
                        }

                        readDataOver();
                    } else {
                        readDataOver();
                    }
                }

            }

            @Override
            public void onFailed(WriteBleException e) {
                log("getTempData failed");
                getDataError();
            }
        });
    }


    /**
     * Moves calendar back by setting DAY_OF_MONTH one lower, which the lenient Calendar rolls over
     * month ends: day 1 becomes the last day of the previous month. Example: with dataDays 2, the
     * first pass leaves 1 and schedules another day, and the second leaves 0 and delivers. A
     * dayNum of 0 or less still reads one day before delivering.
     */
    private void readDataOver() {
        //天数-1
        dataDays -= 1;
        //日期-1
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        day -= 1; //天数-1
        calendar.set(Calendar.DAY_OF_MONTH, day);
        //天数大于0根据日期继续读取数据
        if (dataDays > 0) {
            if (!stopReadData) {
                handler.removeMessages(MSG_READ_HR_BO_BP);
                handler.sendEmptyMessage(MSG_READ_HR_BO_BP);
            }
        } else {
            // The state returns to CONNECTED even after a stop, but the data is sent only when no
            // stop was asked for and a detect callback is set.
            bleState = BLESTATE_CONNECTED;
            // 返回所有的数据
            if (!stopReadData && detectCallback != null) {
                log("invoke all data");
                detectCallback.invokeAndKeepAlive(overAllDataObj);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mBluetoothLe != null) {
            mBluetoothLe.destroy();
        }
    }

    /**
     * Pads to two digits: 7 gives "07", while 12 stays "12".
     */
    private String format0d(int value) {
        return String.format("%02d", value);
    }

    private void log(String info) {
        Log.i(TAG, info + "=====");
    }
}
