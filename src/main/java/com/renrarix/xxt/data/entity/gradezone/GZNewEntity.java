/*
 * Models one entry with text content, author name, creation date, image IDs, praises and comments.
 * parseEntity fills the fields that come from JSON, building nested GZPraiseEntity and
 * GZCommentEntity objects from the PraiseIds and CommentList arrays and collecting image IDs from
 * ImageIds. The other fields are never read from JSON and are kept through setters: position,
 * AllowOpen, class ID, batch number, request count, photo paths and tags, and the publishing,
 * reply and single-line flags. While the publishing flag is set, getImageIds derives its list from
 * the photo paths and tags instead of the parsed IDs.
 */
package com.renrarix.xxt.data.entity.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GZNewEntity extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mId;

    private String mSN = "";

    private String mContent = "";

    private String mCreateDate = "";

    private String mRealName = "";

    /**
     * Defaults to 1 and keeps that value when the JSON has no AllowComment.
     */
    private int mAllowComment = 1;

    private int mAllowOpen;

    private int mCommentCount = 0;

    /**
     * Stays -1 unless the JSON carries a non-empty MyPraiseId.
     */
    private int mMyPraiseId = -1;

    private long mClassId;

    private long mBatchNumber;

    private int mRequestCount;

    private String mFavoriteBlog = "";

    /**
     * The three lists start empty rather than null, and parseEntity adds to them without clearing.
     * Parsing into one instance twice therefore duplicates images, praises and comments.
     */
    private List<String> mImageIds = new ArrayList<String>();

    private List<GZPraiseEntity> mPraises = new ArrayList<GZPraiseEntity>();

    private List<GZCommentEntity> mComments = new ArrayList<GZCommentEntity>();

    private boolean mZanSingleLine = true;

    private int mPosition;

    private String mPhotoPaths = "";

    private String mPhotoTags = "";

    private boolean mPublishing;

    private boolean mPublishComplete;

    private boolean mReplyIsClosed = true;

    public int getPosition() {
        return mPosition;
    }


    public void setPosition(int position) {
        this.mPosition = position;
    }


    public int getId() {
        return mId;
    }


    public void setId(int id) {
        this.mId = id;
    }


    public String getSN() {
        return mSN;
    }


    public void setSN(String sN) {
        this.mSN = sN;
    }


    public String getContent() {
        return mContent;
    }


    public void setContent(String content) {
        this.mContent = content;
    }


    public String getCreateDate() {
        return mCreateDate;
    }


    public void setCreateDate(String createDate) {
        this.mCreateDate = createDate;
    }


    public String getRealName() {
        return mRealName;
    }


    public void setRealName(String realName) {
        this.mRealName = realName;
    }


    public int getAllowComment() {
        return mAllowComment;
    }


    public void setAllowComment(int allowComment) {
        this.mAllowComment = allowComment;
    }


    public int getCommentCount() {
        return mCommentCount;
    }


    public void setCommentCount(int commentCount) {
        this.mCommentCount = commentCount;
    }


    public String getFavoriteBlog() {
        return mFavoriteBlog;
    }


    public void setFavoriteBlog(String favoriteBlog) {
        this.mFavoriteBlog = favoriteBlog;
    }


    public int getMyPraiseId() {
        return mMyPraiseId;
    }


    public void setMyPraiseId(int myPraiseId) {
        this.mMyPraiseId = myPraiseId;
    }


    /**
     * While publishing, returns a new list: getPhotoPaths split on commas, then getPhotoTags split
     * on commas, skipping pieces that StringUtil.isEmpty rejects. For example, paths "p1,p2" and
     * tags "t1" give [p1, p2, t1]. Otherwise it returns the parsed list itself, so a caller's
     * changes reach this entity only in that case.
     */
    public List<String> getImageIds() {
        if (!isPublishing()) {
            return mImageIds;
        }
        else {
            List<String> imageIds = new ArrayList <String>();
            String[] paths=getPhotoPaths().split(",");
            String[] tags=getPhotoTags().split(",");
            for(int i=0;i<paths.length;i++)
            {
                if(StringUtil.isEmpty(paths[i]))
                {
                    continue;
                }
                imageIds.add(paths[i]);
            }
            for(int i=0;i<tags.length;i++)
            {
                if(StringUtil.isEmpty(tags[i]))
                {
                    continue;
                }
                imageIds.add(tags[i]);
            }
            return imageIds;
        }
    }


    /**
     * Replaces the list outright; the entity keeps the caller's list object.
     */
    public void setImageIds(List<String> imageIds) {
        this.mImageIds = imageIds;
    }


    public List<GZPraiseEntity> getPraises() {
        return mPraises;
    }


    /**
     * Joins the praisers' real names, each followed by "、", then cuts off the last separator; for
     * example, names A and B give "A、B、" and then "A、B".
     */
    public String getPraisesString() {
        String string = "";
        for (GZPraiseEntity praise : mPraises) {
            string = string + praise.getRealName() + "、";
        }
        // With no praises the string is still empty, and substring(0, -1) would throw, so this
        // returns "" first.
        if (StringUtil.isEmpty(string)) {
            return "";
        }
        return string.substring(0, string.length() - 1);
    }


    public void setPraises(List<GZPraiseEntity> praises) {
        this.mPraises = praises;
    }


    public List<GZCommentEntity> getComments() {
        return mComments;
    }


    public void setComments(List<GZCommentEntity> comments) {
        this.mComments = comments;
    }


    public boolean isZanSingleLine() {
        return mZanSingleLine;
    }


    public void setZanSingleLine(boolean zanSingleLine) {
        this.mZanSingleLine = zanSingleLine;
    }


    public int getAllowOpen() {
        return mAllowOpen;
    }


    public void setAllowOpen(int allowOpen) {
        this.mAllowOpen = allowOpen;
    }


    public long getClassId() {
        return mClassId;
    }


    public void setClassId(long classId) {
        this.mClassId = classId;
    }


    public String getPhotoPaths() {
        return mPhotoPaths;
    }


    public void setPhotoPaths(String photoPaths) {
        this.mPhotoPaths = photoPaths;
    }


    public String getPhotoTags() {
        return mPhotoTags;
    }


    public void setPhotoTags(String photoTags) {
        this.mPhotoTags = photoTags;
    }


    public long getBatchNumber() {
        return mBatchNumber;
    }


    public void setBatchNumber(long batchNumber) {
        this.mBatchNumber = batchNumber;
    }


    public int getRequestCount() {
        return mRequestCount;
    }


    public void setRequestCount(int requestCount) {
        this.mRequestCount = requestCount;
    }


    public boolean isPublishing() {
        return mPublishing;
    }


    public void setPublishing(boolean publishing) {
        this.mPublishing = publishing;
    }


    public boolean isPublishComplete() {
        return mPublishComplete;
    }


    public void setPublishComplete(boolean publishComplete) {
        this.mPublishComplete = publishComplete;
    }


    public boolean isReplyClosed() {
        return mReplyIsClosed;
    }


    public void setReplyIsClosed(boolean replyIsClosed) {
        this.mReplyIsClosed = replyIsClosed;
    }


    @Override
    public void parseEntity(String json) throws JSONException {
        // Keys that are missing or JSON null leave fields at their current values.
        JSONObject jobject = new JSONObject(json);
        if (!jobject.isNull("Id")) {
            mId = jobject.getInt("Id");
        }
        if (!jobject.isNull("SN")) {
            mSN = jobject.getString("SN");
        }
        if (!jobject.isNull("Content")) {
            mContent = jobject.getString("Content");
        }
        if (!jobject.isNull("CreateDate")) {
            mCreateDate = jobject.getString("CreateDate");
        }
        if (!jobject.isNull("RealName")) {
            mRealName = jobject.getString("RealName");
        }
        if (!jobject.isNull("AllowComment")) {
            mAllowComment = jobject.getInt("AllowComment");
        }
        if (!jobject.isNull("CommentCount")) {
            mCommentCount = jobject.getInt("CommentCount");
        }
        if (!jobject.isNull("FavoriteBlog")) {
            mFavoriteBlog = jobject.getString("FavoriteBlog");
        }
        // MyPraiseId is read as a string first so that an empty-string value is skipped instead of
        // reaching getInt, which would throw on it; the field then keeps -1.
        if ((!jobject.isNull("MyPraiseId")) && (!StringUtil.isEmpty(jobject.getString("MyPraiseId")))) {
            mMyPraiseId = jobject.getInt("MyPraiseId");
        }
        // Each ImageIds element must be a JSON object, and only its Id value is kept, as a string.
        // An element that is not an object throws JSONException.
        if (!jobject.isNull("ImageIds")) {
            JSONArray jsonArray = jobject.getJSONArray("ImageIds");
            int count = jsonArray.length();
            for (int index = 0; index < count; index++) {
                JSONObject imageObject = jsonArray.getJSONObject(index);
                mImageIds.add(imageObject.getString("Id"));
            }
        }
        // PraiseIds holds full praise objects, not bare IDs: each element's string form goes to
        // GZPraiseEntity.parseEntity.
        if (!jobject.isNull("PraiseIds")) {
            JSONArray jsonArray = jobject.getJSONArray("PraiseIds");
            int count = jsonArray.length();
            for (int index = 0; index < count; index++) {
                GZPraiseEntity praise = new GZPraiseEntity();
                praise.parseEntity(jsonArray.getString(index));
                mPraises.add(praise);
            }
        }
        // CommentList entries become GZCommentEntity objects. mCommentCount is read separately
        // from CommentCount and is not derived from this list's length.
        if (!jobject.isNull("CommentList")) {
            JSONArray jsonArray = jobject.getJSONArray("CommentList");
            int count = jsonArray.length();
            for (int index = 0; index < count; index++) {
                GZCommentEntity comment = new GZCommentEntity();
                comment.parseEntity(jsonArray.getString(index));
                mComments.add(comment);
            }
        }
    }
}
