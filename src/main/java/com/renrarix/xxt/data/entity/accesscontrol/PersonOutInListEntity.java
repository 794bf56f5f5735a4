/*
 * Turns a JSON array of entry and exit records into a list of PersonOutInEntity objects, one per
 * element, in array order.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonOutInListEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private List<PersonOutInEntity> mPersonOutIns = new ArrayList<PersonOutInEntity>();

	/**
	 * Returns the list object itself, so edits by callers change this entity's contents.
	 */
	public List<PersonOutInEntity> getPersonOutIns()
	{
		return mPersonOutIns;
	}

	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		// Each element is read as text and reparsed by a new PersonOutInEntity, so elements must
		// be JSON objects. Results are appended, so a second call adds to the earlier entries, and
		// an empty array adds none.
		JSONArray jsonArray = new JSONArray(contentString);
		PersonOutInEntity se = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			se = new PersonOutInEntity();
			se.parseEntity(jsonArray.getString(i));
			mPersonOutIns.add(se);
		}
	}

}
