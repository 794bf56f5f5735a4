/*
 * Response type for a school banner request; all of its behavior comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.homepageinfo;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetSchoolBannerResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
