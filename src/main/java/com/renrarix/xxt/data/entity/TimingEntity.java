/*
 * Holds one scheduled message read from a JSON object: parseEntity copies the ID, SendTime,
 * Content, RecName, MsgType and RecObject keys into fields, and getters and setters expose them.
 * Strings start empty and ints at zero. A key that is missing or null leaves its field untouched,
 * so parsing into a used instance keeps old values for absent keys.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时实体
 * 
 */
public class TimingEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int mID;

    /** 发送时间 */
    private String mSendTime = "";

    /** 通知内容 */
    private String mContent = "";

    private String mRecName = "";

    /** 消息类型 */
    private int mMsgType;

    /** 接收者 */
    private String mRecObject = "";

    public int getID()
    {
        return mID;
    }

    public void setID(int id)
    {
        mID = id;
    }

    public String getSendTime()
    {
        return mSendTime;
    }

    public void setSendTime(String time)
    {
        mSendTime = time;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String content)
    {
        mContent = content;
    }

    public String getRecName()
    {
        return mRecName;
    }

    public void setRecName(String name)
    {
        mRecName = name;
    }

    public int getMsgType()
    {
        return mMsgType;
    }

    public void setMsgType(int type)
    {
        mMsgType = type;
    }

    public String getRecObject()
    {
        return mRecObject;
    }

    public void setRecObject(String object)
    {
        mRecObject = object;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        // Throws JSONException when content is not a JSON object, before any field is changed.
        JSONObject jsonObject = new JSONObject(content);

        if (!jsonObject.isNull("ID"))
        {
            mID = jsonObject.getInt("ID");
        }

        if (!jsonObject.isNull("SendTime"))
        {
            // SendTime is stored as raw text; no date parsing happens here.
            mSendTime = jsonObject.getString("SendTime");
        }

        if (!jsonObject.isNull("Content"))
        {
            mContent = jsonObject.getString("Content");
        }

        if (!jsonObject.isNull("RecName"))
        {
            mRecName = jsonObject.getString("RecName");
        }

        if (!jsonObject.isNull("MsgType"))
        {
            // getInt also accepts a numeric string such as "3" but throws JSONException for
            // non-numeric text, after ID and the string fields above have already been set.
            mMsgType = jsonObject.getInt("MsgType");
        }

        if (!jsonObject.isNull("RecObject"))
        {
            mRecObject = jsonObject.getString("RecObject");
        }
    }
}
