/*
 * Sets up a GetTodayPatrolTaskList call to the access-control host; the constructor fills the
 * inherited response class, host type and endpoint, then Token, decimal ID and Size "10".
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetTodayPatrolTaskListRequest extends HttpRequest {

    public GetTodayPatrolTaskListRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "GetTodayPatrolTaskList";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
        mParams.put("Size", "10");
    }

}
