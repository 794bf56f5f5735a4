/*
 * Response for a homework-by-teacher query that keeps the newId given at construction. getNewId
 * reads that value and setNewId replaces it.
 */
package com.renrarix.xxt.http.response.homework;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetHWByTeacherResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private long mNewId;

	public GetHWByTeacherResponse(long newId) {
		mNewId = newId;
	}

	public long getNewId() {
		return mNewId;
	}

	public void setNewId(int newId) {
		mNewId = newId;
	}

}
