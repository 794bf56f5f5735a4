// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.TencentSearch): this API is not
// served here (the served map SDK names its classes differently), and the reverse-geocoding web service
// is not rebuilt. geo2address sends nothing and reports the failure to the listener, later on the main
// thread, as a reply would arrive.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;

public class TencentSearch
{
	private Context	mContext;
	private Handler	mHandler	= new Handler(Looper.getMainLooper());

	public TencentSearch (Context context)
	{
		mContext = context;
	}

	public void geo2address (Geo2AddressParam param, final HttpResponseListener listener)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run ()
			{
				listener.onFailure(-1, "reverse geocoding service not available", null);
			}
		});
	}
}
