/*
 * Holds an attendance summary: six counters and six matching lists of detail records, read from
 * one JSON object. parseEntity first fills the lists from the LateInfo, LeaveEarlyInfo,
 * AbnormalInfo, AbsenceInfo, NoLeaveInfo and WorkOutsideInfo arrays, parsing each element as an
 * AttendRecordEntity, and then reads the counters from separate integer keys. Counters are not
 * derived from list sizes, so a summary can report Late as 3 while LateInfo holds fewer entries or
 * none.
 */
package com.renrarix.xxt.data.entity.register;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendSummaryEntity extends BaseEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * 迟到
	 */
	private int					mLate;

	/**
	 * 早退
	 */
	private int					mLeaveEarly;

	/**
	 * 异常
	 */
	private int					mAbnormal;

	/**
	 * 旷课
	 */
	private int					mAbsence;

	/**
	 * 未下班打卡
	 */
	private int					mNoLeave;

	/**
	 * 外勤
	 */
	private int					mWorkOutside;

	/**
	 * 是否是开启的
	 */
	private boolean				mOpen;

	/**
	 * 迟到信息
	 */
	private List<AttendRecordEntity>	mLateInfo				= new ArrayList<AttendRecordEntity>();

	/**
	 * 早退信息
	 */
	private List<AttendRecordEntity>	mLeaveEarlyInfo		= new ArrayList<AttendRecordEntity>();

	/**
	 * 异常信息
	 */
	private List<AttendRecordEntity>	mAbnormalInfo			= new ArrayList<AttendRecordEntity>();

	/**
	 * 旷课信息
	 */
	private List<AttendRecordEntity>	mAbsenceInfo			= new ArrayList<AttendRecordEntity>();

	/**
	 * 未下班打卡信息
	 */
	private List<AttendRecordEntity>	mNoLeaveInfo			= new ArrayList<AttendRecordEntity>();

	/**
	 * 外勤信息
	 */
	private List<AttendRecordEntity>	mWorkOutsideInfo		= new ArrayList<AttendRecordEntity>();

	public List<AttendRecordEntity> getLateInfo()
	{
		return mLateInfo;
	}

	/**
	 * Replacing a list makes the next parseEntity append into the list passed in; the same holds
	 * for the other five list setters.
	 */
	public void setLateInfo(List<AttendRecordEntity> lateInfo)
	{
		mLateInfo = lateInfo;
	}

	public List<AttendRecordEntity> getLeaveEarlyInfo()
	{
		return mLeaveEarlyInfo;
	}

	public void setLeaveEarlyInfo(List<AttendRecordEntity> leaveEarlyInfo)
	{
		mLeaveEarlyInfo = leaveEarlyInfo;
	}

	public List<AttendRecordEntity> getAbnormalInfo()
	{
		return mAbnormalInfo;
	}

	public void setAbnormalInfo(List<AttendRecordEntity> abnormalInfo)
	{
		mAbnormalInfo = abnormalInfo;
	}

	public List<AttendRecordEntity> getAbsenceInfo()
	{
		return mAbsenceInfo;
	}

	public void setAbsenceInfo(List<AttendRecordEntity> absenceInfo)
	{
		mAbsenceInfo = absenceInfo;
	}

	public List<AttendRecordEntity> getNoLeaveInfo()
	{
		return mNoLeaveInfo;
	}

	public void setNoLeaveInfo(List<AttendRecordEntity> noLeaveInfo)
	{
		mNoLeaveInfo = noLeaveInfo;
	}

	public List<AttendRecordEntity> getWorkOutsideInfo()
	{
		return mWorkOutsideInfo;
	}

	public void setWorkOutsideInfo(List<AttendRecordEntity> workOutsideInfo)
	{
		mWorkOutsideInfo = workOutsideInfo;
	}

	public int getLate()
	{
		return mLate;
	}

	public void setLate(int late)
	{
		mLate = late;
	}

	public int getLeaveEarly()
	{
		return mLeaveEarly;
	}

	public void setLeaveEarly(int leaveEarly)
	{
		mLeaveEarly = leaveEarly;
	}

	public int getAbnormal()
	{
		return mAbnormal;
	}

	public void setAbnormal(int abnormal)
	{
		mAbnormal = abnormal;
	}

	public int getAbsence()
	{
		return mAbsence;
	}

	public void setAbsence(int absence)
	{
		mAbsence = absence;
	}

	public int getNoLeave()
	{
		return mNoLeave;
	}

	public void setNoLeave(int noLeave)
	{
		mNoLeave = noLeave;
	}

	public int getWorkOutside()
	{
		return mWorkOutside;
	}

	public void setWorkOutside(int workOutside)
	{
		mWorkOutside = workOutside;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		// Malformed text throws before any change; a failure inside a later array or counter
		// throws midway and keeps everything parsed so far, e.g. lists filled but counters still
		// 0.
		JSONObject jsonObject = new JSONObject(jsonString);
		// jsonArray and record are shared by the six blocks below; each block reassigns them
		// before use, so nothing carries over between blocks.
		JSONArray jsonArray = null;

		AttendRecordEntity record = null;

		// An absent or null array leaves its list as it was, empty on a new instance; a present
		// array is appended, so parsing twice doubles the entries.
		if (!jsonObject.isNull("LateInfo"))
		{
			jsonArray = jsonObject.getJSONArray("LateInfo");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				record = new AttendRecordEntity();
				// Each element is re-read as text and parsed by a new AttendRecordEntity, which
				// also parses any AttendLocationSet nested inside it.
				record.parseEntity(jsonArray.getString(i));
				mLateInfo.add(record);
			}
		}

		if (!jsonObject.isNull("LeaveEarlyInfo"))
		{
			jsonArray = jsonObject.getJSONArray("LeaveEarlyInfo");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				record = new AttendRecordEntity();
				record.parseEntity(jsonArray.getString(i));
				mLeaveEarlyInfo.add(record);
			}
		}
		
		if (!jsonObject.isNull("AbnormalInfo"))
		{
			jsonArray = jsonObject.getJSONArray("AbnormalInfo");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				record = new AttendRecordEntity();
				record.parseEntity(jsonArray.getString(i));
				mAbnormalInfo.add(record);
			}
		}

		if (!jsonObject.isNull("AbsenceInfo"))
		{
			jsonArray = jsonObject.getJSONArray("AbsenceInfo");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				record = new AttendRecordEntity();
				record.parseEntity(jsonArray.getString(i));
				mAbsenceInfo.add(record);
			}
		}

		if (!jsonObject.isNull("NoLeaveInfo"))
		{
			jsonArray = jsonObject.getJSONArray("NoLeaveInfo");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				record = new AttendRecordEntity();
				record.parseEntity(jsonArray.getString(i));
				mNoLeaveInfo.add(record);
			}
		}

		if (!jsonObject.isNull("WorkOutsideInfo"))
		{
			jsonArray = jsonObject.getJSONArray("WorkOutsideInfo");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				record = new AttendRecordEntity();
				record.parseEntity(jsonArray.getString(i));
				mWorkOutsideInfo.add(record);
			}
		}

		// Counters are read after all the lists and independently of them; an absent key keeps 0
		// on a new instance, while a value that getInt cannot read as an int throws JSONException.
		if (!jsonObject.isNull("Late"))
		{
			mLate = jsonObject.getInt("Late");
		}

		if (!jsonObject.isNull("LeaveEarly"))
		{
			mLeaveEarly = jsonObject.getInt("LeaveEarly");
		}

		// WorkOutside is read before Abnormal and Absence, unlike the list order; this only
		// decides which counters are already set when one of them throws.
		if (!jsonObject.isNull("WorkOutside"))
		{
			mWorkOutside = jsonObject.getInt("WorkOutside");
		}

		if (!jsonObject.isNull("Abnormal"))
		{
			mAbnormal = jsonObject.getInt("Abnormal");
		}

		if (!jsonObject.isNull("Absence"))
		{
			mAbsence = jsonObject.getInt("Absence");
		}

		if (!jsonObject.isNull("NoLeave"))
		{
			mNoLeave = jsonObject.getInt("NoLeave");
		}
	}

}
