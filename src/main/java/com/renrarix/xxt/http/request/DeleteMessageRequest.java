/*
 * Describes the DeleteUserMessage call on the SSL host type for one message batch and one SN.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeleteMessageRequest extends HttpRequest
{
	public DeleteMessageRequest(Class<? extends BaseEntity> clsz, String token, long batchNumber, String sn)
	{
		mBaseEntityClass = clsz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "DeleteUserMessage";

		mParams.put("Token", token);
		// The long batch number is sent as decimal text; joining sn to an empty string turns a
		// null sn into the text null.
		mParams.put("BatchNumber", batchNumber + "");
		mParams.put("SN", sn + "");
	}
}
