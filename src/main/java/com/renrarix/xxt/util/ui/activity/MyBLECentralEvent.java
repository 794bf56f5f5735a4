/*
 * Handles Bluetooth LE callbacks for an ID card reader. The first named device seen is stored and
 * handed to the activity to connect, and a successful service discovery refreshes the activity's
 * button. Notification bytes are gathered into one reply until the frame is complete. Calls into
 * the activity are posted with runOnUiThread, and the two flags are volatile so other threads see
 * their changes.
 */
package com.renrarix.xxt.util.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * 身份证阅读器事件：记录扫描到的设备，并把通知数据拼成一帧完整应答。
 * A reply frame is 5 preamble bytes, then Len1 Len2 (big endian, the length of everything after
 * them), so the frame is complete once 7 + Len1Len2 bytes have arrived.
 */
class MyBLECentralEvent extends hxgcBLECentralEvent
{
	public IDCardInfoActivity m_oMainActivity = null;
	public hxgcBLECentral m_ohxgcBLECentral = null;
	public BluetoothDevice m_oDevice = null;
	public byte[] m_bysRecvBuffer = new byte[4096];
	public int m_iRecvOffset = 0;
	/**
	 * Stays 0 until bytes 5 and 6 have arrived; 0x01 0x02 gives 258, so the frame ends at 265
	 * bytes.
	 */
	public int m_iLen1Len2 = 0;
	public volatile boolean m_bIsFindDevice = false;
	public volatile boolean m_bIsGetIDCompleteResp = false;

	/**
	 * 扫描到第一个有名称的设备后连接它
	 */
	@Override
	public void On_LeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		// Once a device is found, later scan results are ignored, as are devices with no name.
		if (m_bIsFindDevice || device == null || device.getName() == null || device.getName().length() == 0)
		{
			return;
		}
		m_oDevice = device;
		m_bIsFindDevice = true;
		m_oMainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_oMainActivity.connectFoundReader();
			}
		});
	}

	/**
	 * 服务就绪后可以读卡
	 */
	@Override
	public void On_ServicesDiscovered(BluetoothGatt gatt, int status)
	{
		if (status != BluetoothGatt.GATT_SUCCESS)
		{
			return;
		}
		m_oMainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_oMainActivity.refreshButton();
			}
		});
	}

	@Override
	public void On_CharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
	{
		byte[] value = characteristic.getValue();
		if (value == null)
		{
			return;
		}
		// Bytes beyond the 4096-byte buffer are dropped.
		for (int i = 0; i < value.length && m_iRecvOffset < m_bysRecvBuffer.length; i++)
		{
			m_bysRecvBuffer[m_iRecvOffset++] = value[i];
		}
		if (m_iLen1Len2 == 0 && m_iRecvOffset >= 7)
		{
			m_iLen1Len2 = ((m_bysRecvBuffer[5] & 0xFF) << 8) | (m_bysRecvBuffer[6] & 0xFF);
		}
		// 缓冲区满时也结束，避免一直等待
		if ((m_iLen1Len2 > 0 && m_iRecvOffset >= 7 + m_iLen1Len2) || m_iRecvOffset >= m_bysRecvBuffer.length)
		{
			// Offset, length and this flag are not reset here, so they must be cleared before the
			// next reply is collected.
			m_bIsGetIDCompleteResp = true;
		}
	}
}
