package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GZUnreadEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mClassID;

    /**
     * Id of the newest blog already seen in this class.
     */
    private long mBlogId;

    /**
     * Id of the newest comment already seen in this class.
     */
    private long mCommentId;

    private int mBlogCount;

    private int mCommentCount;

    public int getClassID() {
        return mClassID;
    }


    public void setClassID(int classID) {
        this.mClassID = classID;
    }


    public long getBlogId() {
        return mBlogId;
    }


    public void setBlogId(long blogId) {
        this.mBlogId = blogId;
    }


    public long getCommentId() {
        return mCommentId;
    }


    public void setCommentId(long commentId) {
        this.mCommentId = commentId;
    }


    public int getBlogCount() {
        return mBlogCount;
    }


    public void setBlogCount(int blogCount) {
        this.mBlogCount = blogCount;
    }


    public int getCommentCount() {
        return mCommentCount;
    }


    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }


    /**
     * One element of the "jsonlist" sent by GetNoReadBlogCount: the class and the last ids seen.
     */
    public String jsonToString() throws JSONException {
        JSONObject jobject = new JSONObject();
        jobject.put("ClassID", mClassID);
        jobject.put("BlogId", mBlogId);
        jobject.put("CommentId", mCommentId);
        return jobject.toString();
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        JSONObject jobject = new JSONObject(json);
        if (!jobject.isNull("ClassID")) {
            mClassID = jobject.getInt("ClassID");
        }
        if (!jobject.isNull("BlogId")) {
            mBlogId = jobject.getLong("BlogId");
        }
        if (!jobject.isNull("CommentId")) {
            mCommentId = jobject.getLong("CommentId");
        }
        if (!jobject.isNull("BlogCount")) {
            mBlogCount = jobject.getInt("BlogCount");
        }
        if (!jobject.isNull("CommentCount")) {
            mCommentCount = jobject.getInt("CommentCount");
        }
    }
}
