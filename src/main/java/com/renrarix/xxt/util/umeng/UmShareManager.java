/*
 * Builds and opens a Umeng share board for one of three content kinds: plain text, a bitmap image
 * or a web link. Callers first fill the title, description, message, bitmap and URL through the
 * setters, then call shareInitialize with a type code. That call wraps the stored state in a new
 * ShareAction with an UmShareListener callback and opens it. shareClose later dismisses whichever
 * action is stored.
 */
package com.renrarix.xxt.util.umeng;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.NormalUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * 友盟分享
 */
public class UmShareManager {
    /**
     * Type codes that shareInitialize compares against to pick which content is shared.
     */
    public static int SHARE_TEXT = 0x01;
    public static int SHARE_HTTPIMAGE = 0x02;
    public static int SHARE_URL = 0x03;

    private Activity activity;                                //上下文
    /**
     * Empty defaults mean fields that were never set reach the SDK as empty text rather than null.
     */
    private String title = "", description = "", message = "";//标题、描述、内容
    private UMImage umHttpImage = null;                       //分享图片
    private UMWeb uMWeb = null;                               //网页
    private Bitmap bitmap = null;                             //Bitmap图片
    private String url = "";                                  //网页链接
    private ShareAction shareAction = null;                   //分享框

    public UmShareManager(Activity activity) {
        this.activity = activity;
    }


    public UmShareManager(Activity activity, ShareAction shareAction) {
        this.activity = activity;
        this.shareAction = shareAction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShareAction getShareAction() {
        return shareAction;
    }

    public void setShareAction(ShareAction shareAction) {
        this.shareAction = shareAction;
    }

    /**
     * Builds from the activity argument rather than the one given to the constructor. A type code
     * matching none of the three skips construction, so the previously stored shareAction is the
     * one opened.
     */
    public void shareInitialize(Activity activity, int shareType, String httpImageUrl) {
        UmShareListener umShareListener = new UmShareListener(activity);
        if (SHARE_TEXT == shareType) {
            this.shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE).withText(message).setCallback(umShareListener);
        } else if (SHARE_HTTPIMAGE == shareType) {
            // Returning here skips opening the board, so the earlier shareAction stays in place.
            if (bitmap == null) {
                NormalUtil.showToast(activity, R.string.umeng_share_image_empty);
                return;
            }
            umHttpImage = new UMImage(activity, bitmap);
            // The same bitmap serves as both the shared image and its thumbnail.
            umHttpImage.setThumb(new UMImage(activity, bitmap));
            this.shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withMedia(umHttpImage).setCallback(umShareListener);
        } else if (SHARE_URL == shareType) {
            UMImage urlImage = null;
            // Without a bitmap the link thumbnail stays null; the title and description come from
            // the setters.
            if (bitmap != null) {
                urlImage = new UMImage(activity, bitmap);
            }
            uMWeb = new UMWeb(url);
            uMWeb.setTitle(title);
            uMWeb.setDescription(description);
            uMWeb.setThumb(urlImage);
            this.shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withMedia(uMWeb).setCallback(umShareListener);
        }
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        // Removes the background shape behind each icon on the board.
        shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
        this.shareAction.open(shareBoardConfig);
    }

    /**
     * Does nothing while no ShareAction is stored, for example after the one-argument constructor
     * and before shareInitialize.
     */
    public void shareClose() {
        if (shareAction != null) {
            shareAction.close();
        }
    }

}
