/*
 * Sets up a TeacherOtherIsConfirmed call to the access-control host; the constructor sends Token
 * and the long id as decimal text, and adds nothing else.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class TeacherOtherIsConfirmedRequest extends HttpRequest {

    public TeacherOtherIsConfirmedRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "TeacherOtherIsConfirmed";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
