/*
 * Prepares one DelWrongBook call on the URL_TYPE_HW host.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 删除错题
 */
public class DelWrongBookRequest extends HttpRequest {

    public DelWrongBookRequest(Class<? extends BaseEntity> cls, String token, int id) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "DelWrongBook";
        mParams.put("Token", token);
        // The int ID goes under "Id" with a capital I, while the category requests in this package
        // use lowercase "id".
        mParams.put("Id", (id + ""));
    }

}
