/*
 * Sets up a GetParentApplyList call on the access-control host by filling inherited fields in the
 * constructor; ID is sent as decimal text (42 becomes "42") and Size is always "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetParentApplyListRequest extends HttpRequest {

    public GetParentApplyListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetParentApplyList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
