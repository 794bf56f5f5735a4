/*
 * Sets up a GetPatrolRecordList call to the access-control host; id is appended to "" to become
 * text such as "7", and Size is hard-coded to "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPatrolRecordListRequest extends HttpRequest {

    public GetPatrolRecordListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetPatrolRecordList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
