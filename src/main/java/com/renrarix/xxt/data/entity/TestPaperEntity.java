/*
 * Holds fields for a course name, a paper name, an id, a score and a total score, parsed from one
 * JSON object.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPaperEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	
	private String						mCourseName			= "";
	private String						mName				= "";
	/**
	 * The id is a long and is read with getLong, so ids beyond the int range are kept intact.
	 */
	private long						mId;
	private int							mScore;
	/**
	 * Score and total score are stored independently. Nothing here checks that the score stays
	 * within the total.
	 */
	private int							mTotalScore;
	public int getTotalScore()
	{
		return mTotalScore;
	}
	public void setTotalScore(int totalScore)
	{
		this.mTotalScore = totalScore;
	}
	public String getCourseName()
	{
		return mCourseName;
	}
	public void setCourseName(String courseName)
	{
		this.mCourseName = courseName;
	}
	public String getName()
	{
		return mName;
	}
	public void setName(String name)
	{
		this.mName = name;
	}
	public long getId()
	{
		return mId;
	}
	public void setId(long id)
	{
		this.mId = id;
	}
	public int getScore()
	{
		return mScore;
	}
	public void setScore(int score)
	{
		this.mScore = score;
	}
	/**
	 * Each of the five keys is copied only when present and not null. Missing numbers stay 0 and
	 * missing text stays empty, so a paper without scores reads as 0 out of 0.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject dataObject = new JSONObject(json);
		if(!dataObject.isNull("CourseName"))
		{
			this.mCourseName = dataObject.getString("CourseName");
		}
		if(!dataObject.isNull("Name"))
		{
			this.mName = dataObject.getString("Name");
		}
		if(!dataObject.isNull("Id"))
		{
			this.mId = dataObject.getLong("Id");
		}
		if(!dataObject.isNull("Score"))
		{
			this.mScore = dataObject.getInt("Score");
		}
		if(!dataObject.isNull("TotalScore"))
		{
			this.mTotalScore = dataObject.getInt("TotalScore");
		}
	}
}
