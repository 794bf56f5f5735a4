// Stand-in for the outside SDK (Getui push, com.igexin.sdk.GTIntentService): the SDK is not served
// here, and the push service that feeds it is not rebuilt. A Service base with the callbacks the app
// overrides. The push service hands a transmitted payload by starting the service with the bytes in
// EXTRA_PAYLOAD; it reaches onReceiveMessageData as a GTTransmitMessage.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service
{
	/** byte[] extra: the payload of a transmitted message. */
	public static final String	EXTRA_PAYLOAD	= "payload";

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null && intent.hasExtra(EXTRA_PAYLOAD))
		{
			onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind (Intent intent)
	{
		return null;
	}

	public abstract void onReceiveServicePid (Context context, int pid);

	public abstract void onReceiveClientId (Context context, String clientId);

	public abstract void onReceiveMessageData (Context context, GTTransmitMessage transmitMessage);

	public abstract void onReceiveOnlineState (Context context, boolean online);

	public abstract void onReceiveCommandResult (Context context, GTCmdMessage cmdMessage);

	public abstract void onNotificationMessageArrived (Context context, GTNotificationMessage notificationMessage);

	public abstract void onNotificationMessageClicked (Context context, GTNotificationMessage notificationMessage);
}
