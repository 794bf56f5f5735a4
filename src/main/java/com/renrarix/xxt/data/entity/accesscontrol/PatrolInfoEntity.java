/*
 * Holds one patrol report that is filled from a JSON object and read back through getters and
 * setters. parseEntity reads the identifiers, task and point names, time, memo, attachment IDs and
 * real name. A key that is missing or JSON null leaves its field at its current value. Photo,
 * batch, publishing, state and request-count fields have no JSON key and are set only through
 * setters. PatrolInfoListEntity builds one instance per array element.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolInfoEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Plain int codes that nothing in this class assigns. mPatrolState starts at 0, the same value
	 * as PATROL_TYPE_WAIT.
	 */
	public static final int PATROL_TYPE_WAIT = 0;
	public static final int PATROL_TYPE_TIME_OUT = 1;
	public static final int PATROL_TYPE_FAIL = 2;
	public static final int PATROL_TYPE_PIC_ERR = 3;

	/**
	 * parseEntity reads this from the lowercase id key, and org.json keys are case-sensitive, so
	 * an ID key would not match.
	 */
	private long mID = 0;
	private long mPatrolPointID = 0;
	/**
	 * Filled from the TaskName key, while mPatrolName comes from Name and mPatrolTime from
	 * CreateTime.
	 */
	private String mJobName = "";
	private String mPatrolName = "";
	private String mPatrolTime = "";
	private String mRealName = "";
	private String mNote = "";
	/**
	 * mPhotoPaths, mPhotoTags, mBatchNumber, mPublishing, mPublishComplete, mPatrolState and
	 * mRequestCount have no JSON key. They start empty, zero or false and change only through
	 * their setters.
	 */
	private String mPhotoPaths = "";
	private String mPhotoTags = "";
	/**
	 * Read from the attachid key as one string. Any list structure inside it is left to the
	 * caller.
	 */
	private String mAttachIDs = "";
	private long mBatchNumber = 0;
	private boolean mPublishing = false;
	private boolean mPublishComplete = false;
	private int mPatrolState = 0;
	private int mRequestCount = 0;

	public long getInfoID()
	{
		return mID;
	}

	public void setInfoID(long id)
	{
		mID = id;
	}

	public long getPatrolPointID()
	{
		return mPatrolPointID;
	}

	public void setPatrolPointID(long patrolPointID)
	{
		mPatrolPointID = patrolPointID;
	}

	public String getJobName()
	{
		return mJobName;
	}

	public void setJobName(String jobName)
	{
		mJobName = jobName;
	}

	public String getPatrolName()
	{
		return mPatrolName;
	}

	public void setPatrolName(String patrolName)
	{
		mPatrolName = patrolName;
	}

	public String getPatrolTime()
	{
		return mPatrolTime;
	}

	public void setPatrolTime(String patrolTime)
	{
		mPatrolTime = patrolTime;
	}

	public String getNote()
	{
		return mNote;
	}

	public void setNote(String note)
	{
		mNote = note;
	}

	public boolean isPublishing()
	{
		return mPublishing;
	}

	public void setPublishing(boolean mPublishing)
	{
		this.mPublishing = mPublishing;
	}

	public boolean isPublishComplete()
	{
		return mPublishComplete;
	}

	public void setPublishComplete(boolean mPublishComplete)
	{
		this.mPublishComplete = mPublishComplete;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		mBatchNumber = batchNumber;
	}

	public int getPatrolState()
	{
		return mPatrolState;
	}

	public void setPatrolState(int patrolState)
	{
		mPatrolState = patrolState;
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

	public String getAttachIDs()
	{
		return mAttachIDs;
	}

	public void setAttachIDs(String attachIDs)
	{
		mAttachIDs = attachIDs;
	}

	public int getRequestCount()
	{
		return mRequestCount;
	}

	public void setRequestCount(int requestCount)
	{
		mRequestCount = requestCount;
	}

	public String getRealName()
	{
		return mRealName;
	}

	public void setRealName(String realName)
	{
		this.mRealName = realName;
	}

	/**
	 * Parses contentString as a JSON object and assigns only keys that are present and not null.
	 * Example: {"id":12,"Memo":null} sets mID to 12 and keeps mNote as it was. A non-numeric id or
	 * PatrolPointID throws JSONException, and fields assigned before that point stay changed.
	 */
	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(contentString);
		if (!jsonObject.isNull("id"))
		{
			mID = jsonObject.getLong("id");
		}
		if (!jsonObject.isNull("PatrolPointID"))
		{
			mPatrolPointID = jsonObject.getLong("PatrolPointID");
		}
		if (!jsonObject.isNull("TaskName"))
		{
			mJobName = jsonObject.getString("TaskName");
		}
		if (!jsonObject.isNull("Name"))
		{
			mPatrolName = jsonObject.getString("Name");
		}
		if (!jsonObject.isNull("CreateTime"))
		{
			mPatrolTime = jsonObject.getString("CreateTime");
		}
		if (!jsonObject.isNull("Memo"))
		{
			mNote = jsonObject.getString("Memo");
		}
		if (!jsonObject.isNull("attachid"))
		{
			mAttachIDs = jsonObject.getString("attachid");
		}
		if (!jsonObject.isNull("RealName"))
		{
			mRealName = jsonObject.getString("RealName");
		}
	}
}
