/*
 * Prepares one AddWrongCategory call on the URL_TYPE_HW host.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 添加错题本分类
 */
public class AddWrongCategoryRequest extends HttpRequest {

    public AddWrongCategoryRequest(Class<? extends BaseEntity> cls, String token, String name) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "AddWrongCategory";
        mParams.put("Token", token);
        // The category name is put in as given, without trimming or encoding here, under the key
        // Name.
        mParams.put("Name", name);
    }

}
