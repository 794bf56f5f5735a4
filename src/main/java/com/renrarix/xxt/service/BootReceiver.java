/*
 * On any broadcast it receives, starts MessageService unless AppInfoUtil reports it already
 * running, so repeated deliveries skip the extra start request.
 */
package com.renrarix.xxt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.util.android.AppInfoUtil;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		if(!AppInfoUtil.isServiceRunning(ctx, MessageService.class.getName()))
		{
			ctx.startService(new Intent(ctx, MessageService.class));
		}
	}
}
