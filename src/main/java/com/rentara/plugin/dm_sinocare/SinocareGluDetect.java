/*
 * Passes the Sinocare SDK's link and reading events to SinocareGluDetectCallBack through one
 * process-wide instance. init stores the context and connectBle validates the address and adapter.
 * It then asks MulticriteriaSDKManager to connect with the shared meterListener. The listener
 * reads the callback field when each event arrives, so events go to the callback of the latest
 * accepted connectBle.
 */
package com.rentara.plugin.dm_sinocare;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sinocare.multicriteriasdk.MeterListener;
import com.sinocare.multicriteriasdk.MulticriteriaSDKManager;

/**
 *
 * 三诺血糖测量相关：经三诺SDK连接血糖仪，把连接状态和读数转给回调
 *
 */
public class SinocareGluDetect {

	/**
	 * Lazily created singleton, as NibpDetect: volatile plus the second null check inside the lock.
	 */
	private static volatile SinocareGluDetect sinocareGluDetectInstance;

	/**
	 * Set by init and passed to the SDK on connect, so init must come first.
	 */
	private Context context;
	private final String TAG = "SinocareGluDetect----";
	private SinocareGluDetectCallBack gluDetectCallBack;

	public static SinocareGluDetect getSinocareGluDetectInstance() {
		if (sinocareGluDetectInstance == null) {
			synchronized (SinocareGluDetect.class) {
				if (sinocareGluDetectInstance == null) {
					sinocareGluDetectInstance = new SinocareGluDetect();
				}
			}
		}
		return sinocareGluDetectInstance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 连接
	 */
	public void connectBle(String address, String name, SinocareGluDetectCallBack gluDetectCallBack) {
		Log.i(TAG, "connectBle----" + address + "--" + name);
		if (gluDetectCallBack == null) {
			Log.i(TAG, "gluDetectCallBack is null-----");
			return;
		}
		// 检查蓝牙地址是否有效
		if (TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
			gluDetectCallBack.MacAddInvalid();
			return;
		}
		// Unlike BiolandDetect, the adapter is fetched on each call and checked for null.
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			gluDetectCallBack.bleError("蓝牙未开启");
			return;
		}
		// Stored only after validation, so a rejected call leaves any earlier callback in place.
		this.gluDetectCallBack = gluDetectCallBack;
		MulticriteriaSDKManager.connect(context, address, meterListener);
	}

	/**
	 * 停止连接
	 */
	public void disConnectBle() {
		Log.i(TAG, "disConnectBle----");
		// Forwarded to the SDK whether or not a connect was made.
		MulticriteriaSDKManager.disconnect();
	}

	//SDK的连接状态和读数回调
	private final MeterListener meterListener = new MeterListener() {
		@Override
		public void onLinkState(boolean connected) {
			Log.i(TAG, "onLinkState----" + connected);
			if (connected) {
				gluDetectCallBack.connected();
			} else {
				gluDetectCallBack.disconnected();
			}
		}

		@Override
		public void onReading(float mmol, String mark) {
			Log.i(TAG, "onReading----" + mmol + "--" + mark);
			// 仪表显示 HI / LO 时超出量程，没有数值
			if ("HI".equals(mark)) {
				gluDetectCallBack.dataHi();
			} else if ("LO".equals(mark)) {
				gluDetectCallBack.dataLow();
			} else {
				gluDetectCallBack.detectResult(mmol);
			}
		}
	};
}
