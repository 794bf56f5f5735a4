/*
 * Stores the course, book, order and page numbers of a request that deletes an error-book page, so
 * the handler knows which page was removed. Every value is fixed at construction and there is no
 * save logic.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 删除错题本页面
 */
public class DelBookErrPageResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mBookId;
    private long mCourseId;
    private long mOrderId;
    private long mPageNo;

    /**
     * Arguments arrive course first, then book, unlike the field order.
     */
    public DelBookErrPageResponse(long courseId, long bookId, long orderId, long pageNo) {
        mCourseId = courseId;
        mBookId = bookId;
        mOrderId = orderId;
        mPageNo = pageNo;
    }

    public long getCourseId() {
        return mCourseId;
    }

    public long getBookId() {
        return mBookId;
    }

    public long getOrderId() {
        return mOrderId;
    }

    public long getPageNo() {
        return mPageNo;
    }
}
