/*
 * Reads the UnpayCount integer from a JSON object; when the key is absent or null, the count keeps
 * its previous value, 0 on a new instance.
 */
package com.renrarix.xxt.data.entity.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UnpayCountEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 未缴费数量
	 */
	private int					mUnpayCount;

	public int getUnpayCount()
	{
		return mUnpayCount;
	}

	public void setUnpayCount(int unpayCount)
	{
		mUnpayCount = unpayCount;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(jsonString);
		if (!jsonObject.isNull("UnpayCount"))
		{
			mUnpayCount = jsonObject.getInt("UnpayCount");
		}
	}

}
