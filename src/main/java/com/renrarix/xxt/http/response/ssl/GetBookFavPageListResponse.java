/*
 * Keeps the book ID and index offset of a favourite-page list request, so a result can be tied
 * back to the book and position requested.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetBookFavPageListResponse extends HttpResponse {

    private static final long serialVersionUID = 1L;
    private long mBookId;
    private long mIndexOffset;

    public GetBookFavPageListResponse(long bookId, long indexOffset) {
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
