/*
 * Holds one course parsed from JSON object text. parseEntity reads only the course name and id,
 * while the account and data-source fields are left to their setters.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程实体
 * 
 */
public class CourseEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** 基础教育类型 */
	public static final int SOURCE_SSL = 0;
	/** 希望之星课程 */
	public static final int SOURCE_SSX = 1;

	/** 用户帐号唯一标识 */
	private String mAccountSn = "";
	/** 课程ID */
	private long   mCourseID;
	/** 课程名称 */
	private String mCourseName = "";
	/** 数据来源 */
	private int mDataSourse;

	public String getAccountSn()
	{
		return mAccountSn;
	}

	public void setAccountSn(String pAccountSn)
	{
		mAccountSn = pAccountSn;
	}

	/**
	 * Returns the value last passed to setDataSourse, which is meant to be compared with
	 * SOURCE_SSL (0) or SOURCE_SSX (1). A freshly parsed entity reports 0, the same as SOURCE_SSL,
	 * because parsing never sets this field.
	 */
	public int getDataSourse()
	{
		return mDataSourse;
	}

	public void setDataSourse(int pDataSourse)
	{
		mDataSourse = pDataSourse;
	}

	public long getCourseID()
	{
		return mCourseID;
	}

	public void setCourseID(long pCourseID)
	{
		mCourseID = pCourseID;
	}

	public String getCourseName()
	{
		return mCourseName;
	}

	public void setCourseName(String pCourseName)
	{
		mCourseName = pCourseName;
	}

	@Override
	public void parseEntity(String pContent) throws JSONException
	{
		// Absent or null keys leave the name empty and the id 0. Text that is not a JSON object
		// throws JSONException before any field changes.
		JSONObject mJSONObject = new JSONObject(pContent);
		// 课程名
		if (!mJSONObject.isNull("CourseName"))
		{
			mCourseName = mJSONObject.getString("CourseName");
		}
		// 课程ID
		if (!mJSONObject.isNull("CourseID"))
		{
			mCourseID = mJSONObject.getLong("CourseID");
		}
	}
}
