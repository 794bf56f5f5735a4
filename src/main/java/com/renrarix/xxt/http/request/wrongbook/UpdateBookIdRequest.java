/*
 * Sets up one UpdateBookId call on the URL_TYPE_HW host, sending an id, a bookid and a state with
 * the token.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UpdateBookIdRequest extends HttpRequest {

    public UpdateBookIdRequest(Class<? extends BaseEntity> cls, String token, int id, long bookid, int state) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "UpdateBookId";

        mParams.put("Token", token);
        mParams.put("id", (id + ""));
        mParams.put("bookid", (bookid + ""));
        // All three numbers are sent as decimal text, for example a state of 1 as "1". Their
        // meanings are not checked here.
        mParams.put("state", state + "");

    }

}
