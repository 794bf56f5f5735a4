/*
 * Holds one patrol task that is filled from a JSON object: state, type, two kinds of ID, point,
 * names, times, image, code, week and date strings, and real name. parseEntity assigns each field
 * from its upper-case key only when that key is present and not null. Missing keys leave zero or
 * the empty string. PatrolTaskListEntity builds one instance per array element, and the setters
 * let callers change any field afterwards.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolTaskEntity extends BaseEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The codes run from 1 to 3, while mTaskType starts at 0. A record without a TYPE key matches
	 * none of them.
	 */
	public static final int TASK_TYPE_WEEK = 1;
	public static final int TASK_TYPE_DATE = 2;
	public static final int TASK_TYPE_DAY = 3;

	/**
	 * Read from the TASKID key as text, separate from mTaskID, which holds the numeric ID key.
	 */
	private String mNewTaskID = "";
	private long mTaskID = 0;
	/**
	 * Filled from PATROLPOINTID and exposed as getPatrolID.
	 */
	private long mPatrolID = 0;
	private int mTaskType = 0;
	private int mState = 0;
	private String mTaskName = "";
	private String mPatrolName = "";
	/**
	 * mTaskBeginTime and mTaskEndTime come from TASKBEGINTIME and TASKENDTIME. mBeginTime and
	 * mEndTime come from the separate BEGINTIME and ENDTIME keys.
	 */
	private String mTaskBeginTime = "";
	private String mTaskEndTime = "";
	private String mImg = "";
	private String mCode = "";
	private String mCreateTime = "";
	private String mBeginTime = "";
	private String mEndTime = "";
	/**
	 * mWeek and mDate are read as whole strings from the WEEKS and DATES keys, and the code here
	 * does not split them.
	 */
	private String mWeek = "";
	private String mDate = "";
	private String mRealName = "";

	public int getTaskState()
	{
		return mState;
	}

	public void setTaskState(int state)
	{
		mState = state;
	}

	public int getTaskType()
	{
		return mTaskType;
	}

	public void setTaskType(int taskType)
	{
		mTaskType = taskType;
	}

	public long getTaskID()
	{
		return mTaskID;
	}

	public void setTaskID(long taskID)
	{
		mTaskID = taskID;
	}

	public String getNewTaskID()
	{
		return mNewTaskID;
	}

	public void setNewTaskID(String newTaskID)
	{
		mNewTaskID = newTaskID;
	}

	public long getPatrolID()
	{
		return mPatrolID;
	}

	public void setPatrolID(long patrolID)
	{
		mPatrolID = patrolID;
	}

	public String getTaskName()
	{
		return mTaskName;
	}

	public void setTaskName(String taskName)
	{
		mTaskName = taskName;
	}

	public String getPatrolName()
	{
		return mPatrolName;
	}

	public void setPatrolName(String patrolName)
	{
		mPatrolName = patrolName;
	}

	public String getTaskBeginTime()
	{
		return mTaskBeginTime;
	}

	public void setTaskBeginTime(String taskBeginTime)
	{
		mTaskBeginTime = taskBeginTime;
	}

	public String getTaskEndTime()
	{
		return mTaskEndTime;
	}

	public void setTaskEndTime(String taskEndTime)
	{
		mTaskEndTime = taskEndTime;
	}

	public String getImg()
	{
		return mImg;
	}

	public void setImg(String img)
	{
		mImg = img;
	}

	public String getTaskCode()
	{
		return mCode;
	}

	public void setTaskCode(String code)
	{
		mCode = code;
	}

	public String getCreateTime()
	{
		return mCreateTime;
	}

	public void setCreateTime(String createTime)
	{
		mCreateTime = createTime;
	}

	public String getBeginTime()
	{
		return mBeginTime;
	}

	public void setBeginTime(String beginTime)
	{
		mBeginTime = beginTime;
	}

	public String getEndTime()
	{
		return mEndTime;
	}

	public void setEndTime(String endTime)
	{
		mEndTime = endTime;
	}

	public String getWeek()
	{
		return mWeek;
	}

	public void setWeek(String week)
	{
		mWeek = week;
	}

	public String getTaskDate()
	{
		return mDate;
	}

	public void setTaskDate(String date)
	{
		mDate = date;
	}

	public String getRealName()
	{
		return mRealName;
	}

	public void setRealName(String realname)
	{
		mRealName = realname;
	}

	/**
	 * Parses contentString as a JSON object. Example: {"ID":9,"TYPE":2,"TASKID":"a1"} sets mTaskID
	 * to 9, mTaskType to 2 and mNewTaskID to a1, and leaves the rest unchanged. A STATE, TYPE, ID
	 * or PATROLPOINTID value that cannot be read as a number throws JSONException. Fields assigned
	 * before it keep their values.
	 */
	@Override
	public void parseEntity(String contentString) throws JSONException
	{
		JSONObject jsonObject = new JSONObject(contentString);
		if (!jsonObject.isNull("STATE"))
		{
			mState = jsonObject.getInt("STATE");
		}
		if (!jsonObject.isNull("TYPE"))
		{
			mTaskType = jsonObject.getInt("TYPE");
		}
		if (!jsonObject.isNull("ID"))
		{
			mTaskID = jsonObject.getLong("ID");
		}
		if (!jsonObject.isNull("TASKID"))
		{
			mNewTaskID = jsonObject.getString("TASKID");
		}
		if (!jsonObject.isNull("PATROLPOINTID"))
		{
			mPatrolID = jsonObject.getLong("PATROLPOINTID");
		}
		if (!jsonObject.isNull("TASKNAME"))
		{
			mTaskName = jsonObject.getString("TASKNAME");
		}
		if (!jsonObject.isNull("NAME"))
		{
			mPatrolName = jsonObject.getString("NAME");
		}
		if (!jsonObject.isNull("TASKBEGINTIME"))
		{
			mTaskBeginTime = jsonObject.getString("TASKBEGINTIME");
		}
		if (!jsonObject.isNull("TASKENDTIME"))
		{
			mTaskEndTime = jsonObject.getString("TASKENDTIME");
		}
		if (!jsonObject.isNull("IMG"))
		{
			mImg = jsonObject.getString("IMG");
		}
		if (!jsonObject.isNull("CODE"))
		{
			mCode = jsonObject.getString("CODE");
		}
		if (!jsonObject.isNull("CREATETIME"))
		{
			mCreateTime = jsonObject.getString("CREATETIME");
		}
		if (!jsonObject.isNull("BEGINTIME"))
		{
			mBeginTime = jsonObject.getString("BEGINTIME");
		}
		if (!jsonObject.isNull("ENDTIME"))
		{
			mEndTime = jsonObject.getString("ENDTIME");
		}
		if (!jsonObject.isNull("ENDTIME"))
		{
			mEndTime = jsonObject.getString("ENDTIME");
		}
		if (!jsonObject.isNull("WEEKS"))
		{
			mWeek = jsonObject.getString("WEEKS");
		}
		if (!jsonObject.isNull("DATES"))
		{
			mDate = jsonObject.getString("DATES");
		}
		if (!jsonObject.isNull("REALNAME"))
		{
			mRealName = jsonObject.getString("REALNAME");
		}
	}
}
