/*
 * Response type for an attendance location settings request; all of its behavior comes from
 * HttpResponse.
 */
package com.renrarix.xxt.http.response.register;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetAttendenceLocationSetResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
