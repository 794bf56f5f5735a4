/*
 * Holds one area's display name and code, read from a JSON object, plus a selection flag kept only
 * on the client side. Callers create it, call parseEntity with the object text, then read or
 * change the fields through the accessors.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AreaEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mName;
    private String mAreaCode;
    /**
     * Defaults to false and parseEntity never sets it, so it changes only through setChecked.
     */
    private boolean mChecked;

    public AreaEntity() {
        mName = "";
        mAreaCode = "";
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAreaCode() {
        return mAreaCode;
    }

    public void setAreaCode(String areaCode) {
        mAreaCode = areaCode;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONObject jo = new JSONObject(jsonS);

        // A key that is missing or null keeps the empty-string default set in the constructor.
        if (!jo.isNull("Name")) {
            mName = jo.getString("Name");
        }

        if (!jo.isNull("Code")) {
            mAreaCode = jo.getString("Code");
        }
    }
}
