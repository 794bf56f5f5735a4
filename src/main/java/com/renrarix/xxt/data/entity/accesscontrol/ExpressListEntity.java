/*
 * Turns a JSON array of parcel records into a list of ExpressEntity objects, one per element, kept
 * in array order.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressListEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<ExpressEntity> mExpressInfos = new ArrayList<ExpressEntity>();

	/**
	 * Returns the list object itself, so a caller's changes show up in this entity.
	 */
	public List<ExpressEntity> getExpressInfos()
	{
		return mExpressInfos;
	}

	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		// Each element is read back as text and parsed by a new ExpressEntity, so every element
		// must be a JSON object. Results are appended, so a second call adds to the earlier
		// entries, and an empty array adds nothing.
		JSONArray jsonArray = new JSONArray(contentString);
		ExpressEntity se = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			se = new ExpressEntity();
			se.parseEntity(jsonArray.getString(i));
			mExpressInfos.add(se);
		}
	}
}
