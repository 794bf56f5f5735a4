/*
 * Carries one access application read from a JSON object with upper-case keys: parseEntity copies
 * each present, non-null key into a field, and the getters and setters expose them. Integer
 * constants name status values, and several groups reuse the same numbers; 1 is agree in two
 * groups and student in in a third. A value therefore means something only together with the field
 * it is compared against. Strings default to empty and numbers to zero, a missing key leaves its
 * field as it was, and all dates and times stay as the text received.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请信息实体
 * 
 */
public class ApplyInfoEntity extends BaseEntity implements Serializable
{
    /**
     * A fixed serialVersionUID keeps instances written by Java serialization readable after
     * compatible changes such as adding a field; removing or retyping fields still breaks old
     * data.
     */
    private static final long serialVersionUID = 1L;

    /** 未处理 */
    public static final int STATE_APPLY_UNTREATED = 0;

    /** 同意 */
    public static final int STATE_APPLY_AGREE = 1;

    /** 拒绝 */
    public static final int STATE_APPLY_REFUSE = 2;

    /** 超时未进校 */
    public static final int STATE_APPLY_ENTER = 3;

    /** 超时未出校 */
    public static final int STATE_APPLY_OUT = 4;

    /** 取消 */
    public static final int STATE_APPLY_CANCEL = -1;

    /**
     * Shares the value 0 with STATE_APPLY_UNTREATED; the STATE_PERSON group runs from 0 to 3.
     */
    public static final int STATE_PERSON_IN = 0;

    /** 班主任同意 */
    public static final int STATE_PERSON_AGREE = 1;

    /** 班主任拒绝 */
    public static final int STATE_PERSON_REFUSE = 2;

    /**
     * Shares the value 3 with STATE_APPLY_ENTER, so only the group tells the meaning.
     */
    public static final int STATE_PERSON_OUT = 3;

    /** 学生进校 */
    public static final int STATE_SRUDENT_IN = 1;

    /** 学生出校 */
    public static final int STATE_SRUDENT_OUT = 2;

    /** ID */
    private long mID;

    /** 申请状态 */
    private int mApplyState;

    /** 班主任ID */
    private String mTeacherSN = "";

    /** 班主任姓名 */
    private String mTeacherName = "";

    /** 申请标题 */
    private String mTitle = "";

    /** 新建日期 */
    private String mCreateDate = "";

    /** 申请人ID */
    private String mPersonSN = "";

    /** 申请人姓名 */
    private String mPersonName = "";

    /** 班级 */
    private String mGrade = "";

    /** 申请日期 */
    private String mApplyDate = "";

    /** 申请事由 */
    private String mReason = "";

    /** 其他事由 */
    private String mOtherReason = "";

    /** 申请开始时间 */
    private String mBeginTime = "";

    /** 申请结束时间 */
    private String mEndTime = "";

    /** 确认开始时间 */
    private String mConfirmedBeginTime = "";

    /** 确认结束时间 */
    private String mConfirmedEndTime = "";

    /** 带出人名称 */
    private String mAddress = "";

    /** 申请手机号 */
    private String mParentMobile = "";

    /** 申请备注信息 */
    private String mAppleMemo = "";

    /** 申请人电话 */
    private String mMobile = "";

    /** 申请人身份证号 */
    private String mIDCard = "";

    /** 身份证地址 */
    private String mIDCardUrl = "";

    /** 个人照片 */
    private String mPersonImgUrl = "";

    /** 工作地址 */
    private String mWorkAdd = "";

    /** 预计入校时间 */
    private String mEnterTime = "";

    /** 车牌号信息 */
    private String mCarInfo = "";

    /**
     * Filled as an int from the TEACHERSTATE key; it is 0 on a new instance when the key is
     * absent.
     */
    private int mTeacherState;

    /**
     * Filled from TEACHERISREAD as an int rather than a boolean, so callers compare numbers; it is
     * 0 when absent.
     */
    private int mTeacherIsRead;

    /** 出入类型 */
    private int mType;

    /** 学生学号 */
    private String mStudentSn = "";

