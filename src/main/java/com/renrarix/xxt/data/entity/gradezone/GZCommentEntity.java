/*
 * Holds one comment: its ID, the serial numbers of the comment and of the message it replies to,
 * the author and recipient names, the text and a category. parseEntity fills every field from a
 * JSON object string. GZCommentListEntity and the CommentList parsing in GZNewEntity create one
 * instance per element.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GZCommentEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mId;

    private String mRealName = "";

    private String mSN = "";

    private String mComment = "";

    private String mReceiveMsgSN = "";

    private String mReceivedRealName = "";

    private int mCategory;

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


    public String getSN() {
        return mSN;
    }


    public void setSN(String sN) {
        this.mSN = sN;
    }


    public String getComment() {
        return mComment;
    }


    public void setComment(String comment) {
        this.mComment = comment;
    }


    public String getReceiveMsgSN() {
        return mReceiveMsgSN;
    }


    public void setReceiveMsgSN(String receiveMsgSN) {
        this.mReceiveMsgSN = receiveMsgSN;
    }


    public String getReceivedRealName() {
        return mReceivedRealName;
    }


    public void setReceivedRealName(String receivedRealName) {
        this.mReceivedRealName = receivedRealName;
    }


    public int getCategory() {
        return mCategory;
    }


    public void setCategory(int category) {
        this.mCategory = category;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        // Any key that is missing or JSON null keeps its field's current value, which is "" for
        // the strings and 0 for the ints on a new instance.
        JSONObject jobject = new JSONObject(json);
        if (!jobject.isNull("Id")) {
            mId = jobject.getInt("Id");
        }
        if (!jobject.isNull("SN")) {
            mSN = jobject.getString("SN");
        }
        // The text can arrive under Comment or Content. Content is read second, so it wins when
        // both are present; for example {"Comment":"a","Content":"b"} leaves mComment as "b".
        if (!jobject.isNull("Comment")) {
            mComment = jobject.getString("Comment");
        }
        if (!jobject.isNull("Content")) {
            mComment = jobject.getString("Content");
        }
        if (!jobject.isNull("RealName")) {
            mRealName = jobject.getString("RealName");
        }
        if (!jobject.isNull("ReceiveMsgSN")) {
            mReceiveMsgSN = jobject.getString("ReceiveMsgSN");
        }
        if (!jobject.isNull("ReceivedRealName")) {
            mReceivedRealName = jobject.getString("ReceivedRealName");
        }
        // getInt also takes a numeric string such as "2"; a value that is not numeric throws
        // JSONException.
        if (!jobject.isNull("Category")) {
            mCategory = jobject.getInt("Category");
        }
    }
}
