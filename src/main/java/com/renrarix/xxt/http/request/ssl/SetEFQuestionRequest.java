/*
 * Configures one SetEFQuestion call on the URL_TYPE_ES host, sending a paper ID and a question ID
 * with a token.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * Description:
 * 错题 提交错题到错题本
 */

public class SetEFQuestionRequest extends HttpRequest {

    public SetEFQuestionRequest(Class<? extends BaseEntity> cls, String token, long paperID, long questionID) {
        mHostAddressType = URL_TYPE_ES;
        mBaseEntityClass = cls;
        mUrl = "SetEFQuestion";

        mParams.put("Token", token);
        mParams.put("PaperID", paperID + "");
        mParams.put("QuestionID", questionID + "");
        // Type is not a constructor argument, so every request of this class sends the fixed
        // string "2".
        mParams.put("Type", "2");

    }

}
