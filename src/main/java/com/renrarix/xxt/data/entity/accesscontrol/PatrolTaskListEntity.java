/*
 * Turns a JSON array of patrol tasks into a list of PatrolTaskEntity objects, one per element, in
 * array order.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolTaskListEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<PatrolTaskEntity> mPatrolTasks = new ArrayList<PatrolTaskEntity>();

	/**
	 * Returns the list object itself, not a copy, so callers share it.
	 */
	public List<PatrolTaskEntity> getPatrolTasks()
	{
		return mPatrolTasks;
	}

	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		// Each element's text goes to a new PatrolTaskEntity, so elements must be JSON objects. An
		// error stops the loop with earlier tasks already appended. Repeated calls add to the
		// existing list.
		JSONArray jsonArray = new JSONArray(contentString);
		PatrolTaskEntity se = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			se = new PatrolTaskEntity();
			se.parseEntity(jsonArray.getString(i));
			mPatrolTasks.add(se);
		}
	}
}
