/*
 * Sets up an UpdatePatrolPoint call to the access-control host, sending the token, the id as
 * decimal text, name, code, memo and img.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UpdatePatrolPointRequest extends HttpRequest {

    public UpdatePatrolPointRequest(Class<? extends BaseEntity> clazz, String token, long id, String name, String code, String memo, String img) {
        mBaseEntityClass = clazz;
        mHostAddressType = URL_TYPE_ACCESSCONTROL;
        mUrl = "UpdatePatrolPoint";

        mParams.put("Token", token);
        mParams.put("ID", id+"");
        // Keys keep their mixed case: name, code and memo are lower-case, while Img is
        // capitalised.
        mParams.put("name", name);
        mParams.put("code", code);
        mParams.put("Img", img);
        mParams.put("memo", memo);
    }

}
