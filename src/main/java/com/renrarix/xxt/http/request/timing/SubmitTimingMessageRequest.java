/*
 * Configures one SubmitTimingMessage form POST on the URL_TYPE_UPLOADSERVICE host, carrying
 * recipients, content and send time.
 */
package com.renrarix.xxt.http.request.timing;

import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubmitTimingMessageRequest extends HttpRequest {
    public SubmitTimingMessageRequest(Class<? extends BaseEntity> cls, String token, SendEntity sendEntity, String content, String date) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_UPLOADSERVICE;
        mUrl = "SubmitTimingMessage";
        // all fields are URL-encoded into a single "key" parameter
        String key = "";
        try {
            key = "token=" + URLEncoder.encode(token, "UTF-8");
            // A null SNs or names value, like a null token, content or date, makes URLEncoder
            // throw NullPointerException.
            key += "&recObject=" + URLEncoder.encode(sendEntity.getSNs(), "UTF-8");
            key += "&recName=" + URLEncoder.encode(sendEntity.getNames(), "UTF-8");
            // Encoding escapes separators inside values, so content of "a b&c" becomes "a+b%26c".
            key += "&content=" + URLEncoder.encode(content, "UTF-8");
            key += "&sendTime=" + URLEncoder.encode(date, "UTF-8");
            key += "&msgType=" + URLEncoder.encode("1", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The put comes after the try block, so a failed encoding would still send the pairs built
        // so far.
        mParams.put("key", key);
        mHttpMethod = HTTP_METHOD_POST_FORM;

    }

}
