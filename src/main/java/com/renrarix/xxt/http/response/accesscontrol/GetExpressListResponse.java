/*
 * HttpResponse subclass holding an int express id set by its constructor; there is no setter, so
 * it stays fixed.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetExpressListResponse extends HttpResponse
{
	private int	mExpressId = 0;
	
	private static final long serialVersionUID = 1L;

	
	public GetExpressListResponse(int expressId)
	{
		super();
		mExpressId = expressId;
	}

	/**
	 * Widens the stored int to long, so 42 comes back as 42L.
	 */
	public long getExpressId()
	{
		return mExpressId;
	}
}
