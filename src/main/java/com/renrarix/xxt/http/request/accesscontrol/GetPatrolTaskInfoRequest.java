/*
 * Sets up a GetPatrolTaskInfo call to the access-control host; here the ID arrives as a String and
 * goes into the parameters unchanged, with no number conversion.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPatrolTaskInfoRequest extends HttpRequest {

    public GetPatrolTaskInfoRequest(Class<? extends BaseEntity> clazz, String token, String id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetPatrolTaskInfo";

        mParams.put("Token", token);
        mParams.put("ID", id);
    }

}
