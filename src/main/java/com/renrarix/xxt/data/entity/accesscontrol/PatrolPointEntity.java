/*
 * Holds one patrol point that is filled from a JSON object: its ID, image, name, code, SN, memo
 * and creation time. parseEntity assigns each field from its upper-case key only when that key is
 * present and not null, so a missing key leaves zero or the empty string. PatrolPointListEntity
 * creates one instance per array element.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolPointEntity extends BaseEntity implements Serializable
{

	private static final long serialVersionUID = 1L;

	private long mID = 0;
	private String mImg = "";
	private String mName = "";
	private String mCode = "";
	/**
	 * Filled from the SN key and exposed as getPersonSN.
	 */
	private String mSN = "";
	private String mMemo = "";
	private String mCreateTime = "";

	public long getPatrolID()
	{
		return mID;
	}

	public void setPatrolID(long id)
	{
		mID = id;
	}

	public String getImg()
	{
		return mImg;
	}

	public void setImg(String img)
	{
		mImg = img;
	}

	public String getPatrolName()
	{
		return mName;
	}

	public void setPatrolName(String name)
	{
		mName = name;
	}

	public String getPatrolCode()
	{
		return mCode;
	}

	public void setPatrolCode(String code)
	{
		mCode = code;
	}

	public String getPersonSN()
	{
		return mSN;
	}

	public void setPersonSN(String sn)
	{
		mSN = sn;
	}

	public String getPatrolMemo()
	{
		return mMemo;
	}

	public void setPatrolMemo(String memo)
	{
		mMemo = memo;
	}

	public String getPatrolCreateTime()
	{
		return mCreateTime;
	}

	public void setPatrolCreateTime(String createTime)
	{
		mCreateTime = createTime;
	}

	/**
	 * Parses contentString as a JSON object. Example: {"ID":4,"NAME":"Gate"} sets mID to 4 and
	 * mName to Gate, and leaves the other fields unchanged. A non-numeric ID throws JSONException.
	 */
	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(contentString);
		if (!jsonObject.isNull("ID"))
		{
			mID = jsonObject.getLong("ID");
		}
		if (!jsonObject.isNull("IMG"))
		{
			mImg = jsonObject.getString("IMG");
		}
		if (!jsonObject.isNull("NAME"))
		{
			mName = jsonObject.getString("NAME");
		}
		if (!jsonObject.isNull("CODE"))
		{
			mCode = jsonObject.getString("CODE");
		}
		if (!jsonObject.isNull("SN"))
		{
			mSN = jsonObject.getString("SN");
		}
		if (!jsonObject.isNull("MEMO"))
		{
			mMemo = jsonObject.getString("MEMO");
		}
		if (!jsonObject.isNull("CREATETIME"))
		{
			mCreateTime = jsonObject.getString("CREATETIME");
		}
	}
}
