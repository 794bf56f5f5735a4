/*
 * Holds a school's name and organisation code parsed from JSON, plus a checked flag that JSON
 * never touches.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String				mName				= "";
	private String				mOrgCode			= "";
	private boolean                  mChecked;
	public String getName()
	{
		return mName;
	}
	public void setName(String name)
	{
		this.mName = name;
	}
	public String getOrgCode()
	{
		return mOrgCode;
	}
	public void setOrgCode(String orgCode)
	{
		this.mOrgCode = orgCode;
	}
	/**
	 * Starts false on every parsed instance and changes only through setChecked.
	 */
	public boolean isChecked()
	{
		return mChecked;
	}
	public void setChecked(boolean checked)
	{
		this.mChecked = checked;
	}
	/**
	 * Reads Name and OrgCode. Absent or null keys keep the empty defaults, and any checked state
	 * already set is left alone.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject dataObject = new JSONObject(json);
		if(!dataObject.isNull("Name"))
		{
			this.mName = dataObject.getString("Name");
		}
		if(!dataObject.isNull("OrgCode"))
		{
			this.mOrgCode = dataObject.getString("OrgCode");
		}
	}
	
}