    /** 学生姓名 */
    private String mStudentName = "";

    /** 学生照片 */
    private String mStudentImgUrl = "";

    /** 离校日期 */
    private String mLeaveTime = "";

    /**
     * Returns mID, a long, so IDs beyond the int range survive; parseEntity reads it with getLong.
     */
    public long getApplyID()
    {
        return mID;
    }

    public void setApplyID(long id)
    {
        mID = id;
    }

    /**
     * A new instance with no STATE key reports 0, the value of STATE_APPLY_UNTREATED.
     * STATE_APPLY_CANCEL is the only negative state.
     */
    public int getApplyState()
    {
        return mApplyState;
    }

    public void setApplyState(int state)
    {
        mApplyState = state;
    }

    public int getTeacherIsRead()
    {
        return mTeacherIsRead;
    }

    /**
     * setTeacherState and setTeacherIsRead just store the int; nothing keeps them within the
     * constant ranges.
     */
    public void setTeacherState(int state)
    {
        mTeacherState = state;
    }

    public int getTeacherState()
    {
        return mTeacherState;
    }

    public void setTeacherIsRead(int isRead)
    {
        mTeacherIsRead = isRead;
    }

    public String getTeacherSN()
    {
        return mTeacherSN;
    }

    public void setTeacherSN(String sn)
    {
        mTeacherSN = sn;
    }

    public String getTeacherName()
    {
        return mTeacherName;
    }

    public void setTeacherName(String name)
    {
        mTeacherName = name;
    }

    /**
     * Backs mTitle, which parseEntity fills from the TITLE key.
     */
    public String getApplyTitle()
    {
        return mTitle;
    }

    public void setApplyTitle(String title)
    {
        mTitle = title;
    }

    public String getCreateDate()
    {
        return mCreateDate;
    }

    public void setCreateDate(String createDate)
    {
        mCreateDate = createDate;
    }

    public String getPersonSN()
    {
        return mPersonSN;
    }

    public void setPersonSN(String sn)
    {
        mPersonSN = sn;
    }

    public String getPersonName()
    {
        return mPersonName;
    }

    public void setPersonName(String name)
    {
        mPersonName = name;
    }

    public String getGrade()
    {
        return mGrade;
    }

    public void setGrade(String grade)
    {
        mGrade = grade;
    }

    public String getApplyDate()
    {
        return mApplyDate;
    }

    public void setApplyDate(String applyDate)
    {
        mApplyDate = applyDate;
    }

    public String getReason()
    {
        return mReason;
    }

    public void setReason(String reason)
    {
        mReason = reason;
    }

    public String getOtherReason()
    {
        return mOtherReason;
    }

