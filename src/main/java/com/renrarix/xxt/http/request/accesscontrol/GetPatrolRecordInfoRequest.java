/*
 * Sets up a GetPatrolRecordInfo call to the access-control host with just Token and ID; unlike the
 * list calls, it adds no Size parameter.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPatrolRecordInfoRequest extends HttpRequest {

    public GetPatrolRecordInfoRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetPatrolRecordInfo";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
