/*
 * Describes the QR sign-in call ScanUserQRCodeSignIn on the app-info host, sending the token, the
 * NewSN value and a scanning device ID.
 */
package com.renrarix.xxt.http.request.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 扫QR完成签到
 * 
 *
 */
public class ScanUserQRCodeSignInRequest extends HttpRequest
{

	public ScanUserQRCodeSignInRequest(Class<? extends BaseEntity> baseEntityClass, String token, String NewSN, String ScanDevID)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_APP_INFO;
		mUrl = "ScanUserQRCodeSignIn";

		mParams.put("Token", token);
		mParams.put("NewSN", NewSN);
		// The literal text 111 is appended to the device ID, so an ID of D7 goes out as D7111 and
		// a null ID as null111.
		mParams.put("ScanDevID", ScanDevID + "111");
	}
}
