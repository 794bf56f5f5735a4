/*
 * Holds a paper's overall report as strings parsed from JSON object text. Only the
 * exemplary-school average gets a "0" fallback, both as its default and when StringUtil.isEmpty
 * reports the read value empty. Every other field defaults to an empty string and keeps whatever
 * string the server sent, blank included. Callers formatting these values must therefore handle
 * empty strings for every getter except getESchAgv.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷统计实体
 * 
 */
public class OverAllReportEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 平台平均分 */
	private String mSysAgv = "";
	/** 示范学校平均分 */
	private String mESchAgv = "0";
	/** 成绩描述 */
	private String mScore = "";
	/** 总报告 */
	private String mReport = "";
	/** 最高分 */
	private String mHighestScore = "";
	/** 最低分 */
	private String mLowestScore = "";
	/** 参考次数 */
	private String mExamCount = "";
	/** 总分 */
	private String mTotalScore = "";
	
	public String getSysAgv() 
	{
		return mSysAgv;
	}
	
	public void setSysAgv(String pSysAgv) 
	{
		mSysAgv = pSysAgv;
	}
	
	public String getESchAgv() 
	{
		return mESchAgv;
	}
	
	public void setESchAgv(String pESchAgv) 
	{
		mESchAgv = pESchAgv;
	}
	
	public String getScore() 
	{
		return mScore;
	}
	
	public void setScore(String pScore) 
	{
		mScore = pScore;
	}
	
	public String getReport() 
	{
		return mReport;
	}
	
	public void setReport(String pReport) 
	{
		mReport = pReport;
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
	
	public String getExamCount() 
	{
		return mExamCount;
	}
	
	public void setExamCount(String pExamCount) 
	{
		mExamCount = pExamCount;
	}
	
	public String getTotalScore() 
	{
		return mTotalScore;
	}
	
	public void setTotalScore(String pTotalScore) 
	{
		mTotalScore = pTotalScore;
	}

	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		// Keys such as SysAgv and ESchAgv are matched exactly as spelled, case included. A
		// differently spelled key leaves the default.
		JSONObject mJSONObject = new JSONObject(pContent);
		// 平台平均分
		if (!mJSONObject.isNull("SysAgv"))
		{
			mSysAgv = mJSONObject.getString("SysAgv");
		}
		// 示范学校平均分
		if (!mJSONObject.isNull("ESchAgv"))
		{
			mESchAgv = mJSONObject.getString("ESchAgv");
			// For example, "ESchAgv":"" yields "0", while "SysAgv":"" stays empty because that
			// branch has no fallback.
			mESchAgv = StringUtil.isEmpty(mESchAgv)?"0":mESchAgv;
		}
		// 成绩描述
		if (!mJSONObject.isNull("Score"))
		{
			mScore = mJSONObject.getString("Score");
		}
		// 总报告
		if (!mJSONObject.isNull("Report"))
		{
			mReport = mJSONObject.getString("Report");
		}
		// 最高分
		if (!mJSONObject.isNull("HighestScore"))
		{
			mHighestScore = mJSONObject.getString("HighestScore");
		}
		// 最低分
		if (!mJSONObject.isNull("LowestScore"))
		{
			mLowestScore = mJSONObject.getString("LowestScore");
		}
		// 参考次数
		if (!mJSONObject.isNull("ExamCount"))
		{
			mExamCount = mJSONObject.getString("ExamCount");
		}
		// 总分
		if (!mJSONObject.isNull("TotalScore"))
		{
			// TotalScore is a string sent by the server. It is separate from the total that
			// PaperDetailEntity computes by summing question scores.
			mTotalScore = mJSONObject.getString("TotalScore");
		}
	}
}
