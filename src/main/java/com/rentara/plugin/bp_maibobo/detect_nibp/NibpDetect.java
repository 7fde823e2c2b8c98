/*
 * Drives a Bluetooth LE blood-pressure monitor over one GATT link and turns its notification
 * frames into calls on a NibpDetectCallBack. Setup runs from connectBle through the GATT
 * callbacks: link up, service discovery, enabling notifications via the configuration descriptor,
 * then a delayed connect command; connected() fires only on the device's 0101 acknowledgement.
 * Commands leave through sendCommand, which for every type but shutdown arms a 1.5 s handler
 * message that reports commandTimeOut unless a notification cancels it first. analysisData
 * reassembles fragmented frames and dispatches on their two flag bytes, while isConnect and
 * isDetecting gate which public calls act.
 */
package com.rentara.plugin.bp_maibobo.detect_nibp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rentara.plugin.R;
import com.rentara.plugin.bp_maibobo.NibpDetectCallBack;
import com.rentara.plugin.bp_maibobo.nibpUtils.BloodPresureConstent;
import com.rentara.plugin.bp_maibobo.nibpUtils.MaiboboDataUtils;
import com.rentara.plugin.common.BleTools;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 血压测量相关
 *
 */
public class NibpDetect  {

	/**
	 * volatile so the double-checked locking in getNibpDetectInstance never hands out a partly
	 * built instance.
	 */
	private static volatile NibpDetect nibpDetectInstance;

	/**
	 * Set only by init; connectBle refuses to run while it is null, and it is used for connectGatt
	 * and for the error strings.
	 */
	private Context context;
	private final String TAG = "NibpDetect----";
	/**
	 * Set true both when the GATT link comes up and on a successful 0101 acknowledgement; cleared
	 * by disconnect teardown, a failed 0101 or a link drop.
	 */
	private boolean isConnect;
	private BluetoothGatt gatt;
	/**
	 * Becomes true only on a successful 0102 acknowledgement; cleared by the stop, result,
	 * shutdown and firmware acknowledgements and by any disconnect.
	 */
	private boolean isDetecting;
	private BluetoothDevice nibpDevice;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Null until onServicesDiscovered fills it; while null, sendCommand does nothing and no
	 * command timeout is armed by it.
	 */
	private BluetoothGattCharacteristic commandCharacteristic;//下发命令

	/**
	 * Stored only after connectBle passes its checks; while null, onConnectionStateChange ignores
	 * every event and timeouts are only logged.
	 */
	private NibpDetectCallBack nibpDetectCallBack;

	public static NibpDetect getNibpDetectInstance() {
		if (nibpDetectInstance == null) {
			synchronized (NibpDetect.class) {
				if (nibpDetectInstance == null) {
					nibpDetectInstance = new NibpDetect();
				}
			}
		}
		return nibpDetectInstance;
	}

	public NibpDetect() {
		isConnect = false;
		isDetecting = false;
	}

