/*
 * Keeps the course, book and order IDs of a request that marks a book page as an error page, so
 * the handler can tell which page it concerns.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 标记书本的错误页面
 */
public class SetBookErrPageResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mBookId;
    private long mCourseId;
    private long mOrderId;

    /**
     * Parameters come as course, book, order, unlike the field order.
     */
    public SetBookErrPageResponse(long courseId, long bookId, long orderId) {
        mCourseId = courseId;
        mBookId = bookId;
        mOrderId = orderId;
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
}
