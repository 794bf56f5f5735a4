/*
 * Describes the NeedLoadImage call on the SSL host type, sending the caller's type and date
 * numbers as decimal text and no token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class NeedLoadImageRequest extends HttpRequest
{
	public NeedLoadImageRequest(Class<? extends BaseEntity> clasz, int type, long date)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "NeedLoadImage";

		mParams.put("Type", type + "");
		mParams.put("Date", date + "");
	}
}
