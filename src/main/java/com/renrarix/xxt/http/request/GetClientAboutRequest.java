/*
 * Describes the GetClientAbout call on the SSL host type; it puts no parameters at all, only the
 * endpoint and entity class.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetClientAboutRequest extends HttpRequest
{
	public GetClientAboutRequest(Class<? extends BaseEntity> clasz)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetClientAbout";
	}
}
