/*
 * Holds one parcel-pickup record that is filled from a JSON object and read back through plain
 * getters and setters. parseEntity copies the keys it knows into the fields. A field whose key is
 * missing or JSON null keeps its current value, so a fresh instance keeps zero or the empty
 * string. ExpressListEntity makes one instance per array element and calls parseEntity on it.
 * Fields with no JSON key change only through their setters.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressEntity extends BaseEntity implements Serializable
{

	/**
	 * A fixed value keeps Java serialization from deriving a version number from the class shape.
	 * Objects written earlier can still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public static final int EXPRESS_TYPE_UN_GET = 0;// 未取件
	public static final int EXPRESS_TYPE_GET_TEACHER = 1;// 老师取件
	public static final int EXPRESS_TYPE_GET_GUARD = 2;// 保安取件
	public static final int EXPRESS_TYPE_GET_OTHER = 3;// 其他类型取件

	private int mID = 0;
	/**
	 * parseEntity stores the TYPE key's text here. Comparing it with the int EXPRESS_TYPE
	 * constants needs a conversion first.
	 */
	private String mExpreeType = "";
	/**
	 * mStaffSN and mStaffName come from the SN and NAME keys. mPersonSN and mPersonName come from
	 * TEACHERSN and TEACHERNAME.
	 */
	private String mStaffSN = "";
	private String mStaffName = "";
	private String mPersonSN = "";
	private String mPersonName = "";
	/**
	 * parseEntity fills this from IMGURL. mPhotoTags, mRequestCount and mBatchNumber have no key
	 * and change only through their setters.
	 */
	private String mPhotoPaths = "";
	private String mPhotoTags = "";
	private int mRequestCount = 0;
	private int mState = 0;
	private long mBatchNumber = 0;
	private String mCreateDate = "";
	private int mTeacherIsRead = 0;
	private String mConfirmedTime = "";
	private String mMemo = "";

	public int getExpressID()
	{
		return mID;
	}

	public void setExpressID(int id)
	{
		mID = id;
	}

	public String getStaffSN()
	{
		return mStaffSN;
	}

	public void setStaffSN(String staffSN)
	{
		mStaffSN = staffSN;
	}

	public String getStaffName()
	{
		return mStaffName;
	}

	public void setStaffName(String staffName)
	{
		mStaffName = staffName;
	}

	public String getPersonSN()
	{
		return mPersonSN;
	}

	public void setPersonSN(String personSN)
	{
		mPersonSN = personSN;
	}

	public String getPersonName()
	{
		return mPersonName;
	}

	public void setPersonName(String personName)
	{
		mPersonName = personName;
	}

	public String getPhotoPaths()
	{
		return mPhotoPaths;
	}

	public void setPhotoPaths(String photoPaths)
	{
		mPhotoPaths = photoPaths;
	}

	public String getPhotoTags()
	{
		return mPhotoTags;
	}

	public void setPhotoTags(String photoTags)
	{
		mPhotoTags = photoTags;
	}

	public int getRequestCount()
	{
		return mRequestCount;
	}

	public void setRequestCount(int requestCount)
	{
		mRequestCount = requestCount;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		mBatchNumber = batchNumber;
	}

	public int getExpressState()
	{
		return mState;
	}

	public void setExpressState(int state)
	{
		mState = state;
	}

	public String getCreateDate()
	{
		return mCreateDate;
	}

	public void setCreateDate(String createDate)
	{
		mCreateDate = createDate;
	}

	public String getMemo()
	{
		return mMemo;
	}

	public void setMemo(String memo)
	{
		mMemo = memo;
	}

	public int getTeacherIsRead()
	{
		return mTeacherIsRead;
	}

	public void setTeacherIsRead(int isRead)
	{
		mTeacherIsRead = isRead;
	}

	public String getExpressType()
	{
		return mExpreeType;
	}

	public void setExpressType(String expreeType)
	{
		mExpreeType = expreeType;
	}

	public String getConfirmedTime()
	{
		return mConfirmedTime;
	}

	public void setConfirmedTime(String mConfirmedTime)
	{
		this.mConfirmedTime = mConfirmedTime;
	}

	/**
	 * Parses contentString as one JSON object and assigns each known key whose value is present
	 * and not null. Example: {"ID":7,"STATE":null,"NAME":"x"} sets mID to 7 and mStaffName to x,
	 * and leaves mState as it was. A string that is not a JSON object throws JSONException. So
	 * does an ID, STATE or TEACHERISREAD value that cannot be read as a number. Fields assigned
	 * before the failing key keep their new values.
	 */
	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(contentString);

		if (!jsonObject.isNull("ID"))
		{
			mID = jsonObject.getInt("ID");
		}
		if (!jsonObject.isNull("TEACHERSN"))
		{
			mPersonSN = jsonObject.getString("TEACHERSN");
		}
		if (!jsonObject.isNull("TEACHERNAME"))
		{
			mPersonName = jsonObject.getString("TEACHERNAME");
		}
		if (!jsonObject.isNull("TEACHERNAME"))
		{
			mPersonName = jsonObject.getString("TEACHERNAME");
		}
		if (!jsonObject.isNull("SN"))
		{
			mStaffSN = jsonObject.getString("SN");
		}
		if (!jsonObject.isNull("NAME"))
		{
			mStaffName = jsonObject.getString("NAME");
		}
		if (!jsonObject.isNull("IMGURL"))
		{
			mPhotoPaths = jsonObject.getString("IMGURL");
		}
		if (!jsonObject.isNull("STATE"))
		{
			mState = jsonObject.getInt("STATE");
		}
		if (!jsonObject.isNull("CREATEDATE"))
		{
			mCreateDate = jsonObject.getString("CREATEDATE");
		}
		if (!jsonObject.isNull("MEMO"))
		{
			mMemo = jsonObject.getString("MEMO");
		}
		if (!jsonObject.isNull("TEACHERISREAD"))
		{
			mTeacherIsRead = jsonObject.getInt("TEACHERISREAD");
		}
		if (!jsonObject.isNull("TYPE"))
		{
			mExpreeType = jsonObject.getString("TYPE");
		}
		if (!jsonObject.isNull("CONFIRMEDTIME"))
		{
			mConfirmedTime = jsonObject.getString("CONFIRMEDTIME");
		}
	}

}
