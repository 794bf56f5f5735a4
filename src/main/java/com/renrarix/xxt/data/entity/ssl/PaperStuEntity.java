/*
 * Holds one student's result on a paper (id, name and score), filled from JSON object text by
 * parseEntity. Keys that are absent or null leave the current values.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷学生报告实体
 * 
 */
public class PaperStuEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 学生统一ID */
	private int mUserID;
	/** 学生姓名 */
	private String mRealName = "";
	/** 分数 */
	private String mScore;
	
	public int getUserID() 
	{
		return mUserID;
	}
	
	public void setUserID(int pUserID) 
	{
		mUserID = pUserID;
	}
	
	public String getRealName() 
	{
		return mRealName;
	}
	
	public void setRealName(String pRealName) 
	{
		mRealName = pRealName;
	}
	
	/**
	 * Returns null until a non-null Score key has been parsed or setScore has been called. mScore
	 * has no initial value, unlike mRealName, which starts empty.
	 */
	public String getScore() 
	{
		return mScore;
	}
	
	public void setScore(String pScore) 
	{
		mScore = pScore;
	}

	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONObject mJSONObject = new JSONObject(pContent);
		// 学生统一ID
		if (!mJSONObject.isNull("UserID"))
		{
			mUserID = mJSONObject.getInt("UserID");
		}
		// 学生姓名
		if (!mJSONObject.isNull("RealName"))
		{
			mRealName = mJSONObject.getString("RealName");
		}
		// 分数
		if (!mJSONObject.isNull("Score"))
		{
			mScore= mJSONObject.getString("Score");
		}
	}
}