	/**
	 * Must run before connectBle, which otherwise reports paramError.
	 */
	public void init(Context context) {
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * 连接
	 */
	@SuppressLint("NewApi")
	public void connectBle(String address, String nameOrSn, NibpDetectCallBack nibpDetectCallBack) {
		// Drops any half-assembled frame left from an earlier link.
		tempBytesData = null;
		if (nibpDetectCallBack == null) {
			Log.i(TAG, "nibpDetectCallBack is null-----");
			return;
		}
		if (this.context == null) {
			nibpDetectCallBack.paramError("未初始化");
			return;
		}
		// 检查蓝牙地址是否有效
		if (TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
			nibpDetectCallBack.MacAddInvalid();
			return;
		}
		nibpDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		if (nibpDevice == null) {
			nibpDetectCallBack.paramError(this.context.getString(R.string.detect_device_error));
			return;
		}

		// A second connect while linked or measuring returns silently and keeps the earlier
		// callback.
		if (isConnect || isDetecting) {
			return;
		}

		this.nibpDetectCallBack = nibpDetectCallBack;
		// If Bluetooth is off it is only switched on; the caller has to call connectBle again once
		// the adapter is enabled.
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
			return;
		}
		// From API 23 the LE transport is requested explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			gatt = nibpDevice.connectGatt(context, false, new NibpConnectCallBack(), BluetoothDevice.TRANSPORT_LE);
		} else {
			gatt = nibpDevice.connectGatt(context, false, new NibpConnectCallBack());
		}
		Log.i(TAG, "gatt111----" + gatt);
	}

	/**
	 * 开始测量
	 */
	public void startDetect() {
		// Ignored while a measurement runs or before any link; isDetecting is set later by the
		// 0102 acknowledgement, not here.
		if (isDetecting) {
			return;
		}
		if (!isConnect) {
			return;
		}
		isDetecting = false;
		sendCommand(2);
	}

	/**
	 * 停止测量
	 */
	public void stopDetect() {
		// A stop is sent only while a measurement is known to be running.
		if (isDetecting == false) {
			return;
		}
		sendCommand(3);
	}

	/**
	 * 停止连接
	 */
	public void disconnect() {
		// Pending timeout, shutdown and connect-command messages are dropped so none fires against
		// a link being closed.
		handler.removeMessages(MSG_CHECK_TIMEOUT);
		handler.removeMessages(MSG_DETECT_ERROR2SHUTDOWN);
		handler.removeMessages(MSG_STARTCONNECT);
		if (isDetecting) {
			stopDetect();
		}
		handler.removeMessages(MSG_DISCONNET_NIBP);
		// When a measurement was running the teardown waits 500 ms, leaving a gap after the stop
		// command write; otherwise 10 ms.
		handler.sendEmptyMessageDelayed(MSG_DISCONNET_NIBP, isDetecting ? 500 : 10);
	}

	/**
	 * 关机
	 */
	public void shutDown() {
		// No timeout is armed for shutdown; its 0104 acknowledgement only clears isDetecting.
		sendCommand(4);
	}

	private final int MSG_STARTCONNECT = 0;
	private final int MSG_DETECT_ERROR2SHUTDOWN = 1;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the instance; every GATT callback hops here through delayed messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Arms the -1006 timeout itself so a connect attempt still times out when
				// sendCommand cannot write because the command characteristic is missing; when it
				// can, sendCommand replaces it with an identical one.
				case MSG_STARTCONNECT: {
					removeMessages(MSG_CHECK_TIMEOUT);
					sendMessageDelayed(obtainMessage(MSG_CHECK_TIMEOUT, -1006), 1500);
					sendCommand(1);
				}
				break;

				case MSG_DETECT_ERROR2SHUTDOWN: {
					Log.i(TAG, "MSG_DETECT_ERROR2SHUTDOWN============1");
					sendCommand(4);
				}
				break;

				case MSG_CHECK_TIMEOUT: {
					if (nibpDetectCallBack == null) {
						Log.i(TAG, "nibpcallback is null-----");
						return;
					}
					// Every sender stores an Integer code in obj, so the cast holds.
					int type = (int) msg.obj;
					nibpDetectCallBack.commandTimeOut(type);
				}
				break;

				// Teardown clears both flags and cancels the timeout first, then refreshes the
				// device cache before disconnecting and closing the GATT.
				case MSG_DISCONNET_NIBP: {
					isConnect = false;
					isDetecting = false;
					handler.removeMessages(MSG_CHECK_TIMEOUT);
					if (gatt != null) {
						BleTools.getBleToosInstance().refreshDeviceCache(gatt);
						gatt.disconnect();
						gatt.close();
					}
				}
				break;

				default:
					break;
			}
		}

	};

	/**
	 * These ids are final fields with literal values, so they count as constants and can serve as
	 * case labels above even though they are declared after the handler.
	 */
	private final int MSG_CHECK_TIMEOUT = 102;
	private final int MSG_DISCONNET_NIBP = 246;

	//发送命令: 1 连接, 2 开始测量, 3 停止测量, 4 关机
	private void sendCommand(int type) {
		// Without a GATT or command characteristic the call is a silent no-op.
		if (gatt != null && commandCharacteristic != null) {
			commandCharacteristic.setValue(MaiboboDataUtils.getMaiboboUtilsInstance().makeCommand(type));
			Log.i(TAG, "sendCommand====" + BloodPresureConstent.BinaryToHexString(MaiboboDataUtils.getMaiboboUtilsInstance().makeCommand(type)));
			Log.i(TAG, type + "==isWrite======" + gatt.writeCharacteristic(commandCharacteristic));
			// Only one command timeout is ever pending; a new command replaces the previous one.
			handler.removeMessages(MSG_CHECK_TIMEOUT);
			if(4==type){//关机，不需要返回参数
				return;
			}
			// Types 1 to 3 map to the codes -1006, -1002 and -1003; any type outside the switch
			// keeps 225.
			Message msg = handler.obtainMessage(MSG_CHECK_TIMEOUT);
			msg.obj = 225;
			switch (type) {
				case 1: {
					msg.obj = -1006;
				}
				break;

				case 2: {
					msg.obj = -1002;
				}
				break;

				case 3: {
					msg.obj = -1003;
				}
				break;

				case 4: {
					msg.obj = -1004;
				}
				break;

				default:
					break;
			}
			// Cancelled by any incoming notification or parsed frame, otherwise
			// commandTimeOut(code) fires after 1500 ms.
			handler.sendMessageDelayed(msg, 1500);
		}
	}

	/************************************************* analysis data start **************************************************************/
	private byte[] tempBytesData;

	private void analysisData(byte[] rawValue) {
		if (rawValue==null){
			return;
		}
		Log.i(TAG, "analysisData---value==" + BloodPresureConstent.BinaryToHexString(rawValue));

		byte[] completeValue;

		int finalValueLength = rawValue.length;
		Log.i(TAG, "analysisData---valueLen==" + finalValueLength);
		// A frame's full size is byte 3 plus 5, so byte 3 equal to 3 needs 8 bytes; a headed
		// packet shorter than that replaces the buffer and waits for the rest.
		if (MaiboboDataUtils.getMaiboboUtilsInstance().isHasHead(rawValue)) {//不是断开包
			if (finalValueLength < 4 || finalValueLength < (rawValue[3] + 5)) {
				this.tempBytesData = new byte[finalValueLength];
				System.arraycopy(rawValue, 0, tempBytesData, 0, finalValueLength);
				Log.i(TAG, "analysisData---tempBytesData==------" + BloodPresureConstent.BinaryToHexString(tempBytesData));
				return;
			}
			completeValue = rawValue;
		} else {//断开包
			// A headless piece with nothing buffered becomes the buffer start.
			if (tempBytesData == null) {
				tempBytesData = new byte[finalValueLength];
				System.arraycopy(rawValue, 0, tempBytesData, 0, finalValueLength);
				Log.i(TAG, "analysisData---tempBytesData==------" + BloodPresureConstent.BinaryToHexString(tempBytesData));
				return;
			}

			Log.i(TAG, "analysisData---tempBytesData=111=" + BloodPresureConstent.BinaryToHexString(tempBytesData));
			Log.i(TAG, "analysisData---value=111=" + BloodPresureConstent.BinaryToHexString(rawValue));

			byte[] combinationData = new byte[tempBytesData.length + finalValueLength];
			System.arraycopy(tempBytesData, 0, combinationData, 0, tempBytesData.length);
			System.arraycopy(rawValue, 0, combinationData, tempBytesData.length, finalValueLength);
			Log.i(TAG, "analysisData---tempBytesData=222=" + BloodPresureConstent.BinaryToHexString(tempBytesData));
			Log.i(TAG, "analysisData---combinationData=222=" + BloodPresureConstent.BinaryToHexString(combinationData));

			// Same size rule on the joined bytes; still short means keep accumulating.
			if (combinationData.length < 4 || (combinationData.length) < (combinationData[3] + 5)) {//还是没收集完整
				tempBytesData = combinationData;
				return;
			}
			completeValue = combinationData;
		}

		Log.i(TAG, "analysisData---value==------" + BloodPresureConstent.BinaryToHexString(completeValue));
		Log.i(TAG, "analysisData====value[0] & 0xff==" + ((completeValue[0] & 0xff)));
		Log.i(TAG, "analysisData====value[1] & 0xff==" + ((completeValue[1] & 0xff)));

		// Only frames starting 0xAA 0x80 are parsed; anything else is dropped after logging.
		if ((completeValue[0] & 0xff) == 0xAA && (completeValue[1] & 0xff) == 0x80) {

			// Payload length is byte 3 minus 2, starting at index 6; with byte 3 equal to 3 the
			// payload is the single byte at index 6.
			int length = completeValue[3]-2;
			Log.i(TAG, "analysisData====vlength==" + length);

			if(length<=0){
				Log.i(TAG, "异常,停止测量==length <= 0" + length);
				return;
			}
			// Rejects a declared length that would read past the received bytes.
			if (6 + length > completeValue.length) {
				Log.i(TAG, "analysisData====length out of range==" + length);
				return;
			}

			byte[] data = new byte[length];
			for (int i = 0; i < length; i++) {
				data[i] = completeValue[6 + i];
			}
			String str_data = BloodPresureConstent.BinaryToHexString(data);
			str_data=str_data.replace(" ", "");
			Log.i(TAG, "analysisData====str_data==" + str_data);
			// Bytes 4 and 5 become the dispatch key as spaceless hex, so 0x01 0x06 gives "0106".
			byte[] flagBytes = new byte[2];
			flagBytes[0] = completeValue[4];
			flagBytes[1] = completeValue[5];
			String flagStr = BloodPresureConstent.BinaryToHexString(flagBytes);
			flagStr=flagStr.replace(" ", "");
			Log.i(TAG, "analysisData====flagStr==" + flagStr);

			// Any well-formed frame cancels the pending command timeout, whatever its flag.
			handler.removeMessages(MSG_CHECK_TIMEOUT);
			switch (flagStr) {
				case "0101": {//连接,ACK
					handler.removeMessages(MSG_STARTCONNECT);
					if (isSucceed(str_data)) {
						Log.i(TAG, "analysisData====Succeed==");
						isConnect = true;
						if (nibpDetectCallBack != null) {
							nibpDetectCallBack.connected();
						} else {
							Log.i(TAG, "nibpcallback is null-----");
						}
					} else {
						isConnect = false;
					}
				}
				break;

				case "0102": {//开始测量,ACK
					if (isSucceed(str_data)) {
						isDetecting = true;
						if (nibpDetectCallBack != null) {
							nibpDetectCallBack.detectStarted();
						} else {
							Log.i(TAG, "nibpcallback is null-----");
						}
					}
				}
				break;

				case "0103": {//停止测量,ACK
					isDetecting = false;
					if (isSucceed(str_data)) {
						Log.i(TAG, "onCharacteristicWrite---stop Detect=========");
						if (nibpDetectCallBack != null) {
							nibpDetectCallBack.detectStop();
						} else {
							Log.i(TAG, "nibpcallback is null-----");
						}
					}
				}
				break;

				case "0105": {//检测数据
					// Reads payload index 4, so at least five payload bytes are required; the
					// unsigned value goes to detecting() as a decimal string.
					if (data.length < 5) {
						Log.i(TAG, "detectData length invalid==" + data.length);
						break;
					}
					int detectData =  (data[4] & 0xff);
					Log.i(TAG, "detectData===========--------------------" +   data[4]);
					Log.i(TAG, "detectData===========--------------------" +   detectData);
					if (nibpDetectCallBack != null) {
						nibpDetectCallBack.detecting(String.valueOf(detectData));
					} else {
						Log.i(TAG, "nibpcallback is null-----");
					}
				}
				break;

				case "0106": {//测量结果
					// Reads up to payload index 12, hence the 13-byte minimum.
					if (data.length < 13) {
						Log.i(TAG, "detectResult length invalid==" + data.length);
						break;
					}
					String detect_time="";
					Log.i(TAG, "detectResult===========--------------------");
					// Payload index 1 is added to 2000 and indexes 2 to 6 follow as two-digit
					// fields joined with "-"; the string is only logged.
					for (int i = 1; i < 7; i++) {
						if(i==1){
							detect_time=detect_time+String.valueOf(2000+data[i]);
						}else {
							detect_time = detect_time + "-" + String.format("%02d", Integer.valueOf(data[i]));
						}
					}
					Log.i(TAG, "detect_time===========--------------------" +detect_time);
					byte sys=data[8];
					Log.i(TAG, "sys===========--------------------" +sys);
					byte dia=data[10];
					Log.i(TAG, "dia===========--------------------" +dia);
					byte sph=data[12];
					Log.i(TAG, "sph===========--------------------" +sph);

					isDetecting = false;

					// Callers parse these keys, including the "diastoic" spelling, as they stand.
					JSONObject resultData=new JSONObject();
					try {
						resultData.put("systolic",AdjustData(sys));//收缩压
						resultData.put("diastoic",AdjustData(dia));//舒张压
						resultData.put("hr",AdjustData(sph));//脉搏
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (nibpDetectCallBack != null) {
						nibpDetectCallBack.detectOver(resultData.toString());
					} else {
						Log.i(TAG, "nibpcallback is null-----");
					}
				}
				break;

				case "0107": {//测量错误
					if (nibpDetectCallBack != null) {
						// A final payload byte of 0x07 selects the detect_error_lop text; any
						// other value gives detect_error_error.
						nibpDetectCallBack.detectError(data[length-1] == 0x07 ? context.getString(R.string.detect_error_lop) : context.getString(R.string.detect_error_error));
					} else {
						Log.i(TAG, "nibpcallback is null-----");
					}
				}
				break;

				case "0104": {//关机成功,ACK
					isDetecting = false;
					Log.i(TAG, "GUANJI================="+isSucceed(str_data));
					isSucceed(str_data);
				}
				break;

				case "0302": {//升级固件,ACK
					isDetecting = false;
					isSucceed(str_data);
				}
				break;

				default:
					break;
			}
		}
	}

	//数据状态解析
	private boolean isSucceed(String data) {
		// Acknowledgements carry one status byte: "00" means success, "01" is logged as failure,
		// and any other value is also false.
		if (TextUtils.equals(data, "00")) {
			return true;
		}
		if (TextUtils.equals(data, "01")) {
			Log.i(TAG, "isSucceed====连接失败==");
		}
		return false;
	}

	//GATT连接回调
	class NibpConnectCallBack extends BluetoothGattCallback {

		/**
		 * 蓝牙连接状态的改变回调
		 *
		 * @param gatt     GATT连接
		 * @param newState 连接状态
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);

			Log.i(TAG, "onConnectionStateChange--gatt222----" + gatt);
			Log.i(TAG, "onConnectionStateChange==status==" + status + "----newstate==" + newState);
			if (nibpDetectCallBack == null) {
				Log.i(TAG, "nibpDetectCallBack======nullllll");
				return;
			}
			// On devices where the BleTools check returns true, any non-success status switches
			// the adapter off and skips the rest.
			if (status != BluetoothGatt.GATT_SUCCESS && BleTools.getBleToosInstance().isXiaomiHM()) {
				bluetoothAdapter.disable();
				return;
			}
			//如果已经连接,发现服务
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.i(TAG, "onConnectionStateChange==111==STATE_CONNECTED");
					isConnect = true;
					// 发现服务
					gatt.discoverServices();
					// Service discovery gets 5 s before commandTimeOut(-1) is reported.
					handler.removeMessages(MSG_CHECK_TIMEOUT);
					Message msg = handler.obtainMessage(MSG_CHECK_TIMEOUT);
					msg.obj = -1;
					handler.sendMessageDelayed(msg, 5000);
				} else {
					Log.i(TAG, "onConnectionStateChange==222==STATE_CONNECTED");
					gatt.disconnect();
					BleTools.getBleToosInstance().refreshDeviceCache(gatt);
					gatt.close();
					Log.i(TAG, "bpCallback.bleError()==========STATE_CONNECTED==========");
				}
			}
			//如果已经断开,释放资源
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Flags are cleared and disConnect() is called for every status; only the log line
				// depends on status.
				BleTools.getBleToosInstance().refreshDeviceCache(gatt);
				isConnect = false;
				isDetecting = false;
				nibpDetectCallBack.disConnect();
				// The GATT is closed whatever the status, so a failed link frees its client slot too.
				if (status == BluetoothGatt.GATT_SUCCESS || status == 8 || status == 22) {
					Log.i(TAG, "onConnectionStateChange==111==STATE_DISCONNECTED");
				} else if (status == BluetoothGatt.GATT_FAILURE) {
					Log.i(TAG, "onConnectionStateChange==222==STATE_DISCONNECTED");
				}
				gatt.close();
			}
		}

		//服务被发现的回调
		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			// Clears the discovery timeout whether or not discovery succeeded.
			handler.removeMessages(MSG_CHECK_TIMEOUT);
			Log.i(TAG, "onServicesDiscovered--gatt333----" + gatt);

			//1、开启硬件通知通道
			MaiboboDataUtils.getMaiboboUtilsInstance().setNotification(gatt, true);

			//2、获取下发命令的characteristic
			commandCharacteristic = MaiboboDataUtils.getMaiboboUtilsInstance().getMbbWriteCharacteristic(gatt);
			BluetoothGattCharacteristic mbbNotifyCharacteristic = MaiboboDataUtils.getMaiboboUtilsInstance().getMbbNotifyCharacteristic(gatt);
			// If the notify characteristic or its descriptor is missing, no descriptor write
			// happens and no timeout is armed, so setup goes no further.
			if (mbbNotifyCharacteristic != null) {
				Log.i(TAG, "onServicesDiscovered=====characteristic:" + mbbNotifyCharacteristic.getUuid().toString());
				BluetoothGattDescriptor descriptor = mbbNotifyCharacteristic.getDescriptor(UUID.fromString(BloodPresureConstent.YME_CONFIGURATION_UUID));
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);

					handler.removeMessages(MSG_CHECK_TIMEOUT);
					Message msg = handler.obtainMessage(MSG_CHECK_TIMEOUT);
					msg.obj = -1006;
					// The descriptor write gets 3 s, reported as the connect code -1006.
					handler.sendMessageDelayed(msg, 3000);

				}

			} else {
				Log.i(TAG, "onServicesDiscovered=====MbbCharacteristic is null:::::::");
			}
		}

		//特征数据的变化回调
		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.i(TAG, "onCharacteristicChanged--gatt444----" + gatt);
			Log.i(TAG, "onCharacteristicChanged=====characteristic:" + characteristic.getUuid().toString());
			// Each notification cancels the pending timeout even when it is only part of a frame.
			handler.removeMessages(MSG_CHECK_TIMEOUT);
			Log.i(TAG, "onCharacteristicChanged=====value==" + characteristic.getValue());
			analysisData(characteristic.getValue());

		}

		//characteristic写入成功回调
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.i(TAG, "onCharacteristicWrite--gatt555----" + gatt);
			Log.i(TAG, "onCharacteristicWrite=======" + characteristic.getUuid().toString());
		}

		//characteristic读取回调
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			Log.i(TAG, "onCharacteristicRead--gatt666----" + gatt);
			Log.i(TAG, "onCharacteristicRead====characteristic===" + characteristic.getUuid());
			if (gatt != null) {
				Log.i(TAG, "onCharacteristicRead=======");
			}
		}

		//描述写值回调成功
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			Log.i(TAG, "onDescriptorWrite--gatt777----" + gatt);
			Log.i(TAG, "onDescriptorWrite=======" + descriptor.getUuid().toString());
			// Only the configuration descriptor moves setup on, whatever the write status; the
			// connect command follows 200 ms later through MSG_STARTCONNECT.
			if (descriptor != null && descriptor.getUuid().equals(UUID.fromString(BloodPresureConstent.YME_CONFIGURATION_UUID))) {
				handler.removeMessages(MSG_CHECK_TIMEOUT);
				handler.sendEmptyMessageDelayed(MSG_STARTCONNECT, 200);
			}
		}

		//描述读取回调
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			Log.i(TAG, "onDescriptorRead--gatt888----" + gatt);
			Log.i(TAG, "onDescriptorRead=======" + descriptor.getUuid().toString());
		}
	}

	/**
	 * Turns a signed byte back into 0 to 255, so 0x96 read as -106 becomes 150.
	 */
	private int AdjustData(int value){
		return value<0?value+256:value;
	}

}
