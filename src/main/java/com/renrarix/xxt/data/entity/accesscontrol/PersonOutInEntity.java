/*
 * Holds one entry or exit record that is filled from a JSON object: its ID, PID, type, state,
 * creation date, SN and name. parseEntity assigns each field from its upper-case key when that key
 * is present and not null. Absent keys leave zero or the empty string. PersonOutInListEntity
 * creates one instance per array element.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonOutInEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The codes run from 1 to 3, while mType starts at 0. A record with no TYPE key matches none
	 * of them.
	 */
	public static final int TYPE_PERSON_RESERVE = 1;
	public static final int TYPE_PERSON_VISITOR = 2;
	public static final int TYPE_PERSON_STUDENT = 3;

	private long mID = 0;
	/**
	 * Filled from the PID key, separate from mID, which comes from ID.
	 */
	private long mPID = 0;
	private int mType = 0;
	private int mState = 0;
	private String mCreateDate = "";
	private String mSN = "";
	private String mName = "";

	public long getPersonOutInID()
	{
		return mID;
	}

	public void setPersonOutInID(long id)
	{
		mID = id;
	}

	public long getPID()
	{
		return mPID;
	}

	public void setPID(long pid)
	{
		mPID = pid;
	}

	public int getPersonOutInType()
	{
		return mType;
	}

	public void setPersonOutInType(int type)
	{
		mType = type;
	}

	public int getPersonOutInState()
	{
		return mState;
	}

	public void setPersonOutInState(int state)
	{
		mState = state;
	}

	public String getPersonOutInCreateDate()
	{
		return mCreateDate;
	}

	public void setPersonOutInCreateDate(String createDate)
	{
		mCreateDate = createDate;
	}

	public String getPersonSN()
	{
		return mSN;
	}

	public void setPersonSN(String sn)
	{
		mSN = sn;
	}

	public String getPersonName()
	{
		return mName;
	}

	public void setPersonName(String name)
	{
		mName = name;
	}

	/**
	 * Parses contentString as a JSON object. Example: {"ID":3,"TYPE":2,"NAME":null} sets mID to 3
	 * and mType to 2 and keeps mName empty. A non-numeric ID, PID, TYPE or STATE throws
	 * JSONException after earlier fields were set.
	 */
	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(contentString);
		if (!jsonObject.isNull("ID"))
		{
			mID = jsonObject.getLong("ID");
		}
		if (!jsonObject.isNull("PID"))
		{
			mPID = jsonObject.getLong("PID");
		}
		if (!jsonObject.isNull("TYPE"))
		{
			mType = jsonObject.getInt("TYPE");
		}
		if (!jsonObject.isNull("STATE"))
		{
			mState = jsonObject.getInt("STATE");
		}
		if (!jsonObject.isNull("CREATEDATE"))
		{
			mCreateDate = jsonObject.getString("CREATEDATE");
		}
		if (!jsonObject.isNull("SN"))
		{
			mSN = jsonObject.getString("SN");
		}
		if (!jsonObject.isNull("NAME"))
		{
			mName = jsonObject.getString("NAME");
		}
	}
}
