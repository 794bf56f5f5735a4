/*
 * Holds one mobile string that callers set and read; it starts as an empty string, so
 * getBindingMobile returns null only after setBindingMobile(null).
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class BindingMobileResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String mMobile = "";
	
	public String getBindingMobile() {
		return mMobile;
	}
	
	public void setBindingMobile(String mobile) {
		mMobile = mobile;
	}
}
