/*
 * Keeps the course ID a paper list request was made for; it adds no response handling of its own.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPaperListResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mCourseId;

    public GetPaperListResponse(long courseId) {
        mCourseId = courseId;
    }

    public long getCourseId() {
        return mCourseId;
    }

}
