/*
 * Sets up a GetTeacherStudentProcessedList call to the access-control host; only token and id vary
 * per instance, while endpoint, host type and Size "10" are fixed.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherStudentProcessedListRequest extends HttpRequest {

    public GetTeacherStudentProcessedListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTeacherStudentProcessedList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
