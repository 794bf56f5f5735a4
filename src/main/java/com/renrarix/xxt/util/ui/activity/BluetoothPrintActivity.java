/*
 * Shows the phone's paired Bluetooth devices and lets the user mark one as the default printer.
 * refreshBluetoothDev rebuilds the list from the bonded devices and tags the one whose address
 * matches the saved preference. It runs on creation, on every resume and after Bluetooth is
 * switched on. Tapping a row saves that device through ShareManager and sends an
 * ACTION_BLUETOOTH_LINK broadcast. onStart asks the system to enable Bluetooth if it is off, any
 * non-OK result closes the screen, and the add button opens the system Bluetooth settings.
 */
package com.renrarix.xxt.util.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.normal.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothPrintActivity extends BaseActivity
{

	private ListView lv;
	/**
	 * Set first in refreshBluetoothDev, which onCreate reaches through initView, so it is non-null
	 * by the time onStart and the click listener use it.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;

	public static final int MESSAGE_STATE_CHANGE = 1;
	private static final int REQUEST_ENABLE_BT = 1;

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, android.view.View v, int arg2, long arg3) {
			// 连接到设备前停止扫描
			mBluetoothAdapter.cancelDiscovery();

			// Each row reads name, newline, address, and a Bluetooth address is 17 characters (six
			// hex pairs with colons), so the last 17 characters give the address. Text shorter
			// than that can't hold an address and is ignored.
			String info = ((TextView) v).getText().toString();
			if (info.length() < 17)
				return;
			String address = info.substring(info.length() - 17);
			// Saved as the first 17 characters of the row, a semicolon, then the address;
			// refreshBluetoothDev compares only the part after the semicolon.
			ShareManager.setBlueToothPrint(mBaseActivity, info.substring(0, 17) + ";" + address);
			refreshBluetoothDev();
			//发送广播
			Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_BLUETOOTH_LINK));
			mBaseActivity.sendBroadcast(intent);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_print);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initView();
	}

	private void initView()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_add).setOnClickListener(mOnClickListener);
		lv = findViewById(R.id.lv);
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_bluetooth_name);
		lv.setAdapter(mPairedDevicesArrayAdapter);
		lv.setOnItemClickListener(mDeviceClickListener);
		refreshBluetoothDev();
	}




	@Override
	protected void onResume()
	{
		super.onResume();
		refreshBluetoothDev();
	}


	@Override
	public void onStart() {
		super.onStart();
		// 如果蓝牙没有打开,则启动它
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

	}

	private void refreshBluetoothDev(){
		// The value is empty when no printer has been chosen, and then no row is tagged.
		String info = ShareManager.getBlueToothPrint(mBaseActivity,"");
		// 初始化蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		List<BluetoothDevice> mAllBluetooth = new ArrayList<BluetoothDevice>();
		for (BluetoothDevice device : pairedDevices) {
			mAllBluetooth.add(device);
		}
		// With no bonded devices, the list shows a single empty-state line instead.
		if (mAllBluetooth.size() > 0) {
			mPairedDevicesArrayAdapter.clear();
			for (BluetoothDevice device : mAllBluetooth) {
				if (!StringUtil.isEmpty(info)) {
					// The second semicolon-separated field of the saved value is compared with
					// each device address to decide which row carries the default label.
					if(info.split(";")[1].equals(device.getAddress())){
						mPairedDevicesArrayAdapter.add(device.getName() + "(默认打印机)" + "\n" + device.getAddress());
					}else{
						mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
					}
				} else {
					mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			}
		}else{
			mPairedDevicesArrayAdapter.clear();
			mPairedDevicesArrayAdapter.add(getString(R.string.bluetooth_dev_empty));
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A declined Bluetooth request, or any other non-OK result, closes the screen.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				if (resultCode == RESULT_OK) {
					NormalUtil.showToast(mBaseActivity, R.string.bluetooth_open);
					// 初始化蓝牙设备列表
					refreshBluetoothDev();
				} else {
					NormalUtil.showToast(mBaseActivity, R.string.bluetooth_un_open);
					finish();
				}
				break;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_add:
					Intent intentBluetooth = new Intent();
					//系统蓝牙设置动作
					intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
					// FLAG_ACTIVITY_NEW_TASK starts the settings screen in a new task. Launch
					// failures are only printed, leaving this screen as it was.
					intentBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//弹出蓝牙设置页面
					try{
						startActivity(intentBluetooth);
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;

			}
		}
	};
}
