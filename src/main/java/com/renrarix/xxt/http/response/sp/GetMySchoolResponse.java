/*
 * Response for a my-school request that carries the isAppActivityStart flag given at construction,
 * for handlers to read back.
 */
package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetMySchoolResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private boolean isAppActivityStart = false;

	public GetMySchoolResponse(boolean isAppActivityStart) {
		this.isAppActivityStart = isAppActivityStart;
	}

	public boolean isAppActivityStart() {
		return isAppActivityStart;
	}

}
