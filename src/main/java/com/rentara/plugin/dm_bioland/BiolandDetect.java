/*
 * Connects to a Bluetooth LE glucose meter through one process-wide instance. init stores the
 * context and default adapter, and connectBle opens a single GATT. The inner callback then
 * connects, discovers services and enables indications or notifications on Glucose Measurement. It
 * turns each reading into mmol/L for BiolandDetectCallBack. The gatt field is the shared state: a
 * non-null value blocks another connect, and callbacks from any other gatt are ignored.
 */
package com.rentara.plugin.dm_bioland;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * 血糖测量相关: standard Glucose service (0x1808), Glucose Measurement (0x2A18) via 0x2902.
 */
public class BiolandDetect {

	/**
	 * Standard 16-bit assigned numbers placed in the Bluetooth base UUID.
	 */
	private static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
	private static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static volatile BiolandDetect biolandDetectInstance;

	private Context context;
	private final String TAG = "BiolandDetect----";
	/**
	 * True only from a successful connect until teardown. It decides whether a later state change
	 * counts as a drop or as a failed connect.
	 */
	private boolean isConnect;
	/**
	 * The live session; null means none, and connectBle refuses to open a second one while it is
	 * set.
	 */
	private BluetoothGatt gatt;
	private BluetoothAdapter bluetoothAdapter;
	private BiolandDetectCallBack biolandDetectCallBack;

	public static BiolandDetect getBiolandDetectInstance() {
		if (biolandDetectInstance == null) {
			synchronized (BiolandDetect.class) {
				if (biolandDetectInstance == null) {
					biolandDetectInstance = new BiolandDetect();
				}
			}
		}
		return biolandDetectInstance;
	}

	/**
	 * connectBle reads the adapter stored here, so init must run first.
	 */
	public void init(Context context) {
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 连接; an open session is kept until disConnectBle.
	 */
	public void connectBle(String address, String name, BiolandDetectCallBack biolandDetectCallBack) {
		// With no callback there is nowhere to report, so the call is only logged.
		if (biolandDetectCallBack == null) {
			Log.i(TAG, "biolandDetectCallBack is null-----");
			return;
		}
		if (TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
			biolandDetectCallBack.MacAddInvalid();
			return;
		}
		// While a session exists, later connects return silently and their callback is not used.
		if (gatt != null) {
			return;
		}
		this.biolandDetectCallBack = biolandDetectCallBack;
		if (!bluetoothAdapter.isEnabled()) {
			biolandDetectCallBack.bleError("蓝牙未开启");
			return;
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		Log.i(TAG, "connectBle----" + address + "----" + name);
		// From Android M on the LE transport is requested explicitly. autoConnect false asks for a
		// direct connection rather than a background wait.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			gatt = device.connectGatt(context, false, new BiolandConnectCallBack(), BluetoothDevice.TRANSPORT_LE);
		} else {
			gatt = device.connectGatt(context, false, new BiolandConnectCallBack());
		}
	}

	/**
	 * 停止连接: disconnects and closes the GATT.
	 */
	public void disConnectBle() {
		// 先置空: disconnect() 带来的状态回调按已关闭处理
		BluetoothGatt current = gatt;
		gatt = null;
		isConnect = false;
		// With no session, a call only resets the fields, so repeat calls do nothing more.
		if (current != null) {
			current.disconnect();
			current.close();
		}
	}

	/**
	 * Glucose Measurement: flags, sequence (2), base time (7), time offset (2, flag bit 0), then
	 * the SFLOAT concentration (flag bit 1) in kg/L, or mol/L with flag bit 2. Gives mmol/L.
	 */
	private static Double parseMeasurement(byte[] value) {
		int flags = value[0];
		// The concentration follows flags(1), sequence(2), base time(7), plus a 2-byte time offset
		// when bit 0 is set. That puts it at index 12, otherwise index 10.
		int i = (flags & 0x01) != 0 ? 12 : 10;
		// Without the concentration flag, or when the packet is too short, the result is null,
		// which onCharacteristicChanged drops.
		if ((flags & 0x02) == 0 || value.length < i + 2) {
			return null;
		}
		// SFLOAT: 12-bit signed mantissa, 4-bit signed exponent (base 10)
		int raw = (value[i] & 0xff) | (value[i + 1] & 0xff) << 8;
		// Bytes 0x4B 0xB0 give raw 0xB04B. The low 12 bits, sign-extended by <<20>>20, give 75;
		// bits 12 to 15, sign-extended by <<16>>28, give -5. So 75e-5 kg/L is 75 mg/dL, and 75/18
		// is about 4.17 mmol/L.
		double concentration = ((raw << 20) >> 20) * Math.pow(10, (raw << 16) >> 28);
		// mol/L -> mmol/L; kg/L -> mg/dL (x100000) -> mmol/L (/18)
		return (flags & 0x04) != 0 ? concentration * 1000 : concentration * 100000 / 18;
	}

	//GATT连接回调
	class BiolandConnectCallBack extends BluetoothGattCallback {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "onConnectionStateChange==status==" + status + "----newstate==" + newState);
			// 已关闭的连接
			if (gatt != BiolandDetect.this.gatt) {
				return;
			}
			// Setup continues in onServicesDiscovered; connected is reported only after the
			// subscription is written.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				isConnect = true;
				gatt.discoverServices();
				return;
			}
			// A link that was up has dropped; one that never came up has failed.
			boolean wasConnected = isConnect;
			// Any other state, or a connected state with an error status, tears the session down.
			// isConnect is read first because disConnectBle resets it.
			disConnectBle();
			if (wasConnected) {
				biolandDetectCallBack.disConnected();
			} else {
				biolandDetectCallBack.bleError("连接失败");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(GLUCOSE_SERVICE_UUID);
			// Each lookup is null-guarded, so a missing service or characteristic ends with a null
			// descriptor.
			BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(GLUCOSE_MEASUREMENT_UUID);
			BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CONFIGURATION_UUID);
			// 开启指示(indicate)或通知(notify)
			if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)
					|| !descriptor.setValue((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
					? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
					|| !gatt.writeDescriptor(descriptor)) {
				biolandDetectCallBack.indicateFaild();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, "onDescriptorWrite==status==" + status);
			// 0x2902 is the only descriptor written here, so success means the subscription is on.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				biolandDetectCallBack.connected();
			} else {
				biolandDetectCallBack.indicateFaild();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Double result = parseMeasurement(characteristic.getValue());
			Log.i(TAG, "onCharacteristicChanged====result==" + result);
			if (result != null) {
				biolandDetectCallBack.detectResult(result);
			}
		}
	}
}
