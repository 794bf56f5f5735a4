/*
 * Turns a JSON array into GZUnreadEntity objects, one per element in array order, kept in
 * mGZUnreads and returned live by getGZUnreads.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZUnreadListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<GZUnreadEntity> mGZUnreads;

    public GZUnreadListEntity() {
        mGZUnreads = new ArrayList<GZUnreadEntity>();
    }


    public List<GZUnreadEntity> getGZUnreads() {
        return mGZUnreads;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        // Each element goes to GZUnreadEntity.parseEntity as JSON text. A second call to this
        // method appends to the existing list rather than replacing it.
        for (int index = 0; index < count; index++) {
            GZUnreadEntity gzUnread = new GZUnreadEntity();
            gzUnread.parseEntity(jsonArray.getString(index));
            mGZUnreads.add(gzUnread);
        }
    }
}
