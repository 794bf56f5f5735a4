/*
 * Models one fee item parsed from a single JSON object, with a getter and setter for each field.
 * parseEntity copies each of nine keys only when the key is present and not JSON null. An absent
 * key keeps the previous value: the empty-string defaults for text fields, null for mOrderId, and
 * 0 for mID and mPayState. OnlinePayListEntity builds one of these per array element through this
 * same parser.
 */
package com.renrarix.xxt.data.entity.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费项目
 */
public class OnlinePayEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * ID
	 */
	private long				mID;

	/**
	 * 订单编号
	 */
	private String				mOrderId;

	/**
	 * 项目名称
	 */
	private String				mProjectName		= "";

	/**
	 * 标题
	 */
	private String				mTitle				= "";

	/**
	 * 缴费截至日期
	 */
	private String				mPayEndDate			= "";

	/**
	 * 缴费金额(元)
	 */
	private String				mPayAmount			= "";

	/**
	 * 缴费日期
	 */
	private String				mDuring				= "";

	/**
	 * 缴费说明
	 */
	private String				mInstruction		= "";

	/**
	 * 缴费状态(0-未缴费；1-已缴费)
	 */
	private int					mPayState;

	public long getID()
	{
		return mID;
	}

	public void setID(long iD)
	{
		mID = iD;
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public void setOrderId(String orderId)
	{
		mOrderId = orderId;
	}

	public String getProjectName()
	{
		return mProjectName;
	}

	public void setProjectName(String projectName)
	{
		mProjectName = projectName;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public String getPayEndDate()
	{
		return mPayEndDate;
	}

	public void setPayEndDate(String payEndDate)
	{
		mPayEndDate = payEndDate;
	}

	public String getPayAmount()
	{
		return mPayAmount;
	}

	public void setPayAmount(String payAmount)
	{
		mPayAmount = payAmount;
	}

	public String getDuring()
	{
		return mDuring;
	}

	public void setDuring(String during)
	{
		mDuring = during;
	}

	public String getInstruction()
	{
		return mInstruction;
	}

	public void setInstruction(String instruction)
	{
		mInstruction = instruction;
	}

	public int getPayState()
	{
		return mPayState;
	}

	public void setPayState(int payState)
	{
		mPayState = payState;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		// Malformed text throws here before any field changes; a type failure on a later key
		// throws midway and keeps the fields already assigned above it in this call.
		JSONObject jsonObject = new JSONObject(jsonString);
		if (!jsonObject.isNull("ID"))
		{
			// ID is read as a long, so a value that getLong cannot read as a number throws
			// JSONException.
			mID = jsonObject.getLong("ID");
		}
		if (!jsonObject.isNull("OrderId"))
		{
			mOrderId = jsonObject.getString("OrderId");
		}
		if (!jsonObject.isNull("ProjectName"))
		{
			mProjectName = jsonObject.getString("ProjectName");
		}
		if (!jsonObject.isNull("Title"))
		{
			mTitle = jsonObject.getString("Title");
		}
		if (!jsonObject.isNull("PayEndDate"))
		{
			mPayEndDate = jsonObject.getString("PayEndDate");
		}
		if (!jsonObject.isNull("PayAmount"))
		{
			// The amount stays as text, exactly as getString returns it, with no numeric parsing
			// or rounding here.
			mPayAmount = jsonObject.getString("PayAmount");
		}
		if (!jsonObject.isNull("During"))
		{
			mDuring = jsonObject.getString("During");
		}
		if (!jsonObject.isNull("Instruction"))
		{
			mInstruction = jsonObject.getString("Instruction");
		}
		if (!jsonObject.isNull("PayState"))
		{
			// Any integer is stored unchanged; only 0 and 1 have a meaning given by the field's
			// note, and no other value is rejected.
			mPayState = jsonObject.getInt("PayState");
		}
	}

}
