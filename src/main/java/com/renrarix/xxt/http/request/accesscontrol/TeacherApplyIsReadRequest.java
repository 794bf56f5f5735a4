/*
 * Sets up a TeacherApplyIsRead call to the access-control host; the parameters are just Token and
 * ID, with the long id converted to text by appending it to "".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class TeacherApplyIsReadRequest extends HttpRequest {

    public TeacherApplyIsReadRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "TeacherApplyIsRead";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
