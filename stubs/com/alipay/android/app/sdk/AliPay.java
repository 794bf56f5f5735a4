// Stand-in for the outside SDK (Alipay client SDK, com.alipay.android.app.sdk.AliPay): this API is not
// served here (only the newer com.alipay.sdk.app.PayTask is), and the payment service is not rebuilt.
// No payment is ever made: pay() answers with the result of a payment that did not complete.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay
{
	/** Alipay's status for an order payment that failed. */
	private static final String	RESULT_NOT_PAID	= "resultStatus={4000};memo={payment service not available};result={}";

	public AliPay (Activity activity, Handler handler)
	{
	}

	/**
	 * Returns at once: orderInfo is never sent anywhere, so the order stays unpaid.
	 */
	public String pay (String orderInfo)
	{
		return RESULT_NOT_PAID;
	}
}
