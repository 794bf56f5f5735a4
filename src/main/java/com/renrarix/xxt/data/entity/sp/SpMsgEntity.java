/*
 * Represents a message that can hold nested sub-messages of the same type, read from and written
 * to JSON with the same keys. parseEntity fills fields from an object and recurses into its Sub
 * array; getJsonString walks the tree and returns text. The date stays the raw string from the
 * Date key.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpMsgEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mSvrMessageId;

    private String mTitle;

    private String mIntroduction;

    private String mToLink;

    private String mTagId;

    private String mCreateDate;

    /**
     * Stays 0 when BatchNumber is absent, null, or judged empty by StringUtil.
     */
    private long mBatchNumber;

    private List<SpMsgEntity> mSpMsgs;

    public SpMsgEntity() {
        mTitle = "";

        mIntroduction = "";

        mToLink = "";

        mTagId = "";

        mCreateDate = "";

        mBatchNumber = 0;

        mSpMsgs = new ArrayList<SpMsgEntity>();
    }

    public int getSvrMessageId() {
        return mSvrMessageId;
    }

    public void setSvrMessageId(int svrMessageId) {
        this.mSvrMessageId = svrMessageId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setIntroduction(String introduction) {
        mIntroduction = introduction;
    }

    public String getToLink() {
        return mToLink;
    }

    public void setToLink(String toLink) {
        mToLink = toLink;
    }

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        mTagId = tagId;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    public List<SpMsgEntity> getSpMsgs() {
        return mSpMsgs;
    }

    public long getBatchNumber() {
        return mBatchNumber;
    }

    public void setBatchNumber(long batchNumber) {
        mBatchNumber = batchNumber;
    }

    /**
     * Fields change only for keys that are present and not null; sub-messages are appended to the
     * existing list.
     */
    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONObject jo = new JSONObject(jsonS);

        if (!jo.isNull("SvrMessageId")) {
            mSvrMessageId = jo.getInt("SvrMessageId");
        }

        if (!jo.isNull("Title")) {
            mTitle = jo.getString("Title");
        }

        if (!jo.isNull("Introduction")) {
            mIntroduction = jo.getString("Introduction");
        }

        if (!jo.isNull("ToLink")) {
            mToLink = jo.getString("ToLink");
        }

        if (!jo.isNull("TagID")) {
            mTagId = jo.getString("TagID");
        }

        if (!jo.isNull("Date")) {
            mCreateDate = jo.getString("Date");
        }

        // The string check comes first, so an empty value leaves the batch number at 0 rather than
        // being handed to getLong. A value such as "42" or 42 gives 42.
        if (!jo.isNull("BatchNumber") && !StringUtil.isEmpty(jo.getString("BatchNumber"))) {
            mBatchNumber = jo.getLong("BatchNumber");
        }

        if (!jo.isNull("Sub")) {
            JSONArray ja = jo.getJSONArray("Sub");
            // Each Sub element is read with getString, which also accepts the string-valued
            // entries that getJsonString writes.
            for (int i = 0; i < ja.length(); i++) {
                SpMsgEntity msg = new SpMsgEntity();
                msg.parseEntity(ja.getString(i));
                mSpMsgs.add(msg);
            }
        }
    }

    /**
     * Always writes every key, including an empty Sub array, so parsing the output back restores
     * the same field values.
     */
    public String getJsonString() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("SvrMessageId", mSvrMessageId);
        jo.put("Title", mTitle);
        jo.put("Introduction", mIntroduction);
        jo.put("ToLink", mToLink);
        jo.put("TagID", mTagId);
        jo.put("Date", mCreateDate);
        jo.put("BatchNumber", mBatchNumber);

        JSONArray ja = new JSONArray();
        for (int i = 0; i < mSpMsgs.size(); i++) {
            SpMsgEntity msg = mSpMsgs.get(i);
            // Children are added as JSON text, so in the output each sub-message is an escaped
            // string value rather than a nested object.
            ja.put(msg.getJsonString());
        }
        jo.put("Sub", ja);

        // Returns text, unlike SpColumnEntity.getJsonString, which returns a JSONObject.
        return jo.toString();
    }
}
