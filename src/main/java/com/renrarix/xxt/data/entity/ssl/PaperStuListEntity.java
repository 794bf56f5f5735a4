/*
 * Parses JSON array text into PaperStuEntity objects, one per element, and appends them in array
 * order. getStuPapers returns that same list.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 试卷学生报告列表实体
 * 
 */
public class PaperStuListEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 试卷学生报告 */
	private List<PaperStuEntity> mStuPaperReports = new ArrayList<PaperStuEntity>();
	
	public List<PaperStuEntity> getStuPapers() 
	{
		return mStuPaperReports;
	}
	
	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONArray mJSONArray = new JSONArray(pContent);
		// The list is never cleared, so parsing twice into one instance holds both result sets.
		// Each element is passed as text to the child's own parseEntity.
		for (int i = 0, length = mJSONArray.length(); i < length; i++) 
		{
			PaperStuEntity mPaperStuEntity = new PaperStuEntity();
			mPaperStuEntity.parseEntity(mJSONArray.getString(i));
			mStuPaperReports.add(mPaperStuEntity);
		}
	}
}
