/*
 * Describes the GetCheckCodeSendSMS call, which sends only the mobile number, with mNeedHeadInfo
 * cleared and no token or host type.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 重新获取验证码
 * 
 */
public class ReacquireCheckCodeRequest extends HttpRequest {
    public ReacquireCheckCodeRequest(Class<? extends BaseEntity> clasz,
            String mobile) {
        mNeedHeadInfo = false;
        mBaseEntityClass = clasz;

        mUrl = "GetCheckCodeSendSMS";

        mParams.put("Mobile", mobile);
    }
}
