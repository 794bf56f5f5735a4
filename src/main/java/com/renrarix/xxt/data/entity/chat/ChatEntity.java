/*
 * Carries a batch number and a token, both strings read from a JSON object by parseEntity and
 * exposed through getters and setters; getToken and setToken work on the token field.
 */
package com.renrarix.xxt.data.entity.chat;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mBatchNumber = "";

    private String mNeteaseToken = "";


    public String getBatchNumber() {
        return mBatchNumber;
    }


    public void setBatchNumber(String batchNumber) {
        this.mBatchNumber = batchNumber;
    }


    public String getToken() {
        return mNeteaseToken;
    }


    public void setToken(String token) {
        this.mNeteaseToken = token;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        // Each key is optional: a missing or JSON-null key keeps the field's current value, which
        // is "" on a fresh instance.
        if (!jobject.isNull("BatchNumber")) {
            mBatchNumber = jobject.getString("BatchNumber");
        }
        if (!jobject.isNull("NeteaseToken")) {
            mNeteaseToken = jobject.getString("NeteaseToken");
        }
    }
}
