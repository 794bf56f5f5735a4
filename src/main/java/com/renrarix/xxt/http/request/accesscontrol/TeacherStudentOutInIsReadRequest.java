/*
 * Sets up a TeacherStudentOutInIsRead call to the access-control host; the constructor records the
 * response class and endpoint, then sends Token and the id as decimal text.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class TeacherStudentOutInIsReadRequest extends HttpRequest {

    public TeacherStudentOutInIsReadRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "TeacherStudentOutInIsRead";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
