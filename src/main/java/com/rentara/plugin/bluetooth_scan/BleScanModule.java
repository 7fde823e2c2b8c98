/*
 * Finds the first nearby BLE device whose advertised name contains any string from a JS-supplied
 * list, hands its name and MAC address to the JS callback, and then stops scanning. JS first
 * registers the callback with setBleScanCallback and then calls startScan. startScan stores the
 * names, and init gets the default adapter, checks permissions and starts a scan. On API levels
 * below 21 it uses the legacy BluetoothAdapter.startLeScan path with MyLeScanCallback, and
 * otherwise BluetoothLeScanner with MyScanCallback. Both callbacks share deviceNames and the
 * isScanedDevice flag, so a single startScan reports at most one device.
 */
package com.rentara.plugin.bluetooth_scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class BleScanModule extends UniModule {
    private final String TAG = "BleScanModule====";
    /**
     * Kept alive across calls, this callback receives both the location-permission warning and the
     * matched device. It is invoked without a null check, so setBleScanCallback has to run before
     * startScan.
     */
    private JSCallback bleScanCallback;
    private Context mContext;

    private BluetoothAdapter mBtAdapter;
    private MyLeScanCallback myLeScanCallBack;
    private MyScanCallback myScanCallback;
    /**
     * Latch cleared by init before each scan and set by whichever callback reports a match; once
     * true, later advertisements in the same scan are ignored even if stopScan has not yet taken
     * effect.
     */
    private boolean isScanedDevice = false;

    @JSMethod(uiThread = true)
    public void setBleScanCallback(JSCallback bleScanCallback) {
        this.bleScanCallback = bleScanCallback;
    }

    /**
     * Name fragments to look for; matching is by substring, so the entry "BP" matches a device
     * named "BP-0042".
     */
    private ArrayList<String> deviceNames;

    @JSMethod
    public void startScan(ArrayList<String> deviceNames) {
        Log.i(TAG,"startScan====="+deviceNames);
        // init needs this context for its toasts and for the package manager used in the
        // permission check.
        mContext = mWXSDKInstance.getContext();
        // An empty list returns without starting a scan and keeps the names from any earlier call.
        if(deviceNames.size()<1){
            return ;
        }

        this.deviceNames = deviceNames;
        init();
    }

    @JSMethod
    public void stopScan() {
        Log.i(TAG,"stopScan=====");
        // mBtAdapter is only assigned in init, so calling stopScan before any scan was started
        // does nothing.
        if (mBtAdapter == null) {
            return;
        }
        // Mirrors startScanDevice: each API level stops the callback object it started with, and a
        // callback that was never created means nothing was started on that path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (myLeScanCallBack != null) {
                Log.i(TAG, "---------mBluetoothAdapter.stopLeScan(myScanCallback);------Build.VERSION.SDK_INT < 21------- ");
                mBtAdapter.stopLeScan(myLeScanCallBack);
            }
        } else {
            if (myScanCallback != null) {
                BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(myScanCallback);
                }
            }
        }
    }

    private void init() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // A disabled adapter only shows a toast; execution still goes on to the permission check
        // and the scan start.
        if (!mBtAdapter.isEnabled()) {
            Toast.makeText(mContext, "蓝牙未打开或不可用", Toast.LENGTH_SHORT).show();
        }
        if(isLackPermissions()){
            return ;
        }
        // Reset before each scan so that a new startScan can report a match again.
        isScanedDevice = false;
        startScanDevice();
    }

    private void startScanDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "---------startLeScan:Build.VERSION.SDK_INT < 21:");
            if (myLeScanCallBack == null) {
                myLeScanCallBack = new MyLeScanCallback();
            }
            boolean start = mBtAdapter.startLeScan(myLeScanCallBack);
            if (!start) {
                Log.i(TAG, "startScanDevice---------startLeScan:::false");
            }
        } else {
            // Low-latency mode scans at the highest duty cycle, trading battery for faster
            // discovery.
            ScanSettings scanSettings = (new ScanSettings.Builder())
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            if (myScanCallback == null) {
                myScanCallback = new MyScanCallback();
            }
            // getBluetoothLeScanner returns null while Bluetooth is off; in that case only a log
            // line is written and JS hears nothing.
            if (mBtAdapter.getBluetoothLeScanner() != null) {
                // No ScanFilter list is passed, so every advertisement reaches MyScanCallback and
                // the name filtering happens there.
                mBtAdapter.getBluetoothLeScanner().startScan(null, scanSettings, myScanCallback);
            } else {
                Log.i(TAG, "scanner===null");
            }
        }
    }

    @SuppressLint("NewApi")
    private class MyScanCallback extends ScanCallback {


        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result == null) {
                Log.i(TAG, "---------result == null-------");
                return;
            }
            Log.i(TAG, "---------MyScanCallback---------::onScan:" + result.getDevice().getAddress()
                    + ",name:" + result.getDevice().getName()
                    + ",rssi:" + result.getRssi()
                    + ",scanRecord:" + result.getScanRecord().getBytes());
            // Devices that advertise no name are never matched.
            String name =result.getDevice().getName();
            if(!isScanedDevice && !TextUtils.isEmpty(name)){
                // The first list entry contained in the name wins: the break ends the loop after
                // one report, and stopScan halts further results.
                for (String tempName : deviceNames){
                    if(name.contains(tempName)){
                        isScanedDevice = true;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("devmacaddr",result.getDevice().getAddress());
                            jo.put("devname",name);
                            Log.i(TAG,"getDevice====="+jo.toString());
                            // invokeAndKeepAlive leaves the JS callback usable for later scans;
                            // the payload has the keys devmacaddr and devname.
                            bleScanCallback.invokeAndKeepAlive(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopScan();
                        break;
                    }
                }
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Failures are only logged; JS is not notified and isScanedDevice stays false.
            Log.i(TAG, "===============onScanFailed============" + errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

        }
    }

    /**
     * Legacy callback for API levels below 21. It applies the same first-match latch as
     * MyScanCallback plus an extra name exclusion, and it logs every non-null device after the
     * match check.
     */
    private class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                Log.i(TAG, "---------device_horizontal == null-------");
                return;
            }
            String name = device.getName();
                // devices named "Sinocare" are skipped
                if(!isScanedDevice && !TextUtils.isEmpty(name) && !name.contains("Sinocare")){
                    for (String tempName : deviceNames){

                    // For example, with the list ["GL", "BP"] and the name "BP-77", "GL" fails,
                    // "BP" matches, and one report is sent.
                    if(name.contains(tempName)){
                        isScanedDevice = true;
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("devmacaddr",device.getAddress());
                            jo.put("devname",name);
                            Log.i(TAG,"getDevice====="+jo.toString());
                            bleScanCallback.invokeAndKeepAlive(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopScan();
                        break;
                    }
                }
            }
            Log.i(TAG, "---------MyLeScanCallback---------::onLeScan:" + device.getAddress()
                    + ",name:" + device.getName()
                    + ",rssi:" + rssi);
        }
    }

    /**
     * Returns true if any of the four permissions is missing. A missing location permission goes to
     * JS under "lackPermission", while a missing Bluetooth permission only shows a toast.
     */
    private boolean isLackPermissions() {
        PackageManager packageManager = this.mContext.getPackageManager();
        String packageName = this.mContext.getPackageName();
        boolean hasLocationPermission = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED
                && packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED;
        if (!hasLocationPermission) {
            JSONObject linkInfo = new JSONObject();
            linkInfo.put("lackPermission","缺少位置权限");
            bleScanCallback.invokeAndKeepAlive(linkInfo);
        }
        boolean hasBluetoothPermission = packageManager.checkPermission("android.permission.BLUETOOTH", packageName) == PackageManager.PERMISSION_GRANTED
                && packageManager.checkPermission("android.permission.BLUETOOTH_ADMIN", packageName) == PackageManager.PERMISSION_GRANTED;
        if(!hasBluetoothPermission){
            Toast.makeText(mContext, "缺少蓝牙权限", Toast.LENGTH_SHORT).show();
        }
        return !hasLocationPermission || !hasBluetoothPermission;
    }

    /**
     * Stops any running scan when the host activity is destroyed, so results no longer reach a
     * page that is gone.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        //生命周期需要的方法
       stopScan();
    }

}
