/*
 * Holds one string exposed through getSn and setSn; it stays null until setSn is called.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPersonInfoResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String mSn;

	public String getSn() {
		return mSn;
	}

	public void setSn(String sn) {
		mSn = sn;
	}
}
