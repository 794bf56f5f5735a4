package com.renrarix.xxt;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.android.app.sdk.AliPay;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test hook on the Alipay stand-in (stubs/com/alipay), declared for every test in
 * robolectric.properties: pay() answers as the stand-in does (not paid) unless a test sets paid.
 * Then it plays Alipay: it sends the signed order to the order's notify_url, as Alipay tells the
 * seller, and answers paid (9000) when the school server took it. Reset after every test.
 */
@Implements(AliPay.class)
public class ShadowAliPay
{
	static boolean	sPaid;

	@RealObject
	private AliPay	mAliPay;

	@Implementation
	protected String pay(String orderInfo) throws Exception
	{
		if (sPaid && notifySeller(orderInfo))
		{
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return reflector(AliPayReflector.class, mAliPay).pay(orderInfo);
	}

	private static boolean notifySeller(String orderInfo) throws Exception
	{
		Matcher url = Pattern.compile("notify_url=\"([^\"]*)\"").matcher(orderInfo);
		url.find();
		HttpURLConnection connection = (HttpURLConnection) new URL(URLDecoder.decode(url.group(1), "UTF-8")).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.getOutputStream().write(orderInfo.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("Code") == 0;
	}

	@Resetter
	public static void reset()
	{
		sPaid = false;
	}

	@ForType(AliPay.class)
	interface AliPayReflector
	{
		@Direct
		String pay(String orderInfo);
	}
}
