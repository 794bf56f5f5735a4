/*
 * Models one attendance punch record. The same type also acts as a location holder whose
 * AttendLocationSet entries are parsed into child records of this type. parseEntity reads a single
 * JSON object and copies each known key only when it is present and not JSON null, so missing keys
 * keep the empty-string defaults or earlier values. Nearly every value stays a string, including
 * coordinates, range, times and status codes; only OutsideAttendLocationSet is read as a boolean.
 */
package com.renrarix.xxt.data.entity.register;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendRecordEntity extends BaseEntity implements Serializable
{
	/**
	 * 迟到
	 */
	public static final int STATE_ATTEND_LATE					= 1;

	/**
	 * 早退
	 */
	public static final int STATE_ATTEND_EARLY					= 2;

	/**
	 * 上班打卡
	 */
	public static final int STATE_ATTEND_WORK						= 3;

	/**
	 * 下班打卡
	 */
	public static final int	STATE_ATTEND_CLOSE					= 4;

	/**
	 * 异常
	 */
	public static final int	STATE_ATTEND_ABNORMAL				= 5;

	/**
	 * 外勤
	 */
	public static final int	STATE_ATTEND_WORKOUTSIDE			= 6;

	/**
	 * 旷勤
	 */
	public static final int	STATE_ATTEND_ABSENCE				= 7;

	/**
	 * 早退加外勤
	 */
	public static final int	STATE_ATTEND_EARLY_TO_CLOSE		= 8;

	/**
	 * 没有下班打卡
	 */
	public static final int	STATE_ATTEND_NOLEAVE				= 9;

	private static final long	serialVersionUID					= 1L;

	/**
	 * Filled from the JSON key ID, not from a key named AttendLocationId.
	 */
	private String				mAttendLocationId					= "";						// 该记录原始ID
	private String				mAttendLocationRecordID			= "";						// 记录ID，考勤签到对应考勤次数
	private String				mBrushTime							= "";						// 打卡次数
	private String				mMonth								= "";						// 月份
	private String				mAttendDate							= "";						// 打卡日期
	private String				mAttendTime							= "";						// 打卡时间
	private String				mUserAddressName					= "";						// 打卡定位名称
	private String				mUserAddress						= "";						// 打卡地点
	private String				mUserLongitude						= "";						// 打卡经度
	private String				mUserLatitude						= "";						// 打卡纬度
	private String				mLongitude							= "";						// 打卡签到经度
	private String				mLatitude							= "";						// 打卡签到纬度
	/**
	 * Kept as text, with no unit or bounds check in this class.
	 */
	private String				mRange								= "";						// 考勤范围
	private String				mStartTime							= "";						// 上班打卡时间
	private String				mEndTime								= "";						// 下班打卡时间
	private String				mServerTime							= "";						// 当前服务器时间
	private String				mLateMinute							= "";						// 迟到、早退时间，单位分钟
	/**
	 * Kept as a string, so comparing it with the int STATE_ATTEND constants needs a conversion
	 * first, e.g. "8" to STATE_ATTEND_EARLY_TO_CLOSE.
	 */
	private String				mAttendType							= "";						// 考勤状态
																								// 1 迟到 、2 早退 、3 上班打卡、4 下班打卡、5 打卡异常
																								// 6 外勤
																								// 7 旷勤
																								// 8早退并外勤
																								// 9 没有下班打卡
	private String				mOutsideWork							= "";						// 外勤状态
																								// 0 未申请、1 待审批 、2 已通过、3 被拒绝
	private boolean				mCheck;													// 打卡记录选中状态

	/**
	 * Child records parsed from AttendLocationSet; it starts empty and only grows through
	 * parseEntity, unless setAttends replaces it.
	 */
	private List<AttendRecordEntity>	mAttends								= new ArrayList<AttendRecordEntity>();

	/**
	 * Set from OutsideAttendLocationSet; a value that getBoolean cannot read as a boolean throws
	 * JSONException.
	 */
	private boolean				mOutsideSet;

	public String getAttendLocationId()
	{
		return mAttendLocationId;
	}

	public void setAttendLocationId(String attendLocationId)
	{
		mAttendLocationId = attendLocationId;
	}

	public String getAttendLocationRecordID()
	{
		return mAttendLocationRecordID;
	}

	public void setAttendLocationRecordID(String attendLocationRecordID)
	{
		mAttendLocationRecordID = attendLocationRecordID;
	}

	public String getBrushTime()
	{
		return mBrushTime;
	}

	public void setBrushTime(String brushTime)
	{
		mBrushTime = brushTime;
	}

	public String getMonth()
	{
		return mMonth;
	}

	public void setMonth(String month)
	{
		mMonth = month;
	}

	public String getAttendDate()
	{
		return mAttendDate;
	}

	public void setAttendDate(String attendDate)
	{
		mAttendDate = attendDate;
	}

	public String getAttendTime()
	{
		return mAttendTime;
	}

	public void setAttendTime(String attendTime)
	{
		mAttendTime = attendTime;
	}

	public String getUserAddressName()
	{
		return mUserAddressName;
	}

	public void setUserAddressName(String userAddressName)
	{
		mUserAddressName = userAddressName;
	}

	public String getUserAddress()
	{
		return mUserAddress;
	}

	public void setUserAddress(String userAddress)
	{
		mUserAddress = userAddress;
	}

	public String getUserLongitude()
	{
		return mUserLongitude;
	}

	public void setUserLongitude(String userLongitude)
	{
		mUserLongitude = userLongitude;
	}

	public String getUserLatitude()
	{
		return mUserLatitude;
	}

	public void setUserLatitude(String userLatitude)
	{
		mUserLatitude = userLatitude;
	}

	public String getLongitude()
	{
		return mLongitude;
	}

	public void setLongitude(String longitude)
	{
		mLongitude = longitude;
	}

	public String getLatitude()
	{
		return mLatitude;
	}

	public void setLatitude(String latitude)
	{
		mLatitude = latitude;
	}

	public String getRange()
	{
		return mRange;
	}

	public void setRange(String range)
	{
		mRange = range;
	}

	public String getStartTime()
	{
		return mStartTime;
	}

	public void setStartTime(String startTime)
	{
		mStartTime = startTime;
	}

	public String getEndTime()
	{
		return mEndTime;
	}

	public void setEndTime(String endTime)
	{
		mEndTime = endTime;
	}

	public String getServerTime()
	{
		return mServerTime;
	}

	public void setServerTime(String serverTime)
	{
		mServerTime = serverTime;
	}

	public String getLateMinute()
	{
		return mLateMinute;
	}

	public void setLateMinute(String lateMinute)
	{
		mLateMinute = lateMinute;
	}

	/**
	 * parseEntity never touches this selection flag, so it is false after parsing and changes only
	 * through setCheck.
	 */
	public boolean isCheck()
	{
		return mCheck;
	}

	public void setCheck(boolean check)
	{
		mCheck = check;
	}

	public boolean isOutsideSet()
	{
		return mOutsideSet;
	}

	public void setOutsideSet(boolean outsideSet)
	{
		mOutsideSet = outsideSet;
	}

	public List<AttendRecordEntity> getAttends()
	{
		return mAttends;
	}

	/**
	 * Replaces the list reference; a later parseEntity appends into the list passed here, and a
	 * null list would make that append throw.
	 */
	public void setAttends(List<AttendRecordEntity> attends)
	{
		mAttends = attends;
	}

	public String getAttendType()
	{
		return mAttendType;
	}

	public void setAttendType(String attendType)
	{
		mAttendType = attendType;
	}

	public String getOutsideWork()
	{
		return mOutsideWork;
	}

	public void setOutsideWork(String outsideWork)
	{
		mOutsideWork = outsideWork;
	}

	@Override
	public void parseEntity(String jsonString) throws JSONException
	{
		// Malformed text throws here before any field changes; a failure on a later key or nested
		// entry throws midway and keeps what was already assigned.
		JSONObject jsonObject = new JSONObject(jsonString);

		// The record's own ID goes into mAttendLocationId.
		if (!jsonObject.isNull("ID"))
		{
			mAttendLocationId = jsonObject.getString("ID");
		}

		if (!jsonObject.isNull("AttendLocationRecordID"))
		{
			mAttendLocationRecordID = jsonObject.getString("AttendLocationRecordID");
		}

		if (!jsonObject.isNull("BrushTime"))
		{
			mBrushTime = jsonObject.getString("BrushTime");
		}

		if (!jsonObject.isNull("Month"))
		{
			mMonth = jsonObject.getString("Month");
		}

		if (!jsonObject.isNull("AttendDate"))
		{
			mAttendDate = jsonObject.getString("AttendDate");
		}

		if (!jsonObject.isNull("AttendTime"))
		{
			mAttendTime = jsonObject.getString("AttendTime");
		}

		if (!jsonObject.isNull("UserAddressName"))
		{
			mUserAddressName = jsonObject.getString("UserAddressName");
		}

		if (!jsonObject.isNull("UserAddress"))
		{
			mUserAddress = jsonObject.getString("UserAddress");
		}

		if (!jsonObject.isNull("OutsideAttendLocationSet"))
		{
			mOutsideSet = jsonObject.getBoolean("OutsideAttendLocationSet");
		}

		if (!jsonObject.isNull("UserLongitude"))
		{
			mUserLongitude = jsonObject.getString("UserLongitude");
		}

		if (!jsonObject.isNull("UserLatitude"))
		{
			mUserLatitude = jsonObject.getString("UserLatitude");
		}

		if (!jsonObject.isNull("Longitude"))
		{
			mLongitude = jsonObject.getString("Longitude");
		}

		if (!jsonObject.isNull("Latitude"))
		{
			mLatitude = jsonObject.getString("Latitude");
		}

		if (!jsonObject.isNull("Range"))
		{
			mRange = jsonObject.getString("Range");
		}

		// Nested entries are parsed recursively by this same method, so a child may carry its own
		// AttendLocationSet; each element must be JSON object text. The attend variable is reused,
		// but each pass creates a new instance.
		AttendRecordEntity attend = null;
		if (!jsonObject.isNull("AttendLocationSet"))
		{
			JSONArray jsonArray = jsonObject.getJSONArray("AttendLocationSet");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				attend = new AttendRecordEntity();
				attend.parseEntity(jsonArray.getString(i));
				// Appended, not replaced: parsing again into an instance that already has children
				// adds to them.
				mAttends.add(attend);
			}
		}

		if (!jsonObject.isNull("StartTime"))
		{
			mStartTime = jsonObject.getString("StartTime");
		}

		if (!jsonObject.isNull("EndTime"))
		{
			mEndTime = jsonObject.getString("EndTime");
		}

		if (!jsonObject.isNull("ServerTime"))
		{
			mServerTime = jsonObject.getString("ServerTime");
		}

		// A present but empty AttendType still overwrites the field, so an empty string here does
		// not mean the key was absent.
		if (!jsonObject.isNull("AttendType"))
		{
			mAttendType = jsonObject.getString("AttendType");
		}

		if (!jsonObject.isNull("LateMinute"))
		{
			// Minutes stay as text, e.g. "15" is kept as the string "15", so any arithmetic must
			// parse it first.
			mLateMinute = jsonObject.getString("LateMinute");
		}

		if (!jsonObject.isNull("OutsideWork"))
		{
			// Stored as text like the other codes; the approval values are not validated here.
			mOutsideWork = jsonObject.getString("OutsideWork");
		}
	}

}
