package com.renrarix.xxt;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.android.app.sdk.AliPay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test hook on the Alipay stand-in (stubs/com/alipay), declared for every test in
 * robolectric.properties: pay() keeps the order it is given and answers as the stand-in does (not
 * paid), unless a test has set paid: then it answers that the payment succeeded (9000). Reset
 * after every test.
 */
@Implements(AliPay.class)
public class ShadowAliPay
{
	static boolean	sPaid;
	static String	sOrder;

	@RealObject
	private AliPay	mAliPay;

	@Implementation
	protected String pay(String orderInfo)
	{
		sOrder = orderInfo;
		if (sPaid)
		{
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return reflector(AliPayReflector.class, mAliPay).pay(orderInfo);
	}

	@Resetter
	public static void reset()
	{
		sPaid = false;
		sOrder = null;
	}

	@ForType(AliPay.class)
	interface AliPayReflector
	{
		@Direct
		String pay(String orderInfo);
	}
}
