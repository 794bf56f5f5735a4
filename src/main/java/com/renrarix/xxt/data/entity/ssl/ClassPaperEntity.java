/*
 * Holds a class's exam statistics as strings and fills them from JSON object text in parseEntity.
 * Every numeric field starts as "0". After each key is read, a value that StringUtil.isEmpty
 * reports empty is replaced by "0", so callers get "0" both for a missing key and for a blank
 * value. The class name defaults to an empty string and has no such fallback.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级统计实体
 * 
 */
public class ClassPaperEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 班级名 */
	private String mClassName = "";
	/** 考试次数 */
	private String mExamCount  = "0";
	/** 本班平均分 */
	private String mAverage = "0";
	/** 本班最高分 */
	private String mHighestScore = "0";
	/** 本班最低分 */
	private String mLowestScore = "0";
	/** 平台平均分 */
	private String mSchoolAvg = "0";
	/** 示范学校平均分 */
	private String mExampleSchool = "0";
	
	public String getClassName() 
	{
		return mClassName;
	}
	
	public void setClassName(String pClassName) 
	{
		mClassName = pClassName;
	}
	
	public String getExamCount() 
	{
		return mExamCount;
	}
	
	public void setExamCount(String pExamCount) 
	{
		mExamCount = pExamCount;
	}
	
	public String getAverage() 
	{
		return mAverage;
	}
	
	public void setAverage(String pAverage) 
	{
		mAverage = pAverage;
	}
	
	public String getHighestScore() 
	{
		return mHighestScore;
	}
	
	public void setHighestScore(String pHighestScore) 
	{
		mHighestScore = pHighestScore;
	}
	
	public String getLowestScore() 
	{
		return mLowestScore;
	}
	
	public void setLowestScore(String pLowestScore) 
	{
		mLowestScore = pLowestScore;
	}
	
	public String getSchoolAvg() 
	{
		return mSchoolAvg;
	}
	
	public void setSchoolAvg(String pSchoolAvg) 
	{
		mSchoolAvg = pSchoolAvg;
	}
	
	public String getExampleSchool() 
	{
		return mExampleSchool;
	}
	
	public void setExampleSchool(String pExampleSchool) 
	{
		mExampleSchool = pExampleSchool;
	}

	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		// Values stay as strings. No numeric parsing or range check is done here, so the server's
		// text is passed through as given apart from the empty-to-"0" rule.
		JSONObject mJSONObject = new JSONObject(pContent);
		// 班级名
		if (!mJSONObject.isNull("ClassName"))
		{
			mClassName = mJSONObject.getString("ClassName");
		}
		// 考试次数
		if (!mJSONObject.isNull("ExamCount"))
		{
			mExamCount = mJSONObject.getString("ExamCount");
			// For example, "ExamCount":"" becomes "0" and "ExamCount":"3" stays "3". An explicit
			// null skips the block and also leaves the default "0".
			mExamCount = StringUtil.isEmpty(mExamCount)?"0":mExamCount;
		}
		// 班级平均分
		if (!mJSONObject.isNull("Average"))
		{
			mAverage = mJSONObject.getString("Average");
			mAverage = StringUtil.isEmpty(mAverage)?"0":mAverage;
		}
		// 班级最高分
		if (!mJSONObject.isNull("HighestScore"))
		{
			mHighestScore = mJSONObject.getString("HighestScore");
			mHighestScore = StringUtil.isEmpty(mHighestScore)?"0":mHighestScore;
		}
		// 班级最低分
		if (!mJSONObject.isNull("LowestScore"))
		{
			mLowestScore = mJSONObject.getString("LowestScore");
			mLowestScore = StringUtil.isEmpty(mLowestScore)?"0":mLowestScore;
		}
		// 平台平均分
		if (!mJSONObject.isNull("SchoolAvg"))
		{
			mSchoolAvg = mJSONObject.getString("SchoolAvg");
			mSchoolAvg = StringUtil.isEmpty(mSchoolAvg)?"0":mSchoolAvg;
		}
		// 示范学校平均分
		if (!mJSONObject.isNull("ExampleSchool"))
		{
			mExampleSchool = mJSONObject.getString("ExampleSchool");
			// This is the last field read, and it follows the same empty-to-"0" rule as the other
			// numeric fields.
			mExampleSchool = StringUtil.isEmpty(mExampleSchool)?"0":mExampleSchool;
		}
	}
}
