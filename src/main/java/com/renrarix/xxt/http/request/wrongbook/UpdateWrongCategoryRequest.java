/*
 * Configures one UpdateWrongCategory call on the URL_TYPE_HW host.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 修改错题本分类名称
 */
public class UpdateWrongCategoryRequest extends HttpRequest {

    public UpdateWrongCategoryRequest(Class<? extends BaseEntity> cls, String token, String name, long id) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "UpdateWrongCategory";
        mParams.put("Token", token);
        // The new name is sent as given, and the long id, which comes last in the constructor, is
        // sent as decimal text.
        mParams.put("Name", name);
        mParams.put("id", (id + ""));
    }

}
