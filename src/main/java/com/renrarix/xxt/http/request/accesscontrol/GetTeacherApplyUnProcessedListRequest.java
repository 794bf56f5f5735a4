/*
 * Sets up a GetTeacherApplyUnProcessedList call to the access-control host; its parameters match
 * the processed variant (Token, decimal ID and Size "10"), and only the endpoint name differs.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherApplyUnProcessedListRequest extends HttpRequest {

    public GetTeacherApplyUnProcessedListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTeacherApplyUnProcessedList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
