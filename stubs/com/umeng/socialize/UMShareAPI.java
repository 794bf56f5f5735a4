// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.UMShareAPI): the SDK is not served
// here, and the sharing service behind it is not rebuilt. No share is ever started, so there is no
// platform result to take from onActivityResult.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI
{
	private static UMShareAPI	mInstance;

	private UMShareAPI ()
	{
	}

	public static synchronized UMShareAPI get (Context context)
	{
		if (mInstance == null)
		{
			mInstance = new UMShareAPI();
		}
		return mInstance;
	}

	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// No share was started here, so no result belongs to it.
	}
}
