/*
 * Wraps a JSON array of item types. parseEntity fills the list with one SpItemTypeEntity per
 * element, and getJsonString puts each item's own serialized form into a new array and returns
 * that array's text.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpItemTypeListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SpItemTypeEntity> mSpItemTypes;

    public SpItemTypeListEntity() {
        mSpItemTypes = new ArrayList<SpItemTypeEntity>();
    }

    public List<SpItemTypeEntity> getSpItemTypes() {
        return mSpItemTypes;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONArray ja = new JSONArray(jsonS);
        // Appends to any items already in the list; an empty array adds nothing.
        for (int i = 0; i < ja.length(); i++) {
            SpItemTypeEntity sn = new SpItemTypeEntity();
            sn.parseEntity(ja.getString(i));
            mSpItemTypes.add(sn);
        }
    }

    public String getJsonString() {
        String jsonS = "";
        try {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < mSpItemTypes.size(); i++) {
                ja.put(mSpItemTypes.get(i).getJsonString());
            }
            jsonS = ja.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonS;
    }
}
