/*
 * Builds the GetFamilyPhotos request for the app-info host type; the token is its only parameter,
 * so the call carries no filter or paging value.
 */
package com.renrarix.xxt.http.request.familyinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetFamilyPhotosRequest extends HttpRequest
{

	public GetFamilyPhotosRequest(Class<? extends BaseEntity> clazz, String token)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_APP_INFO;
		mUrl = "GetFamilyPhotos";
		mParams.put("Token", token);
	}

}
