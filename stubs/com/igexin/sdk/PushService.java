// Stand-in for the outside SDK (Getui push, com.igexin.sdk.PushService): the SDK is not served here,
// and the push service is not rebuilt. A plain Service base for the app's GTPushService.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service
{
	@Override
	public IBinder onBind (Intent intent)
	{
		return null;
	}
}
