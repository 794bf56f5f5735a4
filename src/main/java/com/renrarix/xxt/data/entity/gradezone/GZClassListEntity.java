/*
 * Parses a JSON array of classes into GZClassEntity objects and answers simple questions about the
 * result: whether it is empty, whether it holds more than one class, and which class counts as
 * selected.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GZClassListEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<GZClassEntity> mClasses;

    public GZClassListEntity() {
        mClasses = new ArrayList<GZClassEntity>();
    }


    public List<GZClassEntity> getClasses() {
        return mClasses;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        int count = jsonArray.length();
        for (int index = 0; index < count; index++) {
            GZClassEntity classs = new GZClassEntity();
            classs.parseEntity(jsonArray.getString(index));
            mClasses.add(classs);
        }
    }


    public boolean isEmpty() {
        return mClasses.size() <= 0;
    }


    public boolean isMul() {
        return mClasses.size() > 1;
    }


    /**
     * Always the first class in the list; on an empty list get(0) throws
     * IndexOutOfBoundsException, so check isEmpty first.
     */
    public GZClassEntity getSelectedClass() {
        return mClasses.get(0);
    }
}
