/*
 * Configures one paged GetTimingMessage call on the URL_TYPE_SSL host, taking the same token,
 * pageSize and pageIndex inputs as the history request.
 */
package com.renrarix.xxt.http.request.timing;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTimingMessageRequest extends HttpRequest {
    public GetTimingMessageRequest(Class<? extends BaseEntity> cls, String token, int pageSize, int pageIndex) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_SSL;
        mUrl = "GetTimingMessage";
        mParams.put("Token", token);
        // The ints are passed through unchanged as text, and no bounds are applied here.
        mParams.put("PageSize", (pageSize + ""));
        mParams.put("PageIndex", (pageIndex + ""));
    }

}
