/*
 * Parses a JSON array string into a list of ReasonEntity objects, one per element, passing each
 * element's string form to ReasonEntity.parseEntity. Callers read the result through getReasons,
 * which returns the live list.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReasonListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ReasonEntity> mReasons;

    public ReasonListEntity() {
        mReasons = new ArrayList<ReasonEntity>();
    }


    public List<ReasonEntity> getReasons() {
        return mReasons;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        // Results are appended, so a second call on the same instance adds another copy of every
        // reason; a failing element throws after earlier elements were already added.
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            ReasonEntity reason = new ReasonEntity();
            reason.parseEntity(jsonArray.getString(index));
            mReasons.add(reason);
        }
    }
}
