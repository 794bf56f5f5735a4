/*
 * Describes the GetMobilePassword call, sent with mNeedHeadInfo cleared, carrying org code, the
 * user ID under the key userID, and mobile; no host type is set, so the HttpRequest default
 * applies.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取手机密码接口
 * 
 */
public class GetMobilePasswordRequest extends HttpRequest {
    public GetMobilePasswordRequest(Class<? extends BaseEntity> clasz,
            String OrgCode, String UserID, String Mobile) {
        mNeedHeadInfo = false;
        mBaseEntityClass = clasz;
        mUrl = "GetMobilePassword";
        mParams.put("OrgCode", OrgCode);
        mParams.put("userID", UserID);
        mParams.put("Mobile", Mobile);
    }
}
