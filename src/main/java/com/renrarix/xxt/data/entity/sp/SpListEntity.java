/*
 * Parses a top-level JSON array into a list of SpEntity objects, one per element, in array order.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SpEntity> mSps;

    public SpListEntity() {
        mSps = new ArrayList<SpEntity>();
    }

    public List<SpEntity> getSps() {
        return mSps;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONArray ja = new JSONArray(jsonS);
        // Each element is read as a string and passed to a fresh SpEntity. Results are appended,
        // so parsing again adds duplicates.
        for (int i = 0; i < ja.length(); i++) {
            SpEntity sNt = new SpEntity();
            sNt.parseEntity(ja.getString(i));
            mSps.add(sNt);
        }
    }
}
