/*
 * Sets up a GetStudentOutInInfo call to the access-control host, sending only Token and the long
 * id turned into its decimal string.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetStudentOutInInfoRequest extends HttpRequest {

    public GetStudentOutInInfoRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetStudentOutInInfo";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
