/*
 * Parses a JSON array of fee items into a list of OnlinePayEntity, one per element, in array
 * order.
 */
package com.renrarix.xxt.data.entity.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlinePayListEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private List<OnlinePayEntity>	mOnlinePays			= new ArrayList<OnlinePayEntity>();

	public List<OnlinePayEntity> getPays()
	{
		return mOnlinePays;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		for (int i = 0; i < jsonArray.length(); i++)
		{
			OnlinePayEntity onlinePay = new OnlinePayEntity();
			// Each element is taken as text and parsed by a fresh entity, so it must be JSON
			// object text; a bad element throws and keeps earlier items.
			onlinePay.parseEntity(jsonArray.getString(i));

			// Appends, so parsing twice accumulates items.
			mOnlinePays.add(onlinePay);
		}
	}
}
