/*
 * Stores the course, book, order and page numbers of a request that deletes a favourite book page.
 * The values are fixed when the object is built and no save step is defined.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DelBookFavPageResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mBookId;
    private long mCourseId;
    private long mOrderId;
    private long mPageNo;

    /**
     * Argument order is course, book, order, page; callers must not swap the first two.
     */
    public DelBookFavPageResponse(long courseId, long bookId, long orderId, long pageNo) {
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
