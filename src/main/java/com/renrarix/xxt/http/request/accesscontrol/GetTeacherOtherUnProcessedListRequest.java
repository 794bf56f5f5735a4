/*
 * Sets up a GetTeacherOtherUnProcessedList call to the access-control host with Token, the long id
 * converted to decimal text, and a Size parameter that is always "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherOtherUnProcessedListRequest extends HttpRequest {

    public GetTeacherOtherUnProcessedListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTeacherOtherUnProcessedList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
