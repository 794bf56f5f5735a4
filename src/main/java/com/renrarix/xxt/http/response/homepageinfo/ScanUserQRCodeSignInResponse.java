/*
 * Response type for a QR code sign-in request; all of its behavior comes from HttpResponse.
 */
package com.renrarix.xxt.http.response.homepageinfo;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class ScanUserQRCodeSignInResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

}
