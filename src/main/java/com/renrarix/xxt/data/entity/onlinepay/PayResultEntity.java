/*
 * Turns a JSON object's PayState into a success flag: 1 gives true, any other integer gives false,
 * and an absent or null PayState leaves the flag unchanged, false on a new instance.
 */
package com.renrarix.xxt.data.entity.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 是否支付成功
	 */
	private boolean				mPaySuccess;

	public boolean isPaySuccess()
	{
		return mPaySuccess;
	}

	public void setPaySuccess(boolean paySuccess)
	{
		mPaySuccess = paySuccess;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(jsonString);
		if (!jsonObject.isNull("PayState"))
		{
			mPaySuccess = jsonObject.getInt("PayState") == 1;
		}
	}

}
