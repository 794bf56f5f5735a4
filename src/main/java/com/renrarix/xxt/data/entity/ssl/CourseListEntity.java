/*
 * Parses JSON array text into CourseEntity objects, one per element, and appends them in array
 * order. The getter returns the live list, so callers share it.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 课程列表实体
 * 
 */
public class CourseListEntity extends BaseEntity implements Serializable 
{
	private static final long serialVersionUID = 1L;
	/** 课程 */
	private List<CourseEntity> mCourses = new ArrayList<CourseEntity>();
	
	public List<CourseEntity> getCourses() 
	{
		return mCourses;
	}
	
	@Override
	public void parseEntity(String pContent) throws JSONException 
	{
		JSONArray mJSONArray = new JSONArray(pContent);
		// Repeated calls keep appending to the same list instead of clearing it. An empty array
		// leaves the list as it was.
		for (int i = 0, length = mJSONArray.length(); i < length; i++) 
		{
			CourseEntity mCourseEntity = new CourseEntity();
			mCourseEntity.parseEntity(mJSONArray.getString(i));
			mCourses.add(mCourseEntity);
		}
	}
}
