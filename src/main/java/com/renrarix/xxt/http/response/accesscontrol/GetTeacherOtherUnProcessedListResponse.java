/*
 * HttpResponse subclass carrying a long apply id set by its constructor, read back through
 * getApplyId, with no setter present.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetTeacherOtherUnProcessedListResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;
	private long mApplyId = 0;
	
	public GetTeacherOtherUnProcessedListResponse(long applyId)
	{
		super();
		mApplyId = applyId;
	}
	
	public long getApplyId()
	{
		return mApplyId;
	}
}
