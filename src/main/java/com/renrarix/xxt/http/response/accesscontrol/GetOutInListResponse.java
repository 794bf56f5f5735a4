/*
 * HttpResponse subclass that stores a long out/in id and an int out/in type, both passed to its
 * constructor. They are private with no setters, so each getter returns the constructor argument
 * unchanged.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetOutInListResponse extends HttpResponse
{
	private long mPersonOutInId = 0;
	private int mPersonOutInType =0;
	
	private static final long serialVersionUID = 1L;
	
	public GetOutInListResponse(long personOutInId,int personOutInType)
	{
		super();
		mPersonOutInId = personOutInId;
		mPersonOutInType = personOutInType;
	}

	public long getPersonOutInId()
	{
		return mPersonOutInId;
	}

	public int getPersonOutInType()
	{
		return mPersonOutInType;
	}
	
	

}
