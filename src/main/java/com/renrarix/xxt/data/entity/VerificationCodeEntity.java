/*
 * Copies the CheckCode string of a JSON object into a field exposed by a getter and setter. A
 * missing or null CheckCode leaves the field empty on a new instance.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 验证码 */
    private String mVerificationCode = "";

    public String getVerificationCode()
    {
        return mVerificationCode;
    }

    public void setVerificationCode(String verificationCode)
    {
        mVerificationCode = verificationCode;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        // Content that is not a JSON object throws JSONException here.
        JSONObject jsonObject = new JSONObject(content);

        if (!jsonObject.isNull("CheckCode"))
        {
            mVerificationCode = jsonObject.getString("CheckCode");
        }
    }
}
