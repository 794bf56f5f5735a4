/*
 * One entry of a PersonEntity's relation list, holding a mobile number and a header image value
 * taken from one JSON object's Mobile and Header keys.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	/** 手机号 **/
	private String					mMobile				= "";
	/** 头像 **/
	private String					mHeader				= "";
	
	public String getMobile()
	{
		return mMobile;
	}
	public void setMobile(String mMobile)
	{
		this.mMobile = mMobile;
	}
	
	public String getHeader()
	{
		return mHeader;
	}
	public void setHeader(String mHeader)
	{
		this.mHeader = mHeader;
	}
	
	/**
	 * PersonEntity calls this once for each PersonList element, always on a new instance. Keys
	 * that are missing or JSON null leave the empty-string defaults.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject dataObject = new JSONObject(json);
		if(!dataObject.isNull("Mobile"))
		{
			this.mMobile = dataObject.getString("Mobile");
		}
		if(!dataObject.isNull("Header"))
		{
			this.mHeader = dataObject.getString("Header");
		}
		
	}
}
