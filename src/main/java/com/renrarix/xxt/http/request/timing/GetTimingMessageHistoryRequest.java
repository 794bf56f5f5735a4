/*
 * Configures one paged GetTimingMessageHistory call on the URL_TYPE_SSL host.
 */
package com.renrarix.xxt.http.request.timing;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTimingMessageHistoryRequest extends HttpRequest {
    public GetTimingMessageHistoryRequest(Class<? extends BaseEntity> cls, String token, int pageSize, int pageIndex) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_SSL;
        mUrl = "GetTimingMessageHistory";
        mParams.put("Token", token);
        // Both paging values come from the caller and are sent unchecked as decimal text, so a
        // pageSize of 20 and a pageIndex of 1 become "20" and "1".
        mParams.put("PageSize", (pageSize + ""));
        mParams.put("PageIndex", (pageIndex + ""));
    }

}
