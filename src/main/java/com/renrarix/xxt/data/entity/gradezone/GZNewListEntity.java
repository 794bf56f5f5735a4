/*
 * Parses a JSON array string into GZNewEntity objects in array order, passing each element's
 * string form to GZNewEntity.parseEntity. It keeps them in the list returned by getGZNews.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZNewListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<GZNewEntity> mGZNews;

    public GZNewListEntity() {
        mGZNews = new ArrayList<GZNewEntity>();
    }


    public List<GZNewEntity> getGZNews() {
        return mGZNews;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        // Results are added to earlier ones, so repeated calls on one instance accumulate entries.
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            GZNewEntity gzNew = new GZNewEntity();
            gzNew.parseEntity(jsonArray.getString(index));
            mGZNews.add(gzNew);
        }
    }
}
