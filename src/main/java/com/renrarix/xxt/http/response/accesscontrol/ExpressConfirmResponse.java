/*
 * Marker type extending HttpResponse, adding only a serialVersionUID constant.
 */
package com.renrarix.xxt.http.response.accesscontrol;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class ExpressConfirmResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;

}
