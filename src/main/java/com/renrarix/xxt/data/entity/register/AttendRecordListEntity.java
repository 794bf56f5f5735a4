/*
 * Parses a top-level JSON array into AttendRecordEntity objects, one per element, in order. Each
 * element is handed as text to a fresh record's parseEntity, so it must be JSON object text.
 */
package com.renrarix.xxt.data.entity.register;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AttendRecordListEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private List<AttendRecordEntity>	mAttendRecords	= new ArrayList<AttendRecordEntity>();

	public List<AttendRecordEntity> getAttendRecordEntity()
	{
		return mAttendRecords;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		JSONArray jsonArray = new JSONArray(jsonString);
		AttendRecordEntity record = null;
		for (int i = 0; i < jsonArray.length(); i++)
		{
			record = new AttendRecordEntity();
			record.parseEntity(jsonArray.getString(i));
			// Appends, so repeated parsing accumulates records; the getter returns this same list.
			mAttendRecords.add(record);
		}
	}

}
