/*
 * Holds one reason record, made of a numeric ID and a key text. parseEntity fills it from a JSON
 * object string, and the plain getters and setters can also set it. ReasonListEntity builds one
 * for each array element.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long mID;

    /**
     * Starts as an empty string, so an unparsed record, or one whose JSON lacks KeyText, returns
     * "" rather than null.
     */
    private String mKeyText = "";

    public long getReasonID() {
        return mID;
    }


    public void setReasonID(long reasonID) {
        this.mID = reasonID;
    }


    public String getKeyText() {
        return mKeyText;
    }


    public void setKeyText(String keyText) {
        this.mKeyText = keyText;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (!jobject.isNull("Id")) {
            mID = jobject.getLong("Id");
        }
        if (!jobject.isNull("KeyText")) {
            mKeyText = jobject.getString("KeyText");
        }
    }
}
