/*
 * Parses a JSON array into TimingEntity items in array order. Each element goes as text to
 * TimingEntity.parseEntity, which requires JSON object text, and getTimings returns the live list.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定时列表实体
 * 
 */
public class TimingListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 定时集合 */
    private List<TimingEntity> mTimings = new ArrayList<>();

    public List<TimingEntity> getTimings()
    {
        return mTimings;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        JSONArray array = new JSONArray(content);

        // Entries append without clearing, so repeated calls accumulate.
        for (int i = 0; i < array.length(); i++)
        {
            TimingEntity entity = new TimingEntity();
            entity.parseEntity(array.getString(i));
            mTimings.add(entity);
        }
    }

}
