/*
 * Carries the type, ID and index of a question-removal request. Type and ID can be changed after
 * construction through their setters; the index cannot.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DelEFQuestionResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;

    private int mType;
    private long mID;
    private int mIndex;

    public DelEFQuestionResponse(int type, long id, int index) {
        mType = type;
        mID = id;
        mIndex = index;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getID() {
        return mID;
    }

    public void setID(long id) {
        this.mID = id;
    }

    public int getIndex() {
        return mIndex;
    }
}
