/*
 * Turns a JSON array of patrol reports into a list of PatrolInfoEntity objects, one per element,
 * in array order.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolInfoListEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<PatrolInfoEntity> mPatrolInfos = new ArrayList<PatrolInfoEntity>();

	/**
	 * Returns the list object itself, not a copy.
	 */
	public List<PatrolInfoEntity> getPatrolInfos()
	{
		return mPatrolInfos;
	}

	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		// Each element's text goes to a new PatrolInfoEntity, so elements must be JSON objects. A
		// failing element throws after earlier ones were already appended. Repeated calls keep
		// adding to the same list.
		JSONArray jsonArray = new JSONArray(contentString);
		PatrolInfoEntity se = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			se = new PatrolInfoEntity();
			se.parseEntity(jsonArray.getString(i));
			mPatrolInfos.add(se);
		}
	}
}
