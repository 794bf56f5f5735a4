/*
 * Wraps a top-level JSON array of column trees. parseEntity turns each element into a
 * SpColumnEntity, and getJsonString turns the list back into array text.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpColumnListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<SpColumnEntity> mSpColumns;

    public SpColumnListEntity() {
        mSpColumns = new ArrayList<SpColumnEntity>();
    }

    public List<SpColumnEntity> getSpColumns() {
        return mSpColumns;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONArray ja = new JSONArray(jsonS);
        // Elements are appended to the existing list; an empty array leaves it unchanged.
        for (int i = 0; i < ja.length(); i++) {
            SpColumnEntity sc = new SpColumnEntity();
            sc.parseEntity(ja.getString(i));
            mSpColumns.add(sc);
        }
    }

    public String getJsonString() {
        String jsonS = "";
        try {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < mSpColumns.size(); i++) {
                JSONObject jo = mSpColumns.get(i).getJsonString();
                ja.put(jo);
            }
            jsonS = ja.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonS;
    }
}
