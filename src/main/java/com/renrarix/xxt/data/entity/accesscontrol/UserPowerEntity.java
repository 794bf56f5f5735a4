/*
 * Reads a single Power string from a JSON object; it stays an empty string when the key is missing
 * or JSON null, and setPower can change it afterwards.
 */
package com.renrarix.xxt.data.entity.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPowerEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mPower = "";

    public String getPower() {
        return mPower;
    }


    public void setPower(String power) {
        this.mPower = power;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (!jobject.isNull("Power")) {
            mPower = jobject.getString("Power");
        }
    }
}
