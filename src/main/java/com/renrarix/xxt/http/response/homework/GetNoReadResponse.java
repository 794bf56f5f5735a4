/*
 * Response type for an unread-homework request; all of its behavior comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.homework;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetNoReadResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
