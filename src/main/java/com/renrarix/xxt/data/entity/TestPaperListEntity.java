/*
 * Parses a JSON array into TestPaperEntity items, one per element in array order, and exposes the
 * resulting list directly rather than as a copy.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 作业集合实体
 * 
 */
public class TestPaperListEntity extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** 作业集合 */
    private List<TestPaperEntity> mTestPapers = new ArrayList<>();

    public List<TestPaperEntity> getTestPapers()
    {
        return mTestPapers;
    }

    @Override
    public void parseEntity(String content) throws JSONException
    {
        JSONArray array = new JSONArray(content);

        // The list is never cleared here, so calling parseEntity twice appends both results.
        for (int i = 0; i < array.length(); i++)
        {
            TestPaperEntity entity = new TestPaperEntity();
            // Each element is handed to TestPaperEntity.parseEntity as text; if that throws,
            // elements added earlier stay in the list.
            entity.parseEntity(array.getString(i));
            mTestPapers.add(entity);
        }
    }

}
