/*
 * Sets up a TeacherExpressIsRead call to the access-control host; unlike its neighbours it takes
 * an int id, which is sent as decimal text beside Token.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class TeacherExpressIsReadRequest extends HttpRequest {

    public TeacherExpressIsReadRequest(Class<? extends BaseEntity> clazz, String token, int id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "TeacherExpressIsRead";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
