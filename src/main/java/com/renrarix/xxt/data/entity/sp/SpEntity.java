/*
 * Describes one entry read from a JSON object: its name, numeric id, code, description, follow
 * state, link, receive setting and attached messages. parseEntity fills the scalar fields, then
 * builds one SpMsgEntity for each element of the Msg array. No serializing method exists here, so
 * data only flows in from JSON.
 */
package com.renrarix.xxt.data.entity.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpEntity extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mName;

    private int mSvrNumberId;

    /**
     * Filled from the TagID key, not from a key of its own name.
     */
    private String mImageId;

    private String mSpCode;

    private String mDescription;

    /**
     * Defaults to true, so an entry whose JSON lacks IsFollow counts as followed.
     */
    private boolean mFollow;

    private String mUrl;

    /**
     * Kept as the raw integer from ReceiveMsg; no meaning is given to its values here.
     */
    private int mReceiveMsg;

    private List<SpMsgEntity> mSpMsgCells;

    public SpEntity() {
        mName = "";

        mImageId = "";
        mSpCode = "";
        mDescription = "";
        mFollow = true;
        mUrl = "";

        mSpMsgCells = new ArrayList<SpMsgEntity>();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getSvrNumberId() {
        return mSvrNumberId;
    }

    public void setSvrNumberId(int svrNumberId) {
        this.mSvrNumberId = svrNumberId;
    }

    public String getImageId() {
        return mImageId;
    }

    public void setImageId(String imageId) {
        mImageId = imageId;
    }

    public String getSpCode() {
        return mSpCode;
    }

    public void setSpCode(String spCode) {
        mSpCode = spCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isFollow() {
        return mFollow;
    }

    public void setFollow(boolean follow) {
        this.mFollow = follow;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public List<SpMsgEntity> getSpMsgCells() {
        return mSpMsgCells;
    }

    public void setSpMsgCells(List<SpMsgEntity> spMsgCells) {
        this.mSpMsgCells = spMsgCells;
    }

    public int getReceiveMsg() {
        return mReceiveMsg;
    }

    public void setReceiveMsg(int receiveMsg) {
        this.mReceiveMsg = receiveMsg;
    }

    /**
     * Each key overwrites its field only when present and not null. Messages are appended to
     * mSpMsgCells, so a second call adds to the list from the first call.
     */
    @Override
    public void parseEntity(String jsonS) throws JSONException {
        JSONObject jo = new JSONObject(jsonS);

        if (!jo.isNull("Name")) {
            mName = jo.getString("Name");
        }

        if (!jo.isNull("SvrNumberId")) {
            mSvrNumberId = jo.getInt("SvrNumberId");
        }

        if (!jo.isNull("TagID")) {
            mImageId = jo.getString("TagID");
        }

        if (!jo.isNull("Code")) {
            mSpCode = jo.getString("Code");
        }

        if (!jo.isNull("Description")) {
            mDescription = jo.getString("Description");
        }

        if (!jo.isNull("IsFollow")) {
            // Any nonzero value means followed: 1 or 2 gives true, and 0 gives false.
            mFollow = jo.getInt("IsFollow") != 0;
        }

        if (!jo.isNull("Url")) {
            mUrl = jo.getString("Url");
        }

        if (!jo.isNull("ReceiveMsg")) {
            mReceiveMsg = jo.getInt("ReceiveMsg");
        }

        if (!jo.isNull("Msg")) {
            JSONArray ja = jo.getJSONArray("Msg");
            for (int i = 0; i < ja.length(); i++) {
                SpMsgEntity sNt = new SpMsgEntity();
                // Each Msg element is read as a string and parsed as its own message, which may in
                // turn hold sub-messages.
                sNt.parseEntity(ja.getString(i));
                mSpMsgCells.add(sNt);
            }
        }
    }
}
