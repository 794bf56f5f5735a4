/*
 * Configures one SubmitPaperLog call on the URL_TYPE_ES host with a token, a paper ID and
 * free-text content.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SubmitPaperLogRequest extends HttpRequest {

    public SubmitPaperLogRequest(Class<? extends BaseEntity> cls, String token, long paperId, String content) {
        mHostAddressType = URL_TYPE_ES;
        mBaseEntityClass = cls;
        mUrl = "SubmitPaperLog";

        // Appending "" means a null token or null content is sent as the text "null" rather than
        // as null.
        mParams.put("Token", token + "");
        mParams.put("PaperID", paperId + "");
        mParams.put("Content", content + "");

    }

}
