/*
 * Drives a BLE reader: StartScan reports every advertisement to the event object and stops itself
 * after 10 s, ConnectDevice ends the scan and opens a GATT link, and the GATT callback then
 * discovers services, picks the command and notify characteristics and marks the link ready. Send
 * runs on a caller thread and blocks on m_oLock until the link is ready and each packet's write is
 * confirmed, while the GATT callbacks set the shared flags and wake it. Replies and connection
 * changes go straight to hxgcBLECentralEvent, and UnInit undoes scan and link together.
 */
package com.renrarix.xxt.util.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * BLE 中心设备：扫描、连接身份证阅读器，并把事件转给 hxgcBLECentralEvent。
 * The first characteristic that can be written is used for commands, and notifications are turned
 * on for the first one that can notify; the reader answers through those notifications.
 */
class hxgcBLECentral
{
	/* 扫描时长 */
	private static final long SCAN_PERIOD = 10 * 1000;
	/* 等待连接就绪、等待写完成的时长 */
	private static final long WAIT_TIMEOUT = 5 * 1000;
	/* 单次写入的最大字节数（默认 MTU 23 减 3） */
	private static final int PACKET_SIZE = 20;
	/**
	 * Standard Client Characteristic Configuration descriptor; writing the enable value to it asks
	 * the peer to send notifications.
	 */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Activity m_oActivity = null;
	private hxgcBLECentralEvent m_oEvent = null;
	private BluetoothAdapter m_oAdapter = null;
	private BluetoothLeScanner m_oScanner = null;
	private boolean m_bScanning = false;
	/**
	 * Bound to the main looper, so the scan timeout runs there whatever thread started the scan.
	 */
	private Handler m_oHandler = new Handler(Looper.getMainLooper());

	private BluetoothGatt m_oGatt = null;
	private BluetoothGattCharacteristic m_oWriteChar = null;
	/**
	 * Guards m_oWriteChar, m_bReady, m_bWriting and m_bWriteOk; Send waits on it, and each
	 * callback that changes them calls notifyAll.
	 */
	private final Object m_oLock = new Object();
	/**
	 * True only from a finished setup (services found, notifications enabled or skipped, a
	 * writable characteristic present) until the next disconnect, ConnectDevice or UnInit.
	 */
	private boolean m_bReady = false;
	/**
	 * Set by Send before each write and cleared by onCharacteristicWrite or a disconnect; Send
	 * waits while it stays true.
	 */
	private boolean m_bWriting = false;
	private boolean m_bWriteOk = false;

	private final Runnable m_oStopScan = new Runnable()
	{
		@Override
		public void run()
		{
			StopScan();
		}
	};

