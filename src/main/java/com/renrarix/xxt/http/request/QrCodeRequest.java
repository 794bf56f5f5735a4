/*
 * Describes a call on the QR code host type that sets no endpoint name; the target url travels as
 * a parameter with the token and Qrid, and mIsCleanUrl is set.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class QrCodeRequest extends HttpRequest
{
	public QrCodeRequest(Class<? extends BaseEntity> clasz, String url, String token, String qrid)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_QR_CODE;

		mNeedHeadInfo = false;
		mIsCleanUrl = true;

		mParams.put("url", url);
		mParams.put("Token", token);
		mParams.put("Qrid", qrid);
	}
}
