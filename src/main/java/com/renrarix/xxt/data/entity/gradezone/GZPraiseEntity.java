/*
 * Holds one praise record, made of an ID and the praiser's real name, read from a JSON object
 * string. GZNewEntity builds these from its PraiseIds array and joins their names in
 * getPraisesString.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GZPraiseEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mId;

    private String mRealName = "";

    public int getId() {
        return mId;
    }


    public void setId(int id) {
        this.mId = id;
    }


    public String getRealName() {
        return mRealName;
    }


    public void setRealName(String realName) {
        this.mRealName = realName;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (!jobject.isNull("Id")) {
            mId = jobject.getInt("Id");
        }
        // A missing or JSON-null RealName leaves "" in place, which still adds a bare separator in
        // getPraisesString.
        if (!jobject.isNull("RealName")) {
            mRealName = jobject.getString("RealName");
        }
    }
}
