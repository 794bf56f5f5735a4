/*
 * Turns a JSON array of patrol points into a list of PatrolPointEntity objects, one per element,
 * in array order.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolPointListEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<PatrolPointEntity> mPatrolPoints = new ArrayList<PatrolPointEntity>();

	/**
	 * Returns the list object itself, so changes made by callers are visible here.
	 */
	public List<PatrolPointEntity> getPatrolPoints()
	{
		return mPatrolPoints;
	}

	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		// Each element is read as text and reparsed by a new PatrolPointEntity, so elements must
		// be JSON objects. Entries are appended, so calling this twice doubles the list, and an
		// empty array leaves it unchanged.
		JSONArray jsonArray = new JSONArray(contentString);
		PatrolPointEntity se = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			se = new PatrolPointEntity();
			se.parseEntity(jsonArray.getString(i));
			mPatrolPoints.add(se);
		}
	}
}
