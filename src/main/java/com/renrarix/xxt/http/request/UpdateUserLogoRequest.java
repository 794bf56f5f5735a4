/*
 * Sets up a profile image upload as a POST on the URL_TYPE_UPLOADSERVICE host type. The token, the
 * target user SN and the stored SN are encoded in the URL path, and the file name goes in the
 * parameters.
 */
package com.renrarix.xxt.http.request;

import android.content.Context;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UpdateUserLogoRequest extends HttpRequest
{

	public UpdateUserLogoRequest(Class<? extends BaseEntity> baseEntityClass, Context context, String fileName,
			String userSN)
	{
		this.mBaseEntityClass = baseEntityClass;
		String token = GlobalManager.getToken(context);
		mHostAddressType = URL_TYPE_UPLOADSERVICE;
		// The path has the form UpdateUserLogo/<token>/<userSN>/<stored SN>/jpg, so token t1, user
		// 5 and SN 9 give UpdateUserLogo/t1/5/9/jpg.
		mUrl = "UpdateUserLogo" + "/" + token + "/" + userSN + "/" + GlobalManager.getSN(context)
				+ "/jpg";
		mParams.put("filename", fileName);
		mHttpMethod = HTTP_METHOD_POST;
	}

}
