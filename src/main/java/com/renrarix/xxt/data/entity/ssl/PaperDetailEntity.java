/*
 * Holds a paper's question groups and questions parsed from one JSON object text, and derives
 * answer strings and a total score from the questions. parseEntity fills a map of groups keyed by
 * the group id as text, and a list of questions in array order. It neither links questions to
 * groups nor fills mGroupQs, which gains entries only when callers change the list returned by
 * getGroupQs. The derived getters loop over the question list on each call, so they reflect later
 * changes to it.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷详情实体
 * 
 */
public class PaperDetailEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 试卷组题详情 */
	private Map<String, QGroupEntity>mGroups = new HashMap<String, QGroupEntity>();
	/** 试卷题目详情 */
	private List<QuestionEntity>mQuestions = new ArrayList<QuestionEntity>();
	private List<QGroupEntity>mGroupQs = new ArrayList<QGroupEntity>();
	
	public Map<String, QGroupEntity> getGroups() 
	{
		return mGroups;
	}

	public List<QuestionEntity> getQuestions() 
	{
		return mQuestions;
	}
	
	public List<QGroupEntity> getGroupQs() 
	{
		return mGroupQs;
	}

	public String getAllAnswer()
	{
		String mStr = "";
		for (QuestionEntity mQuestionEntity : mQuestions) 
		{
			// Each question's piece is appended in list order, and then the last character of the
			// whole string is dropped. If the pieces were "A," and "B,", the result would be
			// "A,B". When no question adds anything, the result stays empty.
			mStr += mQuestionEntity.getAllAnswer();
		}
		// 去掉末尾的分隔符
		return StringUtil.isEmpty(mStr)?mStr:mStr.substring(0,mStr.length()-1);
	}
	
	public String getWrongAnswer()
	{
		String mStr = "";
		for (QuestionEntity mQuestionEntity : mQuestions) 
		{
			mStr += mQuestionEntity.getWrongAnswer();
		}
		// Uses the same trimming as getAllAnswer: the final character of the joined pieces is
		// removed.
		return StringUtil.isEmpty(mStr)?mStr:mStr.substring(0,mStr.length()-1);
	}
	
	public String getTotalScore()
	{
		float mTotal = 0;
		for (QuestionEntity mQuestionEntity : mQuestions) 
		{
			// The per-question scores are summed as a float, so a long list may carry small
			// rounding errors before formatting.
			mTotal += mQuestionEntity.getTotalScore();
		}
		// The pattern "##0.#" keeps at most one decimal and drops a zero fraction. For example, 4
		// + 6 prints "10" and 7.5 + 3 prints "10.5". With no questions it prints "0".
		DecimalFormat mDecimalFormat=new DecimalFormat("##0.#");
		return mDecimalFormat.format(mTotal);
	}
	
	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONObject mJSONObject = new JSONObject(pContent);
		// 试卷组题详情
		if (!mJSONObject.isNull("Group"))
		{
			JSONArray mJSONArray = mJSONObject.getJSONArray("Group");
			for (int i = 0, length = mJSONArray.length(); i < length; i++) 
			{
				QGroupEntity mQGroupEntity = new QGroupEntity();
				mQGroupEntity.parseEntity(mJSONArray.getString(i));
				// Group ids become string keys, so 15 becomes "15". A repeated id replaces the
				// earlier group in the map.
				mGroups.put(mQGroupEntity.getGroupId()+"", mQGroupEntity);
			}
		}
		// 试卷题目详情
		if (!mJSONObject.isNull("Question"))
		{
			JSONArray mJSONArray = mJSONObject.getJSONArray("Question");
			for (int i = 0, length = mJSONArray.length(); i < length; i++) 
			{
				QuestionEntity mQuestionEntity = new QuestionEntity();
				mQuestionEntity.parseEntity(mJSONArray.getString(i));
				mQuestions.add(mQuestionEntity);
			}
		}
	}
}
