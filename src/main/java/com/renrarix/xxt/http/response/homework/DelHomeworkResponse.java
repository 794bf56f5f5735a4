/*
 * Response for a homework delete request that keeps the homework ID passed at construction, so a
 * handler knows which item the reply concerns.
 */
package com.renrarix.xxt.http.response.homework;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DelHomeworkResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private String mHomeWorkId = "";

	public DelHomeworkResponse(String homeWorkId) {
		mHomeWorkId = homeWorkId;
	}

	public String getHomeWorkId() {
		return mHomeWorkId;
	}

}
