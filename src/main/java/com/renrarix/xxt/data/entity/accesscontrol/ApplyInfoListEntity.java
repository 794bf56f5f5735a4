/*
 * Parses a JSON array of access applications into ApplyInfoEntity items in array order, and
 * getApplyInfos returns the live list, not a copy.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 申请信息列表实体
 * 
 */
public class ApplyInfoListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 申请信息 */
    private List<ApplyInfoEntity> mApplyInfos = new ArrayList<>();

    public List<ApplyInfoEntity> getApplyInfos()
    {
        return mApplyInfos;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        JSONArray array = new JSONArray(content);

        // The list is not cleared first, so repeated calls append. An element that fails to parse
        // throws and keeps the entries added before it.
        for (int i = 0; i < array.length(); i++)
        {
            ApplyInfoEntity entity = new ApplyInfoEntity();
            entity.parseEntity(array.getString(i));
            mApplyInfos.add(entity);
        }
    }
}
