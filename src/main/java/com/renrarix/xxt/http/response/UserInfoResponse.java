/*
 * Carries the integer request type given at construction with the HTTP response; it is readable
 * through getRequestType and is never changed.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class UserInfoResponse extends HttpResponse
{
	
	private static final long serialVersionUID = 1L;
	
	private int mRequestType;
	
	public UserInfoResponse(int requestType)
	{
		this.mRequestType = requestType;
	}

	public int getRequestType()
	{
		return mRequestType;
	}

}
