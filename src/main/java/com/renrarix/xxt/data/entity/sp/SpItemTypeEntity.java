/*
 * Holds an integer id, a name, and a selection flag that only setSelected changes.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service category. parseEntity and getJsonString use the same keys, so the cached list can be
 * read back.
 */
public class SpItemTypeEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mID;

    private String mName;

    private boolean mSelected;

    public SpItemTypeEntity() {
        mName = "";
    }

    public int getID() {
        return mID;
    }

    public void setID(int iD) {
        mID = iD;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONObject jo = new JSONObject(jsonS);

        // A missing or null ID leaves mID at 0. A non-numeric ID throws JSONException before Name
        // is read.
        if (!jo.isNull("ID")) {
            mID = jo.getInt("ID");
        }

        if (!jo.isNull("Name")) {
            mName = jo.getString("Name");
        }
    }

    /**
     * Only ID and Name are written, so the selection flag does not survive a round trip. A fresh
     * instance parsed from this output gets back the id and name, with selection false.
     */
    public JSONObject getJsonString() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ID", mID);
        jo.put("Name", mName);

        return jo;
    }
}
