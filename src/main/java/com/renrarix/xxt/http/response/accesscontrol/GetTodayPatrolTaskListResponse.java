/*
 * HttpResponse subclass storing one long patrol id passed to its constructor; getPatrolId returns
 * it, and no setter can alter it.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetTodayPatrolTaskListResponse extends HttpResponse
{
	private long mPatrolId = 0;
	private static final long serialVersionUID = 1L;
	
	
	public GetTodayPatrolTaskListResponse(long patrolId)
	{
		super();
		mPatrolId = patrolId;
	}


	public long getPatrolId()
	{
		return mPatrolId;
	}

}
