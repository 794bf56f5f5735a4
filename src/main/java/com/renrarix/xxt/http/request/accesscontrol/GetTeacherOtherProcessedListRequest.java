/*
 * Sets up a GetTeacherOtherProcessedList call to the access-control host; the constructor stores
 * the response class and endpoint, then sends Token, the id as decimal text, and Size "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherOtherProcessedListRequest extends HttpRequest {

    public GetTeacherOtherProcessedListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTeacherOtherProcessedList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
