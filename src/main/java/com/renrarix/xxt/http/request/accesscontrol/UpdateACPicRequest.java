/*
 * Sets up a POST to the upload service; the token comes from GlobalManager via the context, and
 * the file name travels as the filename parameter.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import android.content.Context;

import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UpdateACPicRequest extends HttpRequest {

    public UpdateACPicRequest(Class<? extends BaseEntity> clazz, Context context, String flieName, String id) {
        mBaseEntityClass = clazz;

        String token = GlobalManager.getToken(context);

        mHostAddressType = URL_TYPE_UPLOADSERVICE;
        // For id "5" at 1000 ms this yields UploadAttach/<token>/5/0/png/FK/1000.
        mUrl = "UploadAttach/" + token + "/" + id + "/0/png/FK/" + System.currentTimeMillis();

        mParams.put("filename", flieName);

        mHttpMethod = HTTP_METHOD_POST;
    }

}
