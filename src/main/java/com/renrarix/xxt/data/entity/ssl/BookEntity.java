/*
 * Holds one textbook record for a course and fills itself from JSON object text in parseEntity. A
 * field is copied only when its key is present and non-null, so missing keys keep the defaults:
 * empty strings, zero and false. The account and updated fields are never read from JSON and
 * change only through their setters.
 */
package com.renrarix.xxt.data.entity.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课本实体
 * 
 */
public class BookEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** 用户帐号唯一标识 */
	private String mAccountSn = "";
	/** 课程ID */
	private long   mCourseId;
	/** 课程名称 */
	private String mCourseName = "";
	/** 课本ID */
	private long   mBookId;
	/** 课本名称 */
	private String mBookName = "";
	/** 排序ID */
	private long mOrderId;
	/** 总页码 */
	private int mTotalPage;
	/** 是否已完成 */
	private boolean mFinished;
	/** 是否更新 */
	private boolean mUpdated;
	/** 更新时间 */
	private String mUpdateDate = "";

	public long getCourseId()
	{
		return mCourseId;
	}

	public void setCourseId(long pCourseId)
	{
		mCourseId = pCourseId;
	}

	public String getCourseName()
	{
		return mCourseName;
	}

	public void setCourseName(String pCourseName)
	{
		mCourseName = pCourseName;
	}

	public long getBookId()
	{
		return mBookId;
	}

	public void setBookId(long pBookId)
	{
		mBookId = pBookId;
	}

	public String getBookName()
	{
		return mBookName;
	}

	public void setBookName(String pBookName)
	{
		mBookName = pBookName;
	}

	public boolean isFinished()
	{
		return mFinished;
	}

	public void setFinished(boolean pFinished)
	{
		mFinished = pFinished;
	}

	public String getUpdateDate()
	{
		return mUpdateDate;
	}

	public void setUpdateDate(String pUpdateDate)
	{
		mUpdateDate = pUpdateDate;
	}

	public int getTotalPage()
	{
		return mTotalPage;
	}

	public void setTotalPage(int pTotalPage)
	{
		mTotalPage = pTotalPage;
	}

	public long getOrderId()
	{
		return mOrderId;
	}

	public void setOrderId(long pOrderId)
	{
		mOrderId = pOrderId;
	}

	public String getAccountSn()
	{
		return mAccountSn;
	}

	public void setAccountSn(String pAccountSn)
	{
		mAccountSn = pAccountSn;
	}

	public boolean isUpdated()
	{
		return mUpdated;
	}

	public void setUpdated(boolean pUpdated)
	{
		mUpdated = pUpdated;
	}

	@Override
	public void parseEntity(String pContent) throws JSONException
	{
		// Throws JSONException if the text is not a JSON object. Each field is written as soon as
		// its key is read, so a type error on a later key leaves the earlier fields already
		// changed.
		JSONObject mJSONObject = new JSONObject(pContent);
		// 课本ID
		if (!mJSONObject.isNull("ID"))
		{
			mBookId = mJSONObject.getLong("ID");
		}
		// 课本名称
		if (!mJSONObject.isNull("Name"))
		{
			mBookName = mJSONObject.getString("Name");
		}
		// 课程ID
		if (!mJSONObject.isNull("CourseID"))
		{
			mCourseId = mJSONObject.getLong("CourseID");
		}
		// 课程名称
		if (!mJSONObject.isNull("CourseName"))
		{
			mCourseName = mJSONObject.getString("CourseName");
		}
		// 更新时间
		if (!mJSONObject.isNull("UpdateDate"))
		{
			mUpdateDate = mJSONObject.getString("UpdateDate");
		}
		// 是否已完成
		if (!mJSONObject.isNull("IsFinished"))
		{
			// An IsFinished of 0 maps to finished true, and any other integer maps to false: 0
			// gives true, while 1 or 2 give false. PageEntity's flags use the opposite rule, where
			// a value above zero means true.
			mFinished = mJSONObject.getInt("IsFinished") == 0 ? true : false;
		}
		// 总页数
		if (!mJSONObject.isNull("TotalPage"))
		{
			mTotalPage = mJSONObject.getInt("TotalPage");
		}
		// 排序ID
		if (!mJSONObject.isNull("PageNOLog"))
		{
			// The order id comes from the PageNOLog key, so getOrderId returns whatever number the
			// server sends there.
			mOrderId = mJSONObject.getLong("PageNOLog");
		}
	}
}