	private final ScanCallback m_oScanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result)
		{
			if (m_oEvent != null)
			{
				byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
				m_oEvent.On_LeScan(result.getDevice(), result.getRssi(), record);
			}
		}
	};

	private final BluetoothGattCallback m_oGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// Readiness comes only after discovery, so a Send issued now keeps waiting until
				// onServicesDiscovered has run.
				gatt.discoverServices();
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				synchronized (m_oLock)
				{
					m_oWriteChar = null;
					m_bReady = false;
					m_bWriting = false;
					m_oLock.notifyAll();
				}
			}
			m_oEvent.On_ConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			BluetoothGattCharacteristic writeChar = null;
			BluetoothGattCharacteristic notifyChar = null;
			// Takes the first writable and the first notifying characteristic in discovery order
			// over all services; one characteristic with both properties fills both roles.
			for (BluetoothGattService service : gatt.getServices())
			{
				for (BluetoothGattCharacteristic c : service.getCharacteristics())
				{
					int p = c.getProperties();
					if (writeChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
					{
						writeChar = c;
					}
					if (notifyChar == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
					{
						notifyChar = c;
					}
				}
			}

			// Stored before setReady, which reads it to decide readiness.
			synchronized (m_oLock)
			{
				m_oWriteChar = writeChar;
			}

			boolean bWaitDescriptor = false;
			if (notifyChar != null)
			{
				gatt.setCharacteristicNotification(notifyChar, true);
				BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(CLIENT_CONFIG);
				if (descriptor != null)
				{
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					// writeDescriptor returns false when the write cannot be started; no
					// onDescriptorWrite follows then, so readiness is set just below instead of
					// being waited for.
					bWaitDescriptor = gatt.writeDescriptor(descriptor);
				}
			}
			// 没有需要写的描述符时立即就绪
			if (!bWaitDescriptor)
			{
				setReady();
			}
			m_oEvent.On_ServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			// Marks ready whatever the write status was; readiness depends only on a write
			// characteristic having been found.
			setReady();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			m_oEvent.On_CharacteristicChanged(gatt, characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			synchronized (m_oLock)
			{
				// Any status other than GATT_SUCCESS makes the waiting Send return 3.
				m_bWriteOk = status == BluetoothGatt.GATT_SUCCESS;
				m_bWriting = false;
				m_oLock.notifyAll();
			}
			m_oEvent.On_CharacteristicWrite(gatt, characteristic, status);
		}
	};

	private void setReady()
	{
		synchronized (m_oLock)
		{
			// Example: a device with only a notifying characteristic leaves m_bReady false, so
			// each Send waits 5 s and returns 2.
			m_bReady = m_oWriteChar != null;
			m_oLock.notifyAll();
		}
	}

	/**
	 * 初始化，成功返回0
	 */
	public int Init(hxgcBLECentralInit oInitParam)
	{
		// Returns 1 without a parameter or activity, 2 when the system has no Bluetooth adapter,
		// else 0; a null event object is accepted here and StartScan then refuses with 2.
		if (oInitParam == null || oInitParam.m_oActivity == null)
		{
			return 1;
		}
		m_oActivity = oInitParam.m_oActivity;
		m_oEvent = oInitParam.m_oBLECentralEvent;
		BluetoothManager manager = (BluetoothManager) m_oActivity.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null)
		{
			m_oAdapter = manager.getAdapter();
		}
		return m_oAdapter == null ? 2 : 0;
	}

	/**
	 * 开始扫描，扫描 SCAN_PERIOD 后自动停止。返回 0 成功；1 没有本地适配器；2 没有事件回调；
	 * 3 正在扫描；4 启动扫描失败；5 设置扫描时间失败
	 */
	public int StartScan()
	{
		if (m_oAdapter == null)
		{
			return 1;
		}
		if (m_oEvent == null)
		{
			return 2;
		}
		if (m_bScanning)
		{
			return 3;
		}
		try
		{
			// A null scanner or a failing startScan ends here with 4, leaving the scanning flag
			// false.
			m_oScanner = m_oAdapter.getBluetoothLeScanner();
			m_oScanner.startScan(m_oScanCallback);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 4;
		}
		m_bScanning = true;
		// If the timeout cannot be posted the scan is stopped at once, since nothing else would
		// end it.
		if (!m_oHandler.postDelayed(m_oStopScan, SCAN_PERIOD))
		{
			StopScan();
			return 5;
		}
		return 0;
	}

	private void StopScan()
	{
		// Dropping the pending timeout means an early stop, such as from ConnectDevice, is not
		// followed by a second one later.
		m_oHandler.removeCallbacks(m_oStopScan);
		if (m_bScanning && m_oScanner != null)
		{
			try
			{
				m_oScanner.stopScan(m_oScanCallback);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Cleared even when stopScan throws, so a later StartScan is not refused with 3.
		m_bScanning = false;
	}

	/**
	 * 连接设备（停止扫描），返回 null 表示发起失败。连接结果通过事件回调。
	 */
	public BluetoothGatt ConnectDevice(BluetoothDevice oDevice)
	{
		if (oDevice == null || m_oActivity == null)
		{
			return null;
		}
		StopScan();
		if (m_oGatt != null)
		{
			// Only one link is kept: the previous client is closed before connecting again.
			m_oGatt.close();
		}
		// Reset before connectGatt so a Send cannot use the old device's characteristic while the
		// new link is being set up.
		synchronized (m_oLock)
		{
			m_oWriteChar = null;
			m_bReady = false;
			m_bWriting = false;
		}
		m_oGatt = oDevice.connectGatt(m_oActivity, false, m_oGattCallback);
		return m_oGatt;
	}

	/**
	 * 发送命令，按 PACKET_SIZE 分包，每包等写完成；空命令也写一次。连接未就绪时最多等待 WAIT_TIMEOUT。
	 * 返回 0 成功；1 参数为空；2 连接未就绪；3 写入失败
	 */
	public int Send(BluetoothGatt oGatt, byte[] bysData)
	{
		if (oGatt == null || bysData == null)
		{
			return 1;
		}
		synchronized (m_oLock)
		{
			// One 5 s deadline for readiness; waitLock releases m_oLock while waiting, which lets
			// the callbacks update the flags.
			long end = System.currentTimeMillis() + WAIT_TIMEOUT;
			while (!m_bReady && System.currentTimeMillis() < end)
			{
				waitLock(end);
			}
			if (!m_bReady)
			{
				return 2;
			}

			// offset == 0 makes an empty array send one zero-length packet. Example: 45 bytes go
			// out as 20, 20 and 5 bytes at offsets 0, 20 and 40, each confirmed before the next.
			for (int offset = 0; offset == 0 || offset < bysData.length; offset += PACKET_SIZE)
			{
				int len = Math.min(PACKET_SIZE, bysData.length - offset);
				byte[] packet = new byte[len];
				System.arraycopy(bysData, offset, packet, 0, len);
				m_oWriteChar.setValue(packet);
				// Cleared first so a success left from an earlier packet cannot count for this
				// one.
				m_bWriteOk = false;
				m_bWriting = true;
				if (!oGatt.writeCharacteristic(m_oWriteChar))
				{
					m_bWriting = false;
					return 3;
				}
				// Each packet gets its own fresh 5 s deadline.
				end = System.currentTimeMillis() + WAIT_TIMEOUT;
				while (m_bWriting && System.currentTimeMillis() < end)
				{
					waitLock(end);
				}
				// Fails when the write timed out, the link dropped meanwhile, or the write status
				// was not success; m_bWriting is cleared so the next Send starts from a clean
				// state.
				if (m_bWriting || !m_bReady || !m_bWriteOk)
				{
					m_bWriting = false;
					return 3;
				}
			}
		}
		return 0;
	}

	private void waitLock(long end)
	{
		try
		{
			// At least 1 ms, because wait(0) would wait without limit once the deadline has
			// passed; an interrupt is only printed and the caller's loop checks the deadline
			// again.
			m_oLock.wait(Math.max(1, end - System.currentTimeMillis()));
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 停止扫描并断开连接
	 */
	public void UnInit()
	{
		StopScan();
		if (m_oGatt != null)
		{
			m_oGatt.disconnect();
			m_oGatt.close();
			m_oGatt = null;
		}
		// Flags are reset here and waiters woken, so a Send blocked on the lock returns 2 or 3
		// right away.
		synchronized (m_oLock)
		{
			m_oWriteChar = null;
			m_bReady = false;
			m_oLock.notifyAll();
		}
	}
}
