/*
 * Configures one GetWrongCategory call on the URL_TYPE_HW host.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取错题本分类列表
 */
public class GetWrongCategoryRequest extends HttpRequest {

    public GetWrongCategoryRequest(Class<? extends BaseEntity> cls, String token, long id) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "GetWrongCategory";
        mParams.put("Token", token);
        // Paging is hard-coded to pageIndex 1 and pageSize 10, so only the token and the long id
        // vary between requests.
        mParams.put("pageIndex", "1");
        mParams.put("pageSize", "10");
        mParams.put("id", (id + ""));
    }

}
