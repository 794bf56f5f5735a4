/*
 * Holds the SN passed at construction alongside the inherited HttpResponse data; getSN returns it,
 * and no setter changes it.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class PersonDetailInfoResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;
	
	private String mSN;

	public PersonDetailInfoResponse(String sn)
	{
		this.mSN = sn;
	}
	
	public String getSN()
	{
		return mSN;
	}

	
}
