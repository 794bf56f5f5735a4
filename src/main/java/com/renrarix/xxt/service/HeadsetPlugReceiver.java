/*
 * Translates wired headset plug events and Bluetooth ACL connect and disconnect events into one
 * app-scoped head-set broadcast, whose EXTRA_ARG1 carries a state. Wired events forward the
 * system's own state extra, and Bluetooth events map to HEAD_SET_PLUG or HEAD_SET_PULL_OUT.
 */
package com.renrarix.xxt.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.renrarix.xxt.util.manager.BroadcastManager;

public class HeadsetPlugReceiver extends BroadcastReceiver
{
	/**
	 * These values match the wired plug state codes 0 for unplugged and 1 for plugged, so
	 * receivers handle both sources the same way.
	 */
	public static final int HEAD_SET_PULL_OUT = 0;
	
	public static final int HEAD_SET_PLUG = 1;
	
	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		// 20: headset plug action
		if(intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG))
		{
			// -1 is forwarded as is when the plug intent carries no state extra.
			int state = intent.getIntExtra("state", -1);
			
			Intent headsetPlugIntent = new Intent(BroadcastManager.getFullAction(ctx, BroadcastManager.ACTION_HEAD_SET));
			
			headsetPlugIntent.putExtra(BroadcastManager.EXTRA_ARG1, state);
			
			ctx.sendBroadcast(headsetPlugIntent);
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED))
		{
			Intent headsetPlugIntent = new Intent(BroadcastManager.getFullAction(ctx, BroadcastManager.ACTION_HEAD_SET));
			
			headsetPlugIntent.putExtra(BroadcastManager.EXTRA_ARG1, HEAD_SET_PLUG);
			
			ctx.sendBroadcast(headsetPlugIntent);
		}
		else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
		{
			Intent headsetPlugIntent = new Intent(BroadcastManager.getFullAction(ctx, BroadcastManager.ACTION_HEAD_SET));
			
			headsetPlugIntent.putExtra(BroadcastManager.EXTRA_ARG1, HEAD_SET_PULL_OUT);
			
			ctx.sendBroadcast(headsetPlugIntent);
		}
	}
}
