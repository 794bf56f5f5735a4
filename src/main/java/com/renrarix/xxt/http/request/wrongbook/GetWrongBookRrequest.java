/*
 * Configures one GetWrongBook call on the URL_TYPE_HW host.
 */
package com.renrarix.xxt.http.request.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetWrongBookRrequest extends HttpRequest {
    public GetWrongBookRrequest(Class<? extends BaseEntity> cls, String token, int categoryid, int id, String date, int dir, int cur) {
        this.mBaseEntityClass = cls;
        mHostAddressType = URL_TYPE_HW;
        mUrl = "GetWrongBook";
        mParams.put("Token", token);
        // Every request asks for pageIndex 1 and pageSize 10, because these are not constructor
        // arguments.
        mParams.put("pageIndex", "1");
        mParams.put("pageSize", "10");
        // categoryid comes before id in the constructor and both are ints, so swapped arguments
        // compile silently.
        mParams.put("id", (id + ""));
        mParams.put("categoryid", (categoryid + ""));
        mParams.put("date", date);
        mParams.put("dir", (dir + ""));
        mParams.put("cur", cur + "");
    }

}
