/*
 * Sets up an OtherOut call to the access-control host carrying only Token and the long id as
 * decimal text, with no Size parameter.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class OtherOutRequest extends HttpRequest {

    public OtherOutRequest(Class<? extends BaseEntity> clazz, String token, long id) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "OtherOut";

        mParams.put("Token", token);
        mParams.put("ID", id + "");
    }

}
