/*
 * Turns each alarm firing into an app-scoped time-link broadcast, whose full action name
 * BroadcastManager builds from the context.
 */
package com.renrarix.xxt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.util.manager.BroadcastManager;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		ctx.sendBroadcast(new Intent(BroadcastManager.getFullAction(ctx, BroadcastManager.ACTION_TIME_LINK)));
	}
}
