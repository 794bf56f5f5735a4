/*
 * Builds the SubmitFamilyPhotos request on the app-info host type, sending the token and the
 * familyPhotos string as the caller passes it.
 */
package com.renrarix.xxt.http.request.familyinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SubmitFamilyPhotosRequest extends HttpRequest
{

	public SubmitFamilyPhotosRequest(Class<? extends BaseEntity> clazz, String token, String familyPhotos)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_APP_INFO;
		mUrl = "SubmitFamilyPhotos";
		mParams.put("Token", token);
		// This key starts lower-case, unlike Token; keys go out exactly as written.
		mParams.put("familyPhotos", familyPhotos);

	}

}
