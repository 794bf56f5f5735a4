/*
 * Parses a JSON array of user objects into PersonEntity items and merges entries that share an SN,
 * so each SN appears once with the course names of all its entries combined.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonListEntity extends BaseEntity implements Serializable
{	
	private static final long	serialVersionUID	= 1L;
	private List<PersonEntity>		mPersons			= new ArrayList<PersonEntity>();

	
	public List<PersonEntity> getPersons()
	{
		return mPersons;
	}

	/**
	 * A linear scan compares SNs. On a match, the incoming course name is appended to the existing
	 * one with 、 (Math plus English gives Math、English). The incoming entity's other fields are
	 * dropped, and the first entry keeps its position.
	 */
	private void addPerson(PersonEntity personEntity)
	{
		boolean isHave = false;
		for(PersonEntity entity : mPersons)
		{
			if(entity.getSN().equals(personEntity.getSN()))			//是否已经存在sn相同的用户
			{
				isHave = true;
				entity.setCourseName(entity.getCourseName() + "、" + personEntity.getCourseName());			//如果已经存在相同sn的用户则将科目合并
				break;
			}
		}
		
		if(!isHave)			//如果不存在相同sn的用户
		{
			mPersons.add(personEntity);
		}
	}
	
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(json);
		PersonEntity personEntity = null;
		for(int i=0;i<jsonArray.length();i++)
		{
			personEntity = new PersonEntity();
			
			// Each element is read as text and parsed by a fresh PersonEntity before merging.
			// Results are added to any persons already held.
			personEntity.parseEntity(jsonArray.getString(i));
			addPerson(personEntity);
			
		}
	}
}
