/*
 * Configures one SubmitPaper call on the URL_TYPE_ES host, passing the answers and score as
 * strings exactly as the caller formatted them.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SubmitPaperRequest extends HttpRequest {

    public SubmitPaperRequest(Class<? extends BaseEntity> cls, String token, long paperId, String startTime, long examTime,
            String allAnswer, String wrongAnswer, String score) {
        mHostAddressType = URL_TYPE_ES;
        mBaseEntityClass = cls;
        mUrl = "SubmitPaper";

        // Each value goes through + "", so null strings arrive as "null" and an examTime of 90 as
        // "90". Only paperId and examTime are converted from numbers.
        mParams.put("Token", token + "");
        mParams.put("PaperID", paperId + "");
        mParams.put("StartTime", startTime + "");
        mParams.put("ExamTime", examTime + "");
        mParams.put("AllAnswer", allAnswer + "");
        mParams.put("WrongAnswer", wrongAnswer + "");
        mParams.put("Score", score + "");

    }

}
