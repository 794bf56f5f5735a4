// Stand-in for the outside SDK (Getui push, com.igexin.sdk.PushManager): the SDK is not served here,
// and the push service behind it is not rebuilt. It only keeps whether push is turned on; no
// connection to a push server is made.
package com.igexin.sdk;

import android.content.Context;

public class PushManager
{
	private static PushManager	mInstance;

	private boolean				mPushOn;

	private PushManager ()
	{
	}

	public static synchronized PushManager getInstance ()
	{
		if (mInstance == null)
		{
			mInstance = new PushManager();
		}
		return mInstance;
	}

	public void turnOnPush (Context context)
	{
		mPushOn = true;
	}

	public void turnOffPush (Context context)
	{
		mPushOn = false;
	}
}
