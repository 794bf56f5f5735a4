/*
 * Holds a payment configuration read from a JSON array of KeyText/KeyValue pairs, and exposes each
 * recognised value through a read-only getter. parseEntity walks the array once and copies a value
 * into a field when its KeyText equals one of eight fixed keys. Unknown keys are ignored, and
 * fields not supplied keep their empty-string defaults.
 */
package com.renrarix.xxt.data.entity.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 接口名称
	 */
	private String				mService			= "";

	/**
	 * 签约的支付宝账号对应的支付宝唯一用户号。
	 */
	private String				mPartner			= "";

	/**
	 * 参数编码字符集
	 */
	private String				mInputCharset		= "";

	/**
	 * 商品购买方法
	 */
	private String				mPaymentType		= "";

	/**
	 * 收货和帐的账号
	 */
	private String				mSellerId			= "";

	/**
	 * 支付宝回调服务器后台
	 */
	private String				mNotifyUrl			= "";

	/**
	 * 签名私钥
	 */
	private String				mSign				= "";

	/**
	 * 签名类型
	 */
	private String				mSignType			= "";

	public String getService()
	{
		return mService;
	}

	public String getPartner()
	{
		return mPartner;
	}

	public String getInputCharset()
	{
		return mInputCharset;
	}

	public String getPaymentType()
	{
		return mPaymentType;
	}

	public String getSellerId()
	{
		return mSellerId;
	}

	public String getNotifyUrl()
	{
		return mNotifyUrl;
	}

	public String getSign()
	{
		return mSign;
	}

	public String getSignType()
	{
		return mSignType;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		// The input must be JSON array text; a JSON object or malformed text throws JSONException
		// here, before any field changes.
		JSONArray jsonArray = new JSONArray(jsonString);
		JSONObject jsonObject = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			jsonObject = jsonArray.getJSONObject(i);
			// An entry missing KeyText or KeyValue, or holding JSON null in either, is skipped
			// rather than failing the whole parse.
			if (jsonObject.isNull("KeyText") || jsonObject.isNull("KeyValue"))
			{
				continue;
			}

			String keyText = jsonObject.getString("KeyText");
			// These are independent ifs, not else-ifs, so a repeated KeyText lets the later entry
			// win: two partner entries with values A then B leave mPartner as B.
			if ("partner".equals(keyText))
			{
				mPartner = jsonObject.getString("KeyValue");
			}
			if ("payment_type".equals(keyText))
			{
				mPaymentType = jsonObject.getString("KeyValue");
			}
			if ("input_charset".equals(keyText))
			{
				mInputCharset = jsonObject.getString("KeyValue");
			}
			if ("seller_email".equals(keyText))
			{
				// The seller id is filled from the seller_email key.
				mSellerId = jsonObject.getString("KeyValue");
			}
			if ("sign_typeM".equals(keyText))
			{
				mSignType = jsonObject.getString("KeyValue");
			}
			if ("PrivateKeyM".equals(keyText))
			{
				mSign = jsonObject.getString("KeyValue");
			}
			if ("notify_urlM".equals(keyText))
			{
				mNotifyUrl = jsonObject.getString("KeyValue");
			}
			if ("serviceM".equals(keyText))
			{
				mService = jsonObject.getString("KeyValue");
			}
		}
	}

}
