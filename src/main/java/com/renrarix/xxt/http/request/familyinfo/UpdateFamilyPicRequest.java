/*
 * Builds a POST upload of a family photo where the token and user id travel in the URL path and
 * only the file path goes in the parameters.
 */
package com.renrarix.xxt.http.request.familyinfo;

import android.content.Context;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UpdateFamilyPicRequest extends HttpRequest
{

	public UpdateFamilyPicRequest(Class<? extends BaseEntity> clazz, Context context, String filePath, String userId)
	{

		mBaseEntityClass = clazz;

		// The token comes from GlobalManager with the given context rather than from the caller.
		String token = GlobalManager.getToken(context);

		mHostAddressType = URL_TYPE_UPLOADSERVICE;
		// The last path segment is the current time in milliseconds, so builds in different
		// milliseconds give different URLs.
		mUrl = "UploadAttach/" + token + "/" + userId + "/0/png/App_FamilyPhoto/" + System.currentTimeMillis();
		mParams.put("filename", filePath);
		mHttpMethod = HTTP_METHOD_POST;
	}

}
