/*
 * Parses a JSON array into SchoolEntity items, one for each element, kept in array order.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolListEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private List<SchoolEntity> mSchools = new ArrayList<SchoolEntity>();
	
	
	public List<SchoolEntity> getSchools()
	{
		return mSchools;
	}
	
	/**
	 * Unlike PersonListEntity, this does no merging or duplicate check. Repeated parsing appends
	 * to the same list, and getSchools returns that live list.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(json);
		SchoolEntity schoolEntity = null;
		for(int i=0;i<jsonArray.length();i++)
		{
			schoolEntity = new SchoolEntity();
			schoolEntity.parseEntity(jsonArray.getString(i));
			mSchools.add(schoolEntity);
		}
	}

}
