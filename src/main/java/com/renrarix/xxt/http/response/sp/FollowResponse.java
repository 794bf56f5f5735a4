/*
 * Response for a follow request that keeps the int sp id it was built with.
 */
package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class FollowResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mSpId = 0;

	public FollowResponse(int spId) {
		mSpId = spId;
	}

	public int getSpId() {
		return mSpId;
	}

}
