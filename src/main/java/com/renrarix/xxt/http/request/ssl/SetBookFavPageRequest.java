/*
 * Configures one SetBookFavoritePage call on the URL_TYPE_ES host, with cls naming the entity type
 * for the reply.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SetBookFavPageRequest extends HttpRequest {

    public SetBookFavPageRequest(Class<? extends BaseEntity> cls, String token, long bookID, long pageID) {
        mHostAddressType = URL_TYPE_ES;
        mBaseEntityClass = cls;
        mUrl = "SetBookFavoritePage";

        mParams.put("Token", token);
        // Concatenating with an empty string sends each ID in decimal, so a bookID of 42 becomes
        // "42".
        mParams.put("BookID", bookID + "");
        mParams.put("PageID", pageID + "");

    }

}
