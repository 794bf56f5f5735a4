/*
 * Sets up one DeleteTimingMessage call on the URL_TYPE_SSL host with a token and one ID.
 */
package com.renrarix.xxt.http.request.timing;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeleteTimingMessageRequest extends HttpRequest {
    public DeleteTimingMessageRequest(Class<? extends BaseEntity> cls, String token, long id) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_SSL;
        mUrl = "DeleteTimingMessage";
        mParams.put("Token", token);
        // Only one ID fits, and it is sent as decimal text under the IDs key.
        mParams.put("IDs", (id + ""));
    }

}
