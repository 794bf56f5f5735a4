/*
 * Reads SvrUrl, AllortUrl and AllortPort from one JSON object into fields exposed through getters
 * and setters.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String						mSvrUrl			= "";
	private String						mAllortUrl			= "";
	private int							mAllortPort;
	public String getSvrUrl()
	{
		return mSvrUrl;
	}
	public void setSvrUrl(String svrUrl)
	{
		this.mSvrUrl = svrUrl;
	}
	public String getAllortUrl()
	{
		return mAllortUrl;
	}
	public void setAllortUrl(String allortUrl)
	{
		this.mAllortUrl = allortUrl;
	}
	/**
	 * This is 0 when the AllortPort key was absent or null, so 0 is what a caller sees for a port
	 * that was never supplied.
	 */
	public int getAllortPort()
	{
		return mAllortPort;
	}
	public void setAllortPort(int allortPort)
	{
		this.mAllortPort = allortPort;
	}
	
	/**
	 * AllortPort is read with getInt. A value that cannot be read as an integer throws
	 * JSONException after the two URL fields have already been set.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject dataObject = new JSONObject(json);
		if(!dataObject.isNull("SvrUrl"))
		{
			this.mSvrUrl = dataObject.getString("SvrUrl");
		}
		if(!dataObject.isNull("AllortUrl"))
		{
			this.mAllortUrl = dataObject.getString("AllortUrl");
		}
		if(!dataObject.isNull("AllortPort"))
		{
			this.mAllortPort = dataObject.getInt("AllortPort");
		}
	}
	
	
	
}
