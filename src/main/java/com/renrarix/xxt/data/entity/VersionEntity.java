/*
 * Reads version update data from a JSON object: parseEntity copies Name, ID, Code, Type, Value,
 * Memo and UpdateType into fields, and getUpdateType can be compared with the three TYPE
 * constants. The keys are read independently, so their order in the method does not matter. Each
 * missing or null key keeps the field's prior value.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新实体
 * 
 */
public class VersionEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 不需要更新 */
    public static final int TYPE_NO_NEW_VERSION = 0;

    /** 强制更新 */
    public static final int TYPE_FORCE_NEW_VERSION = 1;

    /** 可选更新 */
    public static final int TYPE_NEW_VERSION = 2;

    /** ID */
    private String mID = "";

    /** 名称 */
    private String mName = "";

    /** 版本号 */
    private String mVersionCode = "";

    /** 类型: Android、Apple */
    private String mType = "";

    /** 地址 */
    private String mValue = "";

    /** 备注 */
    private String mMemo = "";

    /** 是否需要强制更新 */
    private int mUpdateType = 0;

    public String getID()
    {
        return mID;
    }

    public void setID(String id)
    {
        mID = id;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getVersionCode()
    {
        return mVersionCode;
    }

    public void setVersionCode(String versionCode)
    {
        mVersionCode = versionCode;
    }

    public String getType()
    {
        return mType;
    }

    public void setType(String type)
    {
        mType = type;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setValue(String value)
    {
        mValue = value;
    }

    public String getMemo()
    {
        return mMemo;
    }

    public void setMemo(String memo)
    {
        mMemo = memo;
    }

    /**
     * A new instance with no UpdateType reports 0, which equals TYPE_NO_NEW_VERSION. Any other int
     * read from the JSON passes through unchanged, since nothing checks the range.
     */
    public int getUpdateType()
    {
        return mUpdateType;
    }

    public void setUpdateType(int updateType)
    {
        mUpdateType = updateType;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(content);

        if (!jsonObject.isNull("Name"))
        {
            mName = jsonObject.getString("Name");
        }

        if (!jsonObject.isNull("ID"))
        {
            mID = jsonObject.getString("ID");
        }

        if (!jsonObject.isNull("Code"))
        {
            // The version under Code is kept as text, not as a number, and nothing here compares
            // versions.
            mVersionCode = jsonObject.getString("Code");
        }

        if (!jsonObject.isNull("Type"))
        {
            mType = jsonObject.getString("Type");
        }

        if (!jsonObject.isNull("Value"))
        {
            mValue = jsonObject.getString("Value");
        }

        if (!jsonObject.isNull("Memo"))
        {
            mMemo = jsonObject.getString("Memo");
        }

        if (!jsonObject.isNull("UpdateType"))
        {
            // For example, {"UpdateType":1} sets mUpdateType to 1, matching
            // TYPE_FORCE_NEW_VERSION. A non-numeric value throws JSONException after the string
            // fields above are already set.
            mUpdateType = jsonObject.getInt("UpdateType");
        }
    }
}
