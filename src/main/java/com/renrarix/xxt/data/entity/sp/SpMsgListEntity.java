/*
 * Parses a top-level JSON array into a list of SpMsgEntity objects, one per element, and each of
 * those may carry its own sub-messages.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpMsgListEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<SpMsgEntity> mSpMsgCells;

    public SpMsgListEntity() {
        mSpMsgCells = new ArrayList<SpMsgEntity>();
    }

    public List<SpMsgEntity> getSpMsgCells() {
        return mSpMsgCells;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONArray ja = new JSONArray(jsonS);
        // Results are appended to the list. An empty array leaves it as it was, and parsing again
        // adds duplicates.
        for (int i = 0; i < ja.length(); i++) {
            SpMsgEntity msg = new SpMsgEntity();
            msg.parseEntity(ja.getString(i));
            mSpMsgCells.add(msg);
        }
    }
}
