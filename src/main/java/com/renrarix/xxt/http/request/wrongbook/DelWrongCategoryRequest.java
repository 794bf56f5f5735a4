/*
 * Configures one DelWrongCategory call on the URL_TYPE_HW host with a token and a category ID.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 删除错题本分类
 */
public class DelWrongCategoryRequest extends HttpRequest {

    public DelWrongCategoryRequest(Class<? extends BaseEntity> cls, String token, int id) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "DelWrongCategory";
        mParams.put("Token", token);
        // This key is lowercase "id", unlike the "Id" used by the wrong-question delete.
        mParams.put("id", (id + ""));
    }

}
