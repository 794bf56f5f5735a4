/*
 * Reads the single integer under the Count key of a JSON object into a field. When the key is
 * missing or null, the count keeps its previous value, which is zero for a new instance.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成作业数量实体
 * 
 */
public class UndonePaperCountEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 未完成作业数量 */
    private int mUndonePaperCount;

    public int getUndonePaperCountEntity()
    {
        return mUndonePaperCount;
    }

    public void setUndonePaperCountEntity(int undonePaperCountEntity)
    {
        mUndonePaperCount = undonePaperCountEntity;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(content);

        // A non-numeric Count makes getInt throw JSONException.
        if (!jsonObject.isNull("Count"))
        {
            mUndonePaperCount = jsonObject.getInt("Count");
        }
    }

}
