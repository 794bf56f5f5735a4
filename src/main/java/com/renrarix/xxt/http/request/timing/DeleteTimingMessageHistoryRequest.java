/*
 * Sets up one DeleteTimingMessageHistory call on the URL_TYPE_SSL host for a single record.
 */
package com.renrarix.xxt.http.request.timing;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeleteTimingMessageHistoryRequest extends HttpRequest {
    public DeleteTimingMessageHistoryRequest(Class<? extends BaseEntity> cls, String token, long id) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_SSL;
        mUrl = "DeleteTimingMessageHistory";
        mParams.put("Token", token);
        // The key is named IDs, but the constructor takes one long, so each request names exactly
        // one ID, for example "5".
        mParams.put("IDs", (id + ""));
    }

}
