/*
 * Holds a reminder message and a QR code link, read from the Msg and Url keys of one JSON object.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeEntity extends BaseEntity implements Serializable
{		
	private static final long	serialVersionUID	= 1L;
	/** 提醒消息 **/
	private String					mMsg					= "";
	/** 二维码链接 **/
	private String					mUrl					= "";

	public QrCodeEntity()
	{
		super();
	}

	public String getQrMsg()
	{
		return mMsg;
	}

	public void setQrMsg(String msg)
	{
		this.mMsg = msg;
	}

	public String getQrUrl()
	{
		return mUrl;
	}

	public void setQrUrl(String url)
	{
		this.mUrl = url;
	}

	/**
	 * Absent or null keys leave the empty-string defaults, so callers get empty strings, not null,
	 * unless a setter was given null.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject dataObject = new JSONObject(json);
		if(!dataObject.isNull("Msg"))
		{
			this.mMsg = dataObject.getString("Msg");
		}
		if(!dataObject.isNull("Url"))
		{
			this.mUrl = dataObject.getString("Url");
		}
		
	}
}
