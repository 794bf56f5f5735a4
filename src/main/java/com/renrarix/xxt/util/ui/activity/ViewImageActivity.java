/*
 * Shows a comma-separated list of image URLs in a swipeable pager, either as a plain viewer with a
 * page counter or as a preview where each image can be ticked in or out. Intent extras are read
 * into fields first, the adapter and views are built from them, and then the title, finish button
 * and choice button are refreshed from the current page index and the selection array. Page
 * changes move that index, and the choice button flips the matching entry of the selection array.
 * Leaving by finish, or by back in preview mode, returns the ticked URLs as the result, each
 * followed by a comma. Save and share act on the bitmap of the page view tagged with the current
 * URL.
 */
package com.renrarix.xxt.util.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.ui.adapter.ImagesAdapter;
import com.renrarix.xxt.ui.widget.BanSlidViewPager;
import com.renrarix.xxt.ui.widget.DragImageView;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.SaveImageTask;
import com.renrarix.xxt.util.umeng.UmShareManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewImageActivity extends BaseActivity {

    /**
     * Must be set: initDatas calls split on this string with no null check, and the pieces become
     * the pager pages in order.
     */
    public static final String EXTRA_URLS = "extra_urls";
    /**
     * 查看图片的页码
     */
    public static final String EXTRA_POS = "extra_pos";
    /**
     * 加载错误时候显示的默认图片
     */
    public static final String EXTRA_DEFAULT_RESID = "extra_default_resid";

    /**
     * Passed unchanged to the adapter; defaults to false when absent.
     */
    public static final String EXTRA_RELOAD = "extra_reload";

    /**
     * Holds TYPE_IMAGE_VIEW or TYPE_PREVIEW and defaults to the plain viewer; it decides which
     * bars and buttons are shown and whether back returns a result.
     */
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * Holds TYPE_HTTP_NORMAL or TYPE_HTTP_REQUEST, defaults to normal, and is only handed to the
     * adapter.
     */
    public static final String EXTRA_HTTP_REQUEST_TYPE = "extra_http_request_type";

    /***
     * 开发者自建网络请求
     */
    public static final int TYPE_HTTP_REQUEST = 2;
    /***
     * 普通网络请求
     */
    public static final int TYPE_HTTP_NORMAL = 1;

    /**
     * 查看图片
     */
    public static final int TYPE_IMAGE_VIEW = 1;
    /**
     * 预览图片带多选功能
     */
    public static final int TYPE_PREVIEW = 2;

    private BanSlidViewPager mBanSlidViewPager;
    private ImagesAdapter mImagesAdapter;
    /**
     * Index i here is also pager position i and selection entry i.
     */
    private String[] mUrls;
    private String mNewFilePath;
    /**
     * Current page, starting from EXTRA_POS and kept up to date by onPageSelected.
     */
    private int mPos;
    private int mDefaultResid;
    private boolean mReload;
    private int mType;
    private int mHttpRequestType;
    /**
     * Same length as mUrls; every entry starts true, so the finish button first shows the full
     * count.
     */
    private boolean[] mSelects;
    private UmShareManager uMShareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        StatusBarUtil.setStatusBarDarkTheme(mBaseActivity,false);
        StatusBarUtil.setTopViewPanddingRelativeLayout(mBaseActivity);
        uMShareManager = new UmShareManager(this);
        // Data must be read before the views, because the adapter and the refresh methods read
        // mUrls, mPos and mSelects.
        initDatas();
        initViews();
        refreshTitle();
        refreshFinishButton();
        refreshButton();
    }

    private void initDatas() {
        // The regex matches a literal comma, and String.split drops trailing empty pieces, so
        // "a.jpg,b.jpg," yields two URLs, which matches the trailing comma in the paths this
        // activity returns.
        mUrls = getIntent().getStringExtra(EXTRA_URLS).split("\\,");
        mPos = getIntent().getIntExtra(EXTRA_POS, 0);
        mDefaultResid = getIntent().getIntExtra(EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
        mReload = getIntent().getBooleanExtra(EXTRA_RELOAD, false);
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_IMAGE_VIEW);
        mHttpRequestType = getIntent().getIntExtra(EXTRA_HTTP_REQUEST_TYPE, TYPE_HTTP_NORMAL);
        mSelects = new boolean[mUrls.length];
        for (int i = 0; i < mSelects.length; i++) {
            mSelects[i] = true;
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_save).setOnClickListener(mOnClickListener);
        View btn_choice = findViewById(R.id.btn_choice);
        btn_choice.setOnClickListener(mOnClickListener);
        // INVISIBLE keeps the button's layout space in viewer mode, while the other bars use GONE.
        btn_choice.setVisibility(mType == TYPE_PREVIEW ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.rl_tools).setVisibility(mType == TYPE_PREVIEW ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_number).setVisibility(mType == TYPE_IMAGE_VIEW ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_title_bar).setVisibility(mType == TYPE_PREVIEW ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_finish).setOnClickListener(mOnClickListener);

        mBanSlidViewPager = findViewById(R.id.vp);
        mImagesAdapter = new ImagesAdapter(mBaseActivity, mBanSlidViewPager, mUrls, mDefaultResid, mReload, mHttpRequestType, mType);
        mImagesAdapter.setDragImageListener(mDragImageListener);
        mBanSlidViewPager.setAdapter(mImagesAdapter);
        mBanSlidViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // Jumps to the requested page; the title and buttons are refreshed by onCreate directly
        // afterwards.
        mBanSlidViewPager.setCurrentItem(mPos);
    }

    /**
     * 刷新完成按钮的文本
     */
    private void refreshFinishButton() {
        // Counts ticked images; for example, with three of five ticked the label is built from
        // pic_selected with 3, and zero turns the button grey and disables it.
        int count = 0;
        for (int i = 0; i < mSelects.length; i++) {
            if (mSelects[i]) {
                count++;
            }
        }

        Button btn_finish = findViewById(R.id.btn_finish);
        btn_finish.setTextColor((count > 0) ? mBaseActivity.getResources().getColor(R.color.white) : mBaseActivity.getResources().getColor(R.color.img_preview));
        btn_finish.setEnabled((count > 0) ? true : false);
        btn_finish.setText(getString(R.string.pic_selected, count));
    }

    /**
     * 刷新选择图片的按钮状态
     */
    private void refreshButton() {
        View btn_choice = findViewById(R.id.btn_choice);
        // Mirrors the current page's selection, so it has to run after every page change.
        btn_choice.setSelected(mSelects[mPos]);
    }

    /**
     * 刷新标题的文本
     */
    private void refreshTitle() {
        ((TextView) findViewById(R.id.tv_title)).setText((mPos + 1) + "/" + mUrls.length);
        ((TextView) findViewById(R.id.tv_number)).setText((mPos + 1) + "/" + mUrls.length);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The index is stored before refreshing, because both refresh methods read mPos.
            mPos = position;
            refreshTitle();
            refreshButton();
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Callbacks raised by the adapter's pages: save and share reuse the same paths as the buttons,
     * and a tap closes the activity.
     */
    private ImagesAdapter.DragImageListener mDragImageListener = new ImagesAdapter.DragImageListener() {

        @Override
        public void SaveImage() {
            newSavePhoto();
        }

        @Override
        public void ClickImage() {
            // Closes without setting a result, unlike back() in preview mode.
            finish();
        }

        @Override
        public void ShareImage(){
            shareImage();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    back();
                    break;
                case R.id.btn_choice:
                    // Flips the button state, then stores that state for the current page so the
                    // finish count stays in step.
                    view.setSelected(!view.isSelected());
                    mSelects[mPos] = view.isSelected();
                    refreshFinishButton();
                    break;
                case R.id.btn_finish:
                    // Joins the ticked URLs, each followed by a comma; for example, selections
                    // true, false, true over a, b, c give "a,c,". extra_action is TYPE_PREVIEW (2)
                    // to mark a confirmed choice.
                    String path = "";
                    for (int i = 0; i < mUrls.length; i++) {
                        if (mSelects[i]) {
                            path += (mUrls[i] + ",");
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("extra_action", TYPE_PREVIEW);
                    intent.putExtra("extra_path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.btn_save:
                    newSavePhoto();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Viewer mode finishes with no result. Preview mode returns the same path string as
        // finish, but with extra_action set to TYPE_IMAGE_VIEW (1) so the caller can tell back
        // from confirm.
        if (mType == TYPE_PREVIEW) {
            String path = "";
            for (int i = 0; i < mUrls.length; i++) {
                if (mSelects[i]) {
                    path += (mUrls[i] + ",");
                }
            }
            Intent intent = new Intent();
            intent.putExtra("extra_action", TYPE_IMAGE_VIEW);
            intent.putExtra("extra_path", path);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private void newSavePhoto() {
        // The adapter's page views are found by their URL tag; findViewWithTag returns the first
        // match.
        DragImageView dragImageView = (DragImageView) mBanSlidViewPager.findViewWithTag(mUrls[mPos]);
        // No bitmap yet, for example while a page is still loading, means nothing is saved and no
        // message is shown.
        if(dragImageView.getSrcBitmap() == null){
            return;
        }
        SaveImageTask saveImageTask = new SaveImageTask(mBaseActivity,dragImageView.getSrcBitmap());
        saveImageTask.setOnDataFinishedListener(new SaveImageTask.OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(Object result) {
                // A non-empty result is put into the success message, and an empty one is reported
                // as a failure.
                if(!StringUtil.isEmpty(String.valueOf(result))){
                    NormalUtil.showToast(mBaseActivity,getString(R.string.web_iamge_save_success,String.valueOf(result)));
                }else{
                    NormalUtil.showToast(mBaseActivity,R.string.web_iamge_save_fail);
                }
            }

            @Override
            public void onDataFailed() {
                NormalUtil.showToast(mBaseActivity,R.string.web_iamge_save_fail);
            }
        });
        // The listener above reports the outcome of the task as a toast.
        saveImageTask.execute();
    }


    private void SavePhoto() {
        DragImageView dragImageView = (DragImageView) mBanSlidViewPager.findViewWithTag(mUrls[mPos]);
        if (dragImageView == null) {
            return;
        }
        if (dragImageView.getSrcBitmap() != null && SystemInfoUtil.isSDCardMounted()) {
            if (Build.MANUFACTURER.contains("Meizu")) {
                MediaStore.Images.Media
                        .insertImage(getContentResolver(), dragImageView.getSrcBitmap(), "", "");
            } else {
                File dir = new File(AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/xxt/images/camera/");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                //图片名字（时间）
                mNewFilePath = AppInfoUtil.getAppFilePath(mBaseActivity) + "/renrarix/xxt/images/camera/" + System.currentTimeMillis() + ".jpg";
                File file = new File(mNewFilePath);
                try {
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    dragImageView.getSrcBitmap().compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.flush();
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (Build.VERSION.SDK_INT >= 19) {
                MediaScannerConnection.scanFile(mBaseActivity, new String[]{mNewFilePath}, null, null);
            } else {
                getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            NormalUtil.showToast(mBaseActivity, R.string.view_image_save_successed);

        } else if (!SystemInfoUtil.isSDCardMounted()) {
            NormalUtil.showToast(mBaseActivity, R.string.view_image_sdcard_error);
        }
    }

    /**
     * Hands the current page's bitmap to the share manager and opens sharing as SHARE_HTTPIMAGE;
     * it does nothing when no bitmap is loaded.
     */
    private void shareImage() {
        DragImageView dragImageView = (DragImageView) mBanSlidViewPager.findViewWithTag(mUrls[mPos]);
        Bitmap bitmap = dragImageView.getSrcBitmap();
        if(bitmap != null){
            uMShareManager.setBitmap(bitmap);
            uMShareManager.shareInitialize(ViewImageActivity.this, UmShareManager.SHARE_HTTPIMAGE, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Umeng share SDK so it can complete share and
        // login callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Runs on configuration changes the activity handles itself, and closes the share manager
        // each time.
        uMShareManager.shareClose();
    }
}
