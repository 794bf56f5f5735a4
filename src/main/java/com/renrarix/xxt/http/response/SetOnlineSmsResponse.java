/*
 * Carries the push flag given at construction with the HTTP response; getPushState returns it, and
 * nothing changes it afterwards.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SetOnlineSmsResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;
	
	private boolean mIsPush;
	
	public SetOnlineSmsResponse(boolean isPush)
	{
		this.mIsPush = isPush;
	}

	public boolean getPushState()
	{
		return mIsPush;
	}
}
