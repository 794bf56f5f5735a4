/*
 * Sets up a GetTeacherApplyProcessedList call to the access-control host; the constructor fills
 * inherited fields and sends Token, the id as decimal text, and a fixed Size of "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherApplyProcessedListRequest extends HttpRequest {

    public GetTeacherApplyProcessedListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTeacherApplyProcessedList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
