/*
 * Builds the GetTeacherClass request on the SSL host type; the token is its only parameter,
 * matching GetStudentClassRequest apart from the endpoint.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherClassRequest extends HttpRequest
{
	public GetTeacherClassRequest( Class<? extends BaseEntity> clazz, String token )
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_SSL;
		mUrl = "GetTeacherClass";
		mParams.put("Token", token);
	}
}
