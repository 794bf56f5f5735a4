/*
 * Response type for a class and course request; all of its behavior comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.homework;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetClassAndCourseResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
