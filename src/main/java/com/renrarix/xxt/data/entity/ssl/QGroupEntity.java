/*
 * Holds one question group of a paper: its id, shared stem content and display style, read from
 * JSON object text. parseEntity does not fill the group's question list. The list starts empty and
 * is filled only by callers through the list returned by getQuestions.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷组题实体
 * 
 */
public class QGroupEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 组ID */
	private long mGroupId;
	/** 组题题目 */
	private String mContent = "";
	/** 展示样式 */
	private int	mShowType;
	/**组题下的题目  */
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	
	public long getGroupId() 
	{
		return mGroupId;
	}
	
	public void setGroupId(long pGroupId) 
	{
		mGroupId = pGroupId;
	}
	
	public String getContent() 
	{
		return mContent;
	}
	
	public void setContent(String pContent) 
	{
		mContent = pContent;
	}
	
	public int getShowType() 
	{
		return mShowType;
	}
	
	public void setShowType(int pShowType) 
	{
		mShowType = pShowType;
	}
	
	public List<QuestionEntity> getQuestions() 
	{
		return mQuestions;
	}
	
	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONObject mJSONObject = new JSONObject(pContent);
		// 组ID
		if (!mJSONObject.isNull("ID"))
		{
			// An absent ID leaves 0. Several id-less groups would then share the key "0" in
			// PaperDetailEntity's map, and only the last one would be kept.
			mGroupId = mJSONObject.getLong("ID");
		}
		// 组题题目
		if (!mJSONObject.isNull("Content"))
		{
			mContent  = mJSONObject.getString("Content");
		}
		// 展示样式
		if (!mJSONObject.isNull("ShowType"))
		{
			mShowType = mJSONObject.getInt("ShowType");
		}
	}
}
