/*
 * Sets up a GetPatrolPointList call to the access-control host; the constructor stores the
 * response class and endpoint, then adds Token, ID as decimal text, and a fixed Size of "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPatrolPointListRequest extends HttpRequest {

    public GetPatrolPointListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetPatrolPointList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
