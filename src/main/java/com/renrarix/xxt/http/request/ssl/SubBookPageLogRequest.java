/*
 * Prepares one SubmitBookPageLog call on the URL_TYPE_ES host, carrying a token plus the book and
 * page being logged.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * Description: 提交电子书操作记录
 */

public class SubBookPageLogRequest extends HttpRequest {

    public SubBookPageLogRequest(Class<? extends BaseEntity> cls, String token, long bookId, long pageId) {
        mHostAddressType = URL_TYPE_ES;
        mBaseEntityClass = cls;
        mUrl = "SubmitBookPageLog";

        mParams.put("Token", token);
        // The long IDs are sent as decimal text, for example a pageId of 12 as "12".
        mParams.put("BookID", bookId + "");
        mParams.put("PageID", pageId + "");

    }

}
