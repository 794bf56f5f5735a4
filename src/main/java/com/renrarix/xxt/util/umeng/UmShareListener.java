/*
 * Android listener passed to the Umeng share SDK that reports share failures as a short toast; the
 * start, result and cancel callbacks do nothing. The activity given at construction supplies both
 * the toast context and the string resources.
 */
package com.renrarix.xxt.util.umeng;

import android.app.Activity;
import android.widget.Toast;

import com.renrarix.xxt.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UmShareListener implements UMShareListener {

    private Activity activity;

    public UmShareListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        String errorMessage = throwable.getMessage();
        // A failure message containing this fixed substring gets the app-not-installed text; a
        // null message or any other failure falls back to the generic share error.
        if (errorMessage != null && errorMessage.contains("没有安装应用")) {
            Toast.makeText(activity, activity.getResources().getText(R.string.umeng_share_app_not_install), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getResources().getText(R.string.umeng_share_err), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
