/*
 * Prepares one SubmitBookUser call on the URL_TYPE_ES host with only a token and a book ID, and
 * sends the ID as decimal text.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SubmitBookUserRequest extends HttpRequest {

    public SubmitBookUserRequest(Class<? extends BaseEntity> cls, String token, long bookId) {
        mHostAddressType = URL_TYPE_ES;
        mBaseEntityClass = cls;
        mUrl = "SubmitBookUser";

        mParams.put("Token", token);
        mParams.put("BookID", bookId + "");

    }

}
