/*
 * Reacts to every broadcast it receives, whatever its action, by setting the flag that asks for
 * the TCP connection to be retried. It then sends the app's time-link broadcast so that its
 * listeners can act on the flag.
 */
package com.renrarix.xxt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.manager.BroadcastManager;

public class NetworkChangedReceiver extends BroadcastReceiver
{

	public NetworkChangedReceiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The flag is stored before the broadcast goes out, so a listener that reads it on receipt
		// already sees true.
		ShareManager.setRetryTcpConnect(context, true);
		Intent intent_tcp = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_TIME_LINK));
		context.sendBroadcast(intent_tcp);
	}

}
