/*
 * HttpResponse subclass that holds one long apply id from its constructor; getApplyId returns it,
 * and nothing reassigns it.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetTeacherStudentProcessedListResponse extends HttpResponse
{
	private long mApplyId = 0;

	private static final long serialVersionUID = 1L;

	public GetTeacherStudentProcessedListResponse(long applyId)
	{
		super();
		mApplyId = applyId;
	}

	public long getApplyId()
	{
		return mApplyId;
	}

	 
}
