/*
 * Maps one family-info record between JSON and fields in both directions. parseEntity reads
 * OrderId, TagId, Name and Memo from a JSON object string, and jsonToString writes the same four
 * keys back out. FamilyInfoListEntity creates one instance per array element.
 */
package com.renrarix.xxt.data.entity.familyinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyInfoEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mOrderid;

    /**
     * The string fields have no "" default, so they stay null until they are set or parsed.
     */
    private String mTagId;

    private String mName;

    private String mMemo;

    public int getPicOrderid() {
        return mOrderid;
    }


    public void setPicOrderid(int picOrderid) {
        this.mOrderid = picOrderid;
    }


    public String getTagId() {
        return mTagId;
    }


    public void setTagId(String tagId) {
        this.mTagId = tagId;
    }


    public String getFamilyName() {
        return mName;
    }


    public void setFamilyName(String FamilyName) {
        this.mName = FamilyName;
    }


    public String getFamilyMemo() {
        return mMemo;
    }


    public void setFamilyMemo(String FamilyMemo) {
        this.mMemo = FamilyMemo;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        if (!jsonObject.isNull("OrderId")) {
            mOrderid = jsonObject.getInt("OrderId");
        }
        if (!jsonObject.isNull("TagId")) {
            mTagId = jsonObject.getString("TagId");
        }
        if (!jsonObject.isNull("Name")) {
            mName = jsonObject.getString("Name");
        }
        if (!jsonObject.isNull("Memo")) {
            mMemo = jsonObject.getString("Memo");
        }
    }


    /**
     * Uses the same key names that parseEntity reads, so the output parses back into the same
     * field values. The int order ID always goes in, while JSONObject.put drops the key for any
     * null string field.
     */
    public String jsonToString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Name", mName);
        jsonObject.put("TagId", mTagId);
        jsonObject.put("Memo", mMemo);
        jsonObject.put("OrderId", mOrderid);
        return jsonObject.toString();
    }

}
