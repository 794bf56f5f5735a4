/*
 * On any broadcast it receives, schedules a repeating wake-up alarm that fires AlarmReceiver every
 * three minutes, starting now.
 */
package com.renrarix.xxt.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmInitReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		
		// Cancelling the alarm tied to the same PendingIntent first means repeated deliveries
		// leave one schedule rather than two.
		am.cancel(sender);
		
		// fire every 3 minutes
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3 * 60 * 1000, sender);
	}
}
