/*
 * Runs classic Bluetooth discovery and reports to JS each found device whose name contains any
 * string from a JS-supplied list, and it does not stop after a match. JS registers the callback
 * with setOriginBleScanCallback and then calls startScan. startScan stores the names, and init
 * checks permissions, registers mReceiver for found and finished broadcasts, and starts discovery.
 * The receiver reads deviceNames and posts matches through originBleScanCallback, while stopScan
 * and onActivityDestroy cancel discovery and unregister the receiver.
 */
package com.rentara.plugin.bluetooth_scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;

public class OriginBleScanModule extends UniModule {
    private final String TAG = "OriginBleScanModule====";
    private JSCallback originBleScanCallback;
    private Context mContext;
    /**
     * Holds the most recently found device and is overwritten on every ACTION_FOUND broadcast.
     */
    private BluetoothDevice bleDevice;
    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter mBtAdapter;

    @JSMethod(uiThread = true)
    public void setOriginBleScanCallback(JSCallback originBleScanCallback) {
        this.originBleScanCallback = originBleScanCallback;
    }

    private ArrayList<String> deviceNames;

    @JSMethod
    public void startScan(ArrayList<String> deviceNames) {
        Log.i(TAG,"startScan====="+deviceNames);
        mContext = mWXSDKInstance.getContext();
        // An empty list returns before init, so no receiver is registered and no discovery starts.
        if(deviceNames.size()<1){
            return ;
        }

        this.deviceNames = deviceNames;
        init();
    }

    @JSMethod
    public void stopScan() {
        Log.i(TAG,"stopScan=====");
        if (mBtAdapter == null) {
            return;
        }

        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is caught here, so a repeated stopScan only logs a stack trace.
        try{
            mContext.unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBtAdapter.isEnabled()) {
            Toast.makeText(mContext, "蓝牙未打开或不可用", Toast.LENGTH_SHORT).show();
        }
        // Both location and both Bluetooth permissions must be granted; otherwise the receiver is
        // never registered and discovery never starts.
        if(isLackPermissions()){
            return ;
        }
        IntentFilter filter = new IntentFilter();

        // 注册蓝牙搜索广播接收者，接收并处理搜索结果
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before discovery starts so that no early ACTION_FOUND
        // broadcast is missed.
        mContext.registerReceiver(mReceiver, filter);
        doDiscovery();
    }

    private boolean isLackPermissions() {
        PackageManager packageManager = this.mContext.getPackageManager();
        String packageName = this.mContext.getPackageName();
        boolean hasLocationPermission = packageManager.checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED
                && packageManager.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED;
        if (!hasLocationPermission) {
            JSONObject linkInfo = new JSONObject();
            linkInfo.put("lackPermission","缺少位置权限");
            originBleScanCallback.invokeAndKeepAlive(linkInfo);
        }
        boolean hasBluetoothPermission = packageManager.checkPermission("android.permission.BLUETOOTH", packageName) == PackageManager.PERMISSION_GRANTED
                && packageManager.checkPermission("android.permission.BLUETOOTH_ADMIN", packageName) == PackageManager.PERMISSION_GRANTED;
        if(!hasBluetoothPermission){
            Toast.makeText(mContext, "缺少蓝牙权限", Toast.LENGTH_SHORT).show();
        }
        return !hasLocationPermission || !hasBluetoothPermission;
    }

    public void doDiscovery() {
        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            // Cancelling first restarts a discovery that is already running instead of leaving it
            // to continue; the boolean returned by startDiscovery is ignored.
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();
    }

    /**
     * 注册蓝牙广播接受者
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                bleDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i(TAG, "devName=====" + bleDevice.getName()+bleDevice.getAddress());
                String name =bleDevice.getName();
                // There is no break, so a device is reported once per matching list entry: with
                // the names ["AB", "ABC"], a device "ABC1" produces two callbacks.
                for (String tempName : deviceNames){
                    if(!TextUtils.isEmpty(name)&&name.contains(tempName)){
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("devmacaddr",bleDevice.getAddress());
                            jo.put("devname",name);
                            Log.i(TAG,"getDevice====="+jo.toString());
                            originBleScanCallback.invokeAndKeepAlive(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // nothing to do when discovery finishes
            }
        }
    };
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        //生命周期需要的方法
        try{
            // If no scan ever ran, mBtAdapter is null and the resulting exception is caught, as is
            // unregistering a receiver that is not registered.
            mBtAdapter.cancelDiscovery();
            mContext.unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
