/*
 * Response for an area request that keeps the type and area code given at construction.
 */
package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetAreaResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The only constructor overwrites both of these defaults, so they are never seen.
	 */
	private int mType = 1;
	private String mAreaCode = "";

	public GetAreaResponse(int type, String areaCode) {
		mType = type;
		mAreaCode = areaCode;
	}

	public int getType() {
		return mType;
	}

	public String getAreaCode() {
		return mAreaCode;
	}
	
}