    public void setOtherReason(String otherReason)
    {
        mOtherReason = otherReason;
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

    public String getConfirmedBeginTime()
    {
        return mConfirmedBeginTime;
    }

    public void setConfirmedBeginTime(String confirmedBeginTime)
    {
        mConfirmedBeginTime = confirmedBeginTime;
    }

    public String getConfirmedEndTime()
    {
        return mConfirmedEndTime;
    }

    public void setConfirmedEndTime(String confirmedEndTime)
    {
        mConfirmedEndTime = confirmedEndTime;
    }

    public String getAddress()
    {
        return mAddress;
    }

    public void setAddress(String address)
    {
        mAddress = address;
    }

    public String getParentMobile()
    {
        return mParentMobile;
    }

    public void setParentMobile(String parentMobile)
    {
        mParentMobile = parentMobile;
    }

    public String getAppleMemo()
    {
        return mAppleMemo;
    }

    public void setAppleMemo(String appleMemo)
    {
        mAppleMemo = appleMemo;
    }

    public String getMobile()
    {
        return mMobile;
    }

    public void setMobile(String mobile)
    {
        mMobile = mobile;
    }

    public String getIDCard()
    {
        return mIDCard;
    }

    public void setIDCard(String idCard)
    {
        mIDCard = idCard;
    }

    public String getIDCardUrl()
    {
        return mIDCardUrl;
    }

    public void setIDCardUrl(String idCardUrl)
    {
        mIDCardUrl = idCardUrl;
    }

    public String getPersonImgUrl()
    {
        return mPersonImgUrl;
    }

    public void setPersonImgUrl(String personImgUrl)
    {
        mPersonImgUrl = personImgUrl;
    }

    public String getWorkAdd()
    {
        return mWorkAdd;
    }

    public void setWorkAdd(String workAdd)
    {
        mWorkAdd = workAdd;
    }

    public String getEnterTime()
    {
        return mEnterTime;
    }

    /**
     * Sets the value parseEntity reads from ENTERTIME.
     */
    public void seEnterTime(String enterTime)
    {
        mEnterTime = enterTime;
    }

    public String getCarInfo()
    {
        return mCarInfo;
    }

    public void seCarInfo(String carInfo)
    {
        mCarInfo = carInfo;
    }

    /**
     * Returns mType, parsed from the TYPE key; it is 0 if that key never arrived.
     */
    public int getPersonOutInType()
    {
        return mType;
    }

    public void setPersonOutInType(int type)
    {
        mType = type;
    }

    public String getStudentSn()
    {
        return mStudentSn;
    }

    public void setStudentSn(String studentSn)
    {
        mStudentSn = studentSn;
    }

    public String getStudentName()
    {
        return mStudentName;
    }

    public void setStudentName(String studentName)
    {
        mStudentName = studentName;
    }

    public String getStudentImgUrl()
    {
        return mStudentImgUrl;
    }

    public void setStudentImgUrl(String studentImgUrl)
    {
        mStudentImgUrl = studentImgUrl;
    }

    public String getLeaveTime()
    {
        return mLeaveTime;
    }

    public void setLeaveTime(String leaveTime)
    {
        mLeaveTime = leaveTime;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        // Throws JSONException before any field changes when content is not a JSON object. A later
        // failing getInt or getLong stops the method midway, leaving fields above it updated and
        // those below it unchanged.
        JSONObject jsonObject = new JSONObject(content);

        if (!jsonObject.isNull("ID"))
        {
            // getLong keeps IDs above 2147483647 intact, for example 3000000000, and also accepts
            // numeric strings.
            mID = jsonObject.getLong("ID");
        }

        if (!jsonObject.isNull("STATE"))
        {
            // STATE may be -1 for STATE_APPLY_CANCEL; any number outside -1 to 4 is stored
            // unchecked.
            mApplyState = jsonObject.getInt("STATE");
        }

        if (!jsonObject.isNull("TEACHERSTATE"))
        {
            // TEACHERSTATE and TEACHERISREAD are read as ints; a JSON boolean in either key throws
            // JSONException.
            mTeacherState = jsonObject.getInt("TEACHERSTATE");
        }

        if (!jsonObject.isNull("TEACHERISREAD"))
        {
            mTeacherIsRead = jsonObject.getInt("TEACHERISREAD");
        }

        if (!jsonObject.isNull("TEACHERSN"))
        {
            mTeacherSN = jsonObject.getString("TEACHERSN");
        }

        if (!jsonObject.isNull("TEACHERNAME"))
        {
            mTeacherName = jsonObject.getString("TEACHERNAME");
        }

        if (!jsonObject.isNull("TITLE"))
        {
            mTitle = jsonObject.getString("TITLE");
        }

        if (!jsonObject.isNull("CREATEDATE"))
        {
            mCreateDate = jsonObject.getString("CREATEDATE");
        }

        if (!jsonObject.isNull("SN"))
        {
            // SN and NAME identify the applicant and fill mPersonSN and mPersonName. The student's
            // own details come from STUDENTSN and STUDENTNAME further down.
            mPersonSN = jsonObject.getString("SN");
        }

        if (!jsonObject.isNull("NAME"))
        {
            mPersonName = jsonObject.getString("NAME");
        }

        if (!jsonObject.isNull("GRADENAME"))
        {
            // GRADENAME fills mGrade, which getGrade returns.
            mGrade = jsonObject.getString("GRADENAME");
        }

        if (!jsonObject.isNull("APPLYDATE"))
        {
            mApplyDate = jsonObject.getString("APPLYDATE");
        }

        if (!jsonObject.isNull("REASON"))
        {
            mReason = jsonObject.getString("REASON");
        }

        if (!jsonObject.isNull("OTHERREASON"))
        {
            mOtherReason = jsonObject.getString("OTHERREASON");
        }

        // BEGINTIME and ENDTIME give the requested span, and CONFIRMEDBEGINTIME and
        // CONFIRMEDENDTIME the confirmed one. All four are kept as separate raw strings, with no
        // check that begin precedes end.
        if (!jsonObject.isNull("BEGINTIME"))
        {
            mBeginTime = jsonObject.getString("BEGINTIME");
        }

        if (!jsonObject.isNull("ENDTIME"))
        {
            mEndTime = jsonObject.getString("ENDTIME");
        }

        if (!jsonObject.isNull("CONFIRMEDBEGINTIME"))
        {
            mConfirmedBeginTime = jsonObject.getString("CONFIRMEDBEGINTIME");
        }

        if (!jsonObject.isNull("CONFIRMEDENDTIME"))
        {
            mConfirmedEndTime = jsonObject.getString("CONFIRMEDENDTIME");
        }

        if (!jsonObject.isNull("ADDRESS"))
        {
            mAddress = jsonObject.getString("ADDRESS");
        }

        if (!jsonObject.isNull("PARENTMOBILE"))
        {
            mParentMobile = jsonObject.getString("PARENTMOBILE");
        }

        if (!jsonObject.isNull("MEMO"))
        {
            // The MEMO key fills mAppleMemo, which getAppleMemo returns.
            mAppleMemo = jsonObject.getString("MEMO");
        }

        if (!jsonObject.isNull("MOBILE"))
        {
            mMobile = jsonObject.getString("MOBILE");
        }

        if (!jsonObject.isNull("IDCARD"))
        {
            mIDCard = jsonObject.getString("IDCARD");
        }

        if (!jsonObject.isNull("IDCARDIMGURL"))
        {
            // IDCARDIMGURL fills mIDCardUrl, which getIDCardUrl returns.
            mIDCardUrl = jsonObject.getString("IDCARDIMGURL");
        }

        if (!jsonObject.isNull("PERSONIMGURL"))
        {
            mPersonImgUrl = jsonObject.getString("PERSONIMGURL");
        }

        if (!jsonObject.isNull("WORKADDRESS"))
        {
            mWorkAdd = jsonObject.getString("WORKADDRESS");
        }

        if (!jsonObject.isNull("ENTERTIME"))
        {
            mEnterTime = jsonObject.getString("ENTERTIME");
        }

        if (!jsonObject.isNull("CARINFO"))
        {
            mCarInfo = jsonObject.getString("CARINFO");
        }

        if (!jsonObject.isNull("TYPE"))
        {
            // TYPE is the only int read after the long run of strings. A non-integer here throws
            // after every field above is set, leaving the student fields and the leave time
            // unchanged.
            mType = jsonObject.getInt("TYPE");
        }

        if (!jsonObject.isNull("STUDENTSN"))
        {
            mStudentSn = jsonObject.getString("STUDENTSN");
        }

        if (!jsonObject.isNull("STUDENTNAME"))
        {
            mStudentName = jsonObject.getString("STUDENTNAME");
        }

        if (!jsonObject.isNull("STUDENTIMAGEURL"))
        {
            // STUDENTIMAGEURL fills mStudentImgUrl, while PERSONIMGURL above fills the applicant's
            // mPersonImgUrl.
            mStudentImgUrl = jsonObject.getString("STUDENTIMAGEURL");
        }

        if (!jsonObject.isNull("LEAVETIME"))
        {
            // LEAVETIME is read last; when a reused instance is parsed again without this key, the
            // old leave time stays.
            mLeaveTime = jsonObject.getString("LEAVETIME");
        }
    }
}
