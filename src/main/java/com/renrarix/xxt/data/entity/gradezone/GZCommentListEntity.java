/*
 * Converts a JSON array string into GZCommentEntity objects in array order. getGZComments hands
 * callers the list itself, not a copy.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZCommentListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<GZCommentEntity> mGZComments;

    public GZCommentListEntity() {
        mGZComments = new ArrayList<GZCommentEntity>();
    }


    public List<GZCommentEntity> getGZComments() {
        return mGZComments;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        // Each call appends to the existing list, so parsing into one instance twice doubles the
        // comments.
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            GZCommentEntity gzcomment = new GZCommentEntity();
            gzcomment.parseEntity(jsonArray.getString(index));
            mGZComments.add(gzcomment);
        }
    }
}
