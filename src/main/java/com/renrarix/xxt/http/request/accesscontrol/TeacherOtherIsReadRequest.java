/*
 * Sets up a TeacherOtherIsRead call to the access-control host with two parameters, Token and the
 * long id rendered as decimal text such as "3".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class TeacherOtherIsReadRequest extends HttpRequest {

    public TeacherOtherIsReadRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "TeacherOtherIsRead";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
