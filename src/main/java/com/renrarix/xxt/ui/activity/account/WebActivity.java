/*
 * Hosts an in-app browser page: it reads the title, URL and share settings from the launching
 * intent, sets up the WebView with JavaScript, storage and caching, and loads the URL behind a
 * loading view. When a page finishes, injected scripts call back into the JsOperation bridge
 * registered as "client". Those callbacks update the shared title, description and bitmap fields,
 * which the delayed SHARE_WEB message later hands to UmShareManager. The WebView client sends
 * custom-scheme and payment-app links to other apps, and the chrome client handles alerts,
 * fullscreen video and file choosers, whose pending callbacks are answered in onActivityResult or
 * released with null by closeWebView.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.SaveImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.umeng.UmShareManager;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";
    /**
     * The share type defaults to SHARE_WEB when the extra is absent; only TYPE_MY_SCHOOL makes
     * initDatas build the share bitmap from EXTRA_IMAGE instead of from the loaded page.
     */
    public static final String EXTRA_TYPE_SHARE = "extra_type_share";//分享类型
    public static final String EXTRA_NEED_OPEN_IMAGE = "extra_need_open_image";//是否需要打开图片
    public static final String EXTRA_DESCRIPTION = "extra_description";//描述
    public static final String EXTRA_IMAGE = "extra_image";//图片链接

    /**
     * TYPE_HTTP_WEB has the same value as SHARE_WEB, so passing it as the share type gives the
     * page-driven share behaviour.
     */
    public static final int TYPE_HTTP_WEB = 1;
    public static final int TYPE_MY_SCHOOL = 2;

    /**
     * SHARE_WEB serves both as a share type value and as the Handler message code that
     * handleMessage acts on.
     */
    public static final int SHARE_WEB = 1;

    /**
     * Request code for SelectPicActivity; onActivityResult delivers the chosen file to the page
     * only when the result comes back with this code.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    private WebView mWebView;

    private UmShareManager uMShareManager;

    private FrameLayout mFltVideo;
    /**
     * mCustomView stays non-null while a fullscreen video view is attached to mFltVideo;
     * inCustomView and onHideCustomView depend on it. mCustomViewCallback is the callback that
     * must be told when that view goes away.
     */
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Pending file-chooser callbacks: the first takes one Uri (openFileChooser) and the second an
     * array (onShowFileChooser). Each is answered once, with null on cancel or close, and then set
     * to null so it is not answered again.
     */
    protected ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAbovel;

    /**
     * 标题
     */
    private String mTitle;
    /**
     * 网址
     */
    private String mUrl;
    /**
     * 分享类型
     */
    private int mShareType;
    /**
     * 描述
     */
    private String mDescription;
    /**
     * 图片链接
     */
    private String mShareMySchoolImageUrl;
    /**
     * 图片位图
     */
    private Bitmap mImageBitmap;
    /**
     * popupWindow
     */
    private PopupWindow mPopupWindow;
    /**
     * 打开图片
     */
    private boolean needOpenImage;
    /**
     * output and result carry the TYPE_MY_SCHOOL image as PNG bytes between shareMySchoolImageData
     * and getPicFromBytes. imgurl is set by onCreateContextMenu from the pressed image and read by
     * the save menu item.
     */
    private ByteArrayOutputStream output = new ByteArrayOutputStream();
    private String imgurl;
    private byte[] result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        // initDatas must run before initViews, because initViews shows mTitle and loads mUrl.
        initDatas();
        initViews();
        // The share manager is only used later, when the delayed SHARE_WEB message reaches
        // handleMessage.
        uMShareManager = new UmShareManager(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The listener is rebuilt each time the menu opens. Only one item is ever added, at order
        // 0, so case 0 is the save action and anything else is left unhandled.
        final MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getOrder()) {
                    case 0:
                        //base64保存图片
                        SaveImageTask saveImageTask;
                        // For a PNG base64 data URI the prefix is stripped and the rest decoded to
                        // a bitmap; e.g. "data:image/png;base64,AAAA" becomes "AAAA" before
                        // decoding. Any other string goes to SaveImageTask as an image address.
                        // The strip overwrites imgurl itself.
                        if (imgurl.contains("data:image/png;base64,")) {
                            imgurl = imgurl.replace("data:image/png;base64,", "");
                            saveImageTask = new SaveImageTask(mBaseActivity, BitmapUtil.base64toBitmap(imgurl));
                        } else {
                            saveImageTask = new SaveImageTask(mBaseActivity, imgurl);
                        }
                        saveImageTask.setOnDataFinishedListener(new SaveImageTask.OnDataFinishedListener() {
                            @Override
                            public void onDataSuccessfully(Object object) {
                                // The task's result is turned into text with String.valueOf. A
                                // non-empty value is shown inside the success message, and an
                                // empty one is reported as a failure.
                                if (!StringUtil.isEmpty(String.valueOf(object))) {
                                    NormalUtil.showToast(mBaseActivity, getString(R.string.web_iamge_save_success, String.valueOf(object)));
                                } else {
                                    NormalUtil.showToast(mBaseActivity, R.string.web_iamge_save_fail);
                                }
                            }

                            @Override
                            public void onDataFailed() {
                                NormalUtil.showToast(mBaseActivity, R.string.web_iamge_save_fail);
                            }
                        });
                        saveImageTask.execute();
                        return true;
                    default:
                        return false;
                }
            }
        };
        // Only long presses on an image or an image link add the save item; other hits leave the
        // menu empty. getExtra holds the image's URL or data URI, which the listener reads through
        // imgurl.
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            if (hitTestResult != null) {
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    imgurl = hitTestResult.getExtra();
                    // 设置Context Menu
                    menu.add(0, v.getId(), 0, R.string.ac_save_patrol_two_code).setOnMenuItemClickListener(listener);
                }
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Missing string extras leave these fields null, and a missing boolean means image viewing
        // is limited to images marked openImage.
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mShareType = getIntent().getIntExtra(EXTRA_TYPE_SHARE, SHARE_WEB);
        mDescription = getIntent().getStringExtra(EXTRA_DESCRIPTION);
        mShareMySchoolImageUrl = getIntent().getStringExtra(EXTRA_IMAGE);
        needOpenImage = getIntent().getBooleanExtra(EXTRA_NEED_OPEN_IMAGE, false);
        // Only the my-school share type prepares its bitmap here; the web share type gets its
        // image later from getShareImage.
        if (mShareType == TYPE_MY_SCHOOL) {
            shareMySchoolImageData();
        }
    }

    /**
     * 分享我的校园时，传入图片，需要处理成位图
     */
    private void shareMySchoolImageData() {
        // The image view with id div loads the image. Its placeholder and fallback are the same
        // ic_share drawable, and its thumbnail size is the full screen size.
        DynamicImageView dynamicImageView = findViewById(R.id.div);
        mBaseActivity.addBroadcastView(dynamicImageView);
        dynamicImageView.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
        dynamicImageView.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
        dynamicImageView.setReload(true);

        int defaultId = R.drawable.ic_share;
        dynamicImageView.setImageResource(defaultId);
        dynamicImageView.setDefaultSrcResId(defaultId);
        dynamicImageView.requestImage(mShareMySchoolImageUrl);
        // getSrcBitmap is read right after requestImage. When it returns null, result stays null
        // and getPicFromBytes returns null, and handleMessage then falls back to decoding
        // ic_share. A non-null bitmap is compressed to PNG and decoded again into a separate
        // Bitmap.
        Bitmap bitmap = dynamicImageView.getSrcBitmap();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            result = output.toByteArray();
        }
        mImageBitmap = getPicFromBytes(result, null);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_more).setOnClickListener(mOnClickListener);
        TextView title = findViewById(R.id.tv_title);
        title.setText(mTitle);
        mFltVideo = findViewById(R.id.flt_video);
        mWebView = findViewById(R.id.wv);
        // 开启JavaScript支持
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        // 支持放大缩小
        mWebView.getSettings().setSupportZoom(true);
        // 自身适应大小
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // 允许加载网络图片
        mWebView.getSettings().setBlockNetworkImage(false);
        // 允许H5的本地存储
        mWebView.getSettings().setDomStorageEnabled(true);
        // 默认缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启APP缓存
        mWebView.getSettings().setAppCacheEnabled(true);
        // 开启数据库缓存
        mWebView.getSettings().setDatabaseEnabled(true);
        // The clients, bridge and download listener are set before loadUrl so the first page
        // already reaches them. The loading view shown below is dismissed in onPageFinished.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // "client" is the name the injected scripts use as window.client; renaming it breaks every
        // callback from the page.
        mWebView.addJavascriptInterface(new JsOperation(this), "client");
        mWebView.setDownloadListener(new MyDownloadStart());
        // Registering the WebView makes a long press call onCreateContextMenu above.
        mBaseActivity.registerForContextMenu(mWebView);
        mWebView.loadUrl(mUrl);
        showLoadingView();

        // PopupWindow
        mPopupWindow = new PopupWindow(mBaseActivity);
        View window = mLayoutInflater.inflate(R.layout.item_webview_popup, null);
        mPopupWindow.setContentView(window);
        int width = getResources().getDimensionPixelSize(R.dimen.size120);
        int height = getResources().getDimensionPixelSize(R.dimen.size110);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup dismisses it. Focusable lets it take key input such as back.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Both popup entries share mOnClickListener and are told apart by view id.
        window.findViewById(R.id.tv_web).setOnClickListener(mOnClickListener);
        window.findViewById(R.id.tv_share).setOnClickListener(mOnClickListener);
    }

    /**
     * 点击返回按钮的时候,如果有视频,先关闭视频,否则返回
     */
    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video, then steps back through WebView history, and only
        // then closes the page.
        if (inCustomView()) {
            mWebChromeClient.onHideCustomView();
            return;
        }
        final WebView wv = findViewById(R.id.wv);
        if (wv.canGoBack()) {
            wv.goBack();
            return;
        }
        // closeWebView also finishes the activity, so back never falls through to the default
        // behaviour.
        closeWebView();
    }

    @Override
    protected void onDestroy() {
        // After closeWebView has already run from back or the close button, mWebView is null here,
        // so the WebView is not destroyed twice and pending callbacks are not answered twice.
        closeWebView();
        super.onDestroy();
    }

    /**
     * 关闭WebView
     */
    private void closeWebView() {
        // A pending chooser callback is answered with null so the page does not keep waiting for a
        // file after the activity closes.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        } else if (mUploadMessageAbovel != null) {
            mUploadMessageAbovel.onReceiveValue(null);
            mUploadMessageAbovel = null;
        }

        if (mWebView != null) {
            // 关闭webView时，手动释放内存
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        finish();
    }

    public boolean inCustomView() {
        // True while fullscreen video is shown through onShowCustomView.
        return mCustomView != null;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each page finish hides the loading view, reinstalls the image click handlers, then
            // runs three javascript: URLs that pass the title, meta description and first image
            // source to the bridge. When the page has no description meta or no img, that script
            // fails before calling the bridge, so the previous value is kept.
            dismissLoadingView();
            addImageClickListner();
            //js获取页面标题
            mWebView.loadUrl("javascript:window.client.getPageTitle(document.title);");
            //js获取分享描述
            mWebView.loadUrl("javascript:window.client.getShareDescription(document.getElementsByTagName('meta')['description'].content);");
            //js获取分享图片链接
            mWebView.loadUrl("javascript:window.client.getShareImage(document.getElementsByTagName('img')[0].src);");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facIcon) {
            super.onPageStarted(view, url, facIcon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (url.startsWith("msh://")) {//判断是否是自定义的scheme
                // Only a page of the app's own server hands the login token on.
                boolean ownPage = view.getUrl() != null && view.getUrl().startsWith(Constants.HOST_ADDRESS);
                String newurl = ownPage ? url + "&xxttoken=" + GlobalManager.getToken(mBaseActivity) + "&xxtsn=" + GlobalManager.getSN(mBaseActivity) : url;
                Uri uri = Uri.parse(newurl);
                // downloadUrl is read before launching, so it is available if no app can handle
                // the link.
                String downloadUrl = uri.getQueryParameter("downloadUrl");
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // startActivity throws when no app handles the intent. The download prompt
                    // appears only if the link carried a downloadUrl parameter.
                    if (downloadUrl != null) showDownloadAppDialog(downloadUrl);
                }
                // Returning true stops the WebView from trying to load the custom scheme itself.
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When no app takes the payment link, the prompt offers a fixed web address
                    // instead.
                    showDownloadAppDialog("https://d.alipay.com");
                }
                return true;
            }
            // Every other URL gets the default handling and loads in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is shown as a native dialog, and the JS result is confirmed at once, so
            // the script continues without waiting for the user to tap.
            showAlertDialog(message);
            result.confirm();

            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Older chooser path: the single-Uri callback is stored until onActivityResult or
            // closeWebView answers it.
            mUploadMessage = uploadMsg;
            openImageChooserActivity(acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadMessageAbovel = filePathCallback;
            String type = "image/*";
            if (fileChooserParams != null) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    type = acceptTypes[0];
                }
            }
            openImageChooserActivity(type);
            return true;
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // Entering fullscreen forces landscape and hides the WebView before the video view is
            // attached to mFltVideo.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 设置屏幕旋转
            mWebView.setVisibility(View.GONE);

            // When a custom view is already shown, the new one is refused by telling its callback
            // it is hidden right away.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFltVideo.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mFltVideo.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Nothing is done unless onShowCustomView stored a view.
            if (mCustomView == null) {
                return;
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置屏幕旋转
            mCustomView.setVisibility(View.GONE);
            mFltVideo.removeView(mCustomView);
            mCustomView = null;
            mFltVideo.setVisibility(View.GONE);
            // The stored callback is told the view was hidden, which ends fullscreen for the page,
            // and then the WebView is shown again.
            mCustomViewCallback.onCustomViewHidden();
            mWebView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 添加点击图片监听器
     */
    private void addImageClickListner() {
        if (needOpenImage) {//通过WebView查看所有图片
            // Each script gives img elements a click handler that calls window.client.openImage
            // with the clicked src and a shared list. The list variable starts undefined, so two
            // images a and b give "undefineda,b,", and every click sends the full list because the
            // loop has finished first. This branch covers all images; the other covers only images
            // whose alt contains openImage.
            mWebView
                    .loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");var path;for(var i=0;i<objs.length;i++){path+= objs[i].src+\",\";objs[i].onclick=function(){window.client.openImage(this.src,path);}}})()");
        } else {//只查看标识为openImage的图片
            mWebView
                    .loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\");var path;for(var i=0;i<objs.length;i++){if (objs[i].alt.indexOf(\"openImage\")>-1){path+= objs[i].src+\",\";objs[i].onclick=function(){window.client.openImage(this.src,path);}}}})()");
        }
    }

    /**
     * 打开图片选择界面
     */
    private void openImageChooserActivity(String acceptTypes) {
        boolean needFileSelect = false;
        String[] split = acceptTypes.split(",");
        for (int i = 0; i < split.length; i++) {
            needFileSelect = !split[i].contains("image");
        }
        Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
        // SelectPicActivity is started without cropping, with a count of -1, and its result
        // returns through onActivityResult with FILECHOOSER_RESULTCODE.
        intent.putExtra("extra_crop", false);
        intent.putExtra("extra_need_select_file", needFileSelect);
        intent.putExtra("extra_count", -1);
        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving with no pending chooser callback are ignored.
        if (mUploadMessage == null && mUploadMessageAbovel == null) {
            return;
        }

        // A cancelled or failed pick answers the pending callback with null, so the page's file
        // input is released.
        if (resultCode != RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mUploadMessageAbovel != null) {
                mUploadMessageAbovel.onReceiveValue(null);
                mUploadMessageAbovel = null;
            }
            return;
        }

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage != null) {
                // The legacy single-Uri callback gets a content Uri built from the one extra_path
                // value.
                String path = data.getStringExtra("extra_path");
                Uri selectPicPath = FileUtil.getImageContentUri(mBaseActivity, path);
                mUploadMessage.onReceiveValue(selectPicPath);
                mUploadMessage = null;
            } else if (mUploadMessageAbovel != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The request code and pending-callback checks repeat the caller's, so this method is also
     * correct when called on its own.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessageAbovel == null)
            return;
        if (resultCode == RESULT_OK) {
            if (intent == null)
                return;
            // extra_path is a comma-separated list; for example "a.jpg,b.jpg" yields an array of
            // two Uris in the same order.
            String paths = intent.getStringExtra("extra_path");
            if (paths != null) {
                String[] path = paths.split(",");
                Uri[] imageUris = new Uri[path.length];

                for (int i = 0; i < path.length; i++) {
                    File mCourseImgFile;
                    String curPath;
                    // A photo with a non-zero rotation is redrawn upright and saved as a new JPEG
                    // named by the current time in milliseconds under the app's camera folder. The
                    // new file, not the original, is then handed to the page.
                    int degree = BitmapUtil.getBitmapRotate(path[i]);
                    if (degree != 0) {
                        // 图片有旋转角度时，先摆正再另存
                        Bitmap bitmap = BitmapUtil.toReturn(path[i]);
                        String imgName = System.currentTimeMillis() + ".jpg";
                        String camerafoldPath = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/xxt/images/camera/";
                        curPath = camerafoldPath + imgName;
                        mCourseImgFile = BitmapUtil.saveBitmapFile(bitmap, curPath, 100);
                    } else {
                        mCourseImgFile = new File(path[i]);
                        curPath = path[i];
                    }

                    // From API 24 the Uri comes from FileProvider, whose authority string must
                    // match a provider the app declares. Older versions get a content Uri looked
                    // up by path.
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUris[i] = FileProvider.getUriForFile(mBaseActivity, "com.renrarix.xxt.fileprovider", mCourseImgFile);
                    } else {
                        imageUris[i] = FileUtil.getImageContentUri(mBaseActivity, curPath);
                    }
                }
                // All Uris are delivered in one call, and the callback is cleared so it is not
                // answered again.
                mUploadMessageAbovel.onReceiveValue(imageUris);
                mUploadMessageAbovel = null;
            }

        }
    }

    /**
     * 点击监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close://关闭
                    closeWebView();
                    break;
                case R.id.btn_more://更多
                    View controlView = findViewById(R.id.btn_more);
                    // The popup opens below the more button, shifted up by 10 pixels.
                    mPopupWindow.showAsDropDown(controlView, 0, -10);
                    break;
                case R.id.tv_web://浏览器中打开
                    if (mWebView != null && !StringUtil.isEmpty(mWebView.getUrl())) {
                        // The current page URL, not the initial mUrl, is handed to
                        // ComponentInteractive.launchWebview.
                        ComponentInteractive.launchWebview(mBaseActivity, mWebView.getUrl());
                    } else {
                        NormalUtil.showToast(mBaseActivity, R.string.web_url_empty);
                    }
                    mPopupWindow.dismiss();
                    break;
                case R.id.tv_share://分享
                    mPopupWindow.dismiss();
                    showLoadingView();
                    // The share waits 1000 ms behind the loading view. This gives the bitmap
                    // download started by getShareImage time to finish before handleMessage reads
                    // mImageBitmap.
                    mHandler.sendEmptyMessageDelayed(SHARE_WEB, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A plain dialog with only a confirm button, used for page alerts.
     */
    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_alert_title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, null);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHARE_WEB:
                // Other queued SHARE_WEB messages are dropped, so several taps within the delay
                // lead to a single share.
                mHandler.removeMessages(SHARE_WEB);
                dismissLoadingView();
                if (mWebView == null || StringUtil.isEmpty(mWebView.getUrl())) {
                    NormalUtil.showToast(mBaseActivity, R.string.web_url_empty);
                } else {
                    if (mImageBitmap == null) {
                        // Without a page or intent image, the share uses the bundled ic_share
                        // drawable.
                        mImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share);
                    }
                    // The current page URL is passed through StringUtil.buildurl with "token"
                    // before it is shared, together with the title and description the bridge may
                    // have replaced.
                    uMShareManager.setUrl(StringUtil.buildurl(mWebView.getUrl(), "token"));
                    uMShareManager.setTitle(mTitle);
                    uMShareManager.setDescription(mDescription);
                    uMShareManager.setBitmap(mImageBitmap);
                    uMShareManager.shareInitialize(mBaseActivity, UmShareManager.SHARE_URL, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * JavaScript交互
     */
    class JsOperation {
        Activity mActivity;

        /**
         * 构造方法,要与JavaScript进行交互的Activity
         *
         * @param activity Activity
         */
        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        /**
         * js接口，类型为5时打开发送消息界面
         *
         * @param type 类型
         * @param sn   序列号
         * @param name 名字
         */
        @JavascriptInterface
        public void test(String type, String sn, String name) {
            // type must be numeric text, since Integer.parseInt throws otherwise. Only 5 acts: it
            // opens SendMessageActivity addressed to the given SN and name.
            switch (Integer.parseInt(type)) {
                case 5:
                    SendEntity sendEntity = new SendEntity();
                    sendEntity.setSNs(sn);
                    sendEntity.setNames(name);
                    Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);
                    intent.putExtra("extra_sends", sendEntity);
                    mBaseActivity.startActivity(intent);
                    break;
                default:
                    break;
            }

        }

        /**
         * 查看图片
         *
         * @param currentPath 当前路径
         * @param path        路径列表，逗号隔开
         */
        @JavascriptInterface
        public void openImage(String currentPath, String path) {
            String urls = "";
            // Every "undefined" is removed and empty pieces are dropped. For example, path
            // "undefineda.png,b.png," with currentPath "b.png" gives list [a.png, b.png], pos 1
            // and urls "a.png,b.png". When nothing matches, pos stays 0, and when the list is
            // empty, urls is just currentPath.
            path = path.replace("undefined", "");
            String[] split = path.split("\\,");
            List<String> strings = new ArrayList<String>();//过滤之后的字符串
            for (int i = 0; i < split.length; i++) {
                if (!StringUtil.isEmpty(split[i])) {
                    strings.add(split[i]);
                    urls += split[i] + ",";
                }
            }
            int pos = 0;
            for (int i = 0; i < strings.size(); i++) {
                String s = strings.get(i);
                if (s.equals(currentPath)) {
                    pos = i;
                    break;
                }
            }

            if (strings.size() > 0) {
                urls = urls.substring(0, urls.length() - 1);
            } else {
                urls = currentPath;
            }

            Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
            intent.putExtra("extra_urls", urls);
            intent.putExtra("extra_pos", pos);
            intent.putExtra("extra_http_request_type", ViewImageActivity.TYPE_HTTP_REQUEST);
            startActivity(intent);
        }

        /**
         * 获得分享图片位图
         *
         * @param shareImage 图片链接
         */
        @JavascriptInterface
        public void getShareImage(String shareImage) {
            // Only web shares use the page image. The download runs on its own thread and writes
            // mImageBitmap, which handleMessage reads after its one-second delay.
            if (mShareType == SHARE_WEB) {//当调用浏览器分享时，页面传入图片，需要处理成位图
                final String image = shareImage;
                new Thread() {
                    @Override
                    public void run() {
                        mImageBitmap = BitmapUtil.url2bitmap(image);
                    }
                }.start();
            }
        }

        /**
         * 获得分享描述
         *
         * @param description 描述
         */
        @JavascriptInterface
        public void getShareDescription(String description) {
            //当调用浏览器分享时，页面有描述，则把页面描述赋值给mDescription
            if (mShareType == SHARE_WEB && !StringUtil.isEmpty(description)) {
                // An empty page description keeps the description from the intent.
                mDescription = description;
            }
        }

        /**
         * 获得页面标题
         *
         * @param title 标题
         */
        @JavascriptInterface
        public void getPageTitle(String title) {
            //当调用浏览器分享时，标题使用页面标题，没有则使用intent传递过来的标题
            if (mShareType == SHARE_WEB && !StringUtil.isEmpty(title)) {
                // The field changes at once for the share, while the on-screen title is updated on
                // the UI thread.
                mTitle = title;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView title1 = findViewById(R.id.tv_title);
                        title1.setText(title);
                    }
                });
            }
        }

    }

    /********调用系统浏览器下载*********/
    class MyDownloadStart implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String s, String s1, String s2, long l) {
            // Downloads are not handled in the page; the URL is passed to any app that can view
            // it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 清除Cookies
     *
     * @param context 上下文
     */
    public static void clearCookies(Context context) {
        // Edge case: an illegal state exception is thrown if an instance of
        // CookieSyncManager has not be created. CookieSyncManager is normally
        // created by a WebKit view, but this might happen if you start the
        // app, restore saved state, and click logout before running a UI
        // dialog in a WebView -- in which case the app crashes
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Static, so it can clear the SDK WebView's cookies without an open page.
        cookieManager.removeAllCookie();
    }

    /**
     * Returns null when bytes is null. Null opts means a default decode, and BitmapFactory itself
     * returns null for bytes it cannot decode.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }

    /**
     * 打开提示
     */
    private void showDownloadAppDialog(final String url) {
        // Confirm opens the given URL in an app that can view it; cancel only closes the dialog.
        DialogInterface.OnClickListener positiveButtonListener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.web_app_err);
        builder.setPositiveButton(R.string.confirm, positiveButtonListener1);
        builder.setNegativeButton(R.string.cancel, null);
        android.app.AlertDialog dialog1 = builder.create();
        dialog1.show();
    }
}
