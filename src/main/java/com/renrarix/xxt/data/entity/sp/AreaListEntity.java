/*
 * Parses a JSON array into AreaEntity objects, one per element in array order. They are collected
 * in a list created by the constructor and returned live by getAreas.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AreaListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AreaEntity> mAreas;

    public AreaListEntity() {
        mAreas = new ArrayList<AreaEntity>();
    }

    public List<AreaEntity> getAreas() {
        return mAreas;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONArray ja = new JSONArray(jsonS);
        // Each element reaches AreaEntity.parseEntity as text. Calling this method again appends
        // to the same list.
        for (int i = 0; i < ja.length(); i++) {
            AreaEntity ae = new AreaEntity();
            ae.parseEntity(ja.getString(i));
            mAreas.add(ae);
        }
    }
}
