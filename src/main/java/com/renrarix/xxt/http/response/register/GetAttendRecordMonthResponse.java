/*
 * Response type for a monthly attendance record request; all of its behavior comes from
 * HttpResponse.
 */
package com.renrarix.xxt.http.response.register;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetAttendRecordMonthResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
