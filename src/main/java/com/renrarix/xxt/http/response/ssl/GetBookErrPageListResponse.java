/*
 * Keeps the book ID and index offset an error-page list request was made with, so the result can
 * be matched to the book and position it was asked for.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 获取错题本列表
 */
public class GetBookErrPageListResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mBookId;
    private long mIndexOffset;

    public GetBookErrPageListResponse(long bookId, long indexOffset) {
        mBookId = bookId;
        mIndexOffset = indexOffset;
    }

    public long getBookId() {
        return mBookId;
    }

    public long getIndexOffset() {
        return mIndexOffset;
    }
}
