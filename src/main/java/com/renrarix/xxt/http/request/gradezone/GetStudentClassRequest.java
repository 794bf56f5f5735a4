/*
 * Builds the GetStudentClass request on the SSL host type; the token is its only parameter,
 * matching GetTeacherClassRequest apart from the endpoint.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetStudentClassRequest extends HttpRequest
{
	public GetStudentClassRequest( Class<? extends BaseEntity> clazz, String token )
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_SSL;
		mUrl = "GetStudentClass";
		mParams.put("Token", token);
	}
}
