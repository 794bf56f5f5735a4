/*
 * Keeps the book ID and index offset a page request was made with, so the returned page can be
 * matched to its book and position.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 获取课本页
 */
public class GetBookPageResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mBookId;
    private long mIndexOffset;

    public GetBookPageResponse(long bookId, long indexOffset) {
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
