/*
 * Sets up a GetTeacherStudentUnProcessedList call to the access-control host; the long id is sent
 * as decimal text, for example 15 as "15", beside Token and a fixed Size "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTeacherStudentUnProcessedListRequest extends HttpRequest {

    public GetTeacherStudentUnProcessedListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTeacherStudentUnProcessedList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
