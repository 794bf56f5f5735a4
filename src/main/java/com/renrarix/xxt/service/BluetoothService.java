/*
 * Keeps one Bluetooth RFCOMM connection and sends raw bytes over it. connect starts a
 * ConnectThread to open the socket. On success, connected hands the socket to a ConnectedThread,
 * which reads until the link drops, while write sends bytes through its output stream. mState and
 * both thread fields are shared with the worker threads and are changed only under this object's
 * monitor, which also sets the order of the handler's state messages.
 */
package com.renrarix.xxt.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印服务：通过经典蓝牙 SPP 连接打印机并发送 ESC/POS 数据。
 * Every state change is posted to the handler as what 1 (MESSAGE_STATE_CHANGE) with the new state
 * in arg1.
 */
public class BluetoothService
{
	/* 串口服务 UUID */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int MESSAGE_STATE_CHANGE = 1;

	/* 状态 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final NormalHandler<HandlerCallback> mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Context context, NormalHandler<HandlerCallback> handler)
	{
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
		mHandler = handler;
	}

	private synchronized void setState(int state)
	{
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState()
	{
		return mState;
	}

	/**
	 * 连接设备，先取消正在进行的连接
	 */
	public synchronized void connect(BluetoothDevice device)
	{
		// Only a pending attempt is cancelled here. Closing its socket makes its blocked connect()
		// throw, and because mConnectThread no longer points to it, that thread exits without
		// posting NONE.
		if (mState == STATE_CONNECTING && mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// The new thread may finish first, but connected and the failure path both need this
		// monitor, which connect still holds. So the handler sees CONNECTING before CONNECTED or
		// NONE.
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket)
	{
		// The connect thread has finished and its socket now belongs to the ConnectedThread. The
		// reference is dropped without calling cancel, because cancel would close that socket.
		mConnectThread = null;
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	public synchronized void stop()
	{
		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null)
		{
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// Threads cancelled here find they are no longer current and return without posting, so
		// stop produces one NONE message.
		setState(STATE_NONE);
	}

	/**
	 * 发送数据，未连接时丢弃
	 */
	public void write(byte[] out)
	{
		ConnectedThread r;
		synchronized (this)
		{
			if (mState != STATE_CONNECTED)
			{
				return;
			}
			// The thread is captured under the lock and written to outside it, so a slow write
			// does not block connect, stop or getState.
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * 居中对齐 ESC a 1
	 */
	public void printCenter()
	{
		write(new byte[] { 0x1B, 0x61, 0x01 });
	}

	/**
	 * 左对齐 ESC a 0
	 */
	public void printLeft()
	{
		write(new byte[] { 0x1B, 0x61, 0x00 });
	}

	/**
	 * 字体大小 GS ! n：0 正常，1 倍高，2 倍宽倍高
	 */
	public void printSize(int size)
	{
		byte n = 0x00;
		if (size == 1)
		{
			n = 0x01;
		}
		else if (size == 2)
		{
			// Any size other than 1 or 2, including negatives, sends 0x00, the same as size 0.
			n = 0x11;
		}
		write(new byte[] { 0x1D, 0x21, n });
	}

	private void connectionFailed()
	{
		setState(STATE_NONE);
	}

	private void connectionLost()
	{
		setState(STATE_NONE);
	}

	private class ConnectThread extends Thread
	{
		private final BluetoothSocket mmSocket;

		public ConnectThread(BluetoothDevice device)
		{
			BluetoothSocket tmp = null;
			try
			{
				// If socket creation throws, mmSocket stays null. The connect() call in run then
				// throws NullPointerException, which the catch (Exception) turns into the normal
				// failure path.
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		public void run()
		{
			// 连接前取消搜索，否则会拖慢连接
			mAdapter.cancelDiscovery();

			try
			{
				mmSocket.connect();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				cancel();
				synchronized (BluetoothService.this)
				{
					if (mConnectThread != this)
					{
						return;
					}
					mConnectThread = null;
					connectionFailed();
				}
				return;
			}

			connected(mmSocket);
		}

		public void cancel()
		{
			try
			{
				if (mmSocket != null)
				{
					mmSocket.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket)
		{
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try
			{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		/**
		 * 读取直到连接断开，打印机的回传内容不使用
		 */
		public void run()
		{
			byte[] buffer = new byte[1024];
			while (true)
			{
				try
				{
					// A negative read means end of stream. Throwing here sends it through the same
					// cleanup as a read error.
					if (mmInStream.read(buffer) < 0)
					{
						throw new IOException();
					}
				}
				catch (Exception e)
				{
					synchronized (BluetoothService.this)
					{
						// 主动断开时不再报告
						if (mConnectedThread != this)
						{
							return;
						}
						mConnectedThread = null;
					}
					connectionLost();
					return;
				}
			}
		}

		public void write(byte[] buffer)
		{
			try
			{
				mmOutStream.write(buffer);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Closing the socket makes the blocked read in run throw, which ends the thread.
		 */
		public void cancel()
		{
			try
			{
				mmSocket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
