/*
 * Acts as a picker screen that gets one path from the camera, the in-app album or the system file
 * chooser, sends camera and album images to a crop step when cropping is on, and returns the path
 * to its caller under EXTRA_PATH. Extras read in onCreate decide whether to crop, how many photos
 * may be picked and whether the file button shows. The click listener starts one request, and
 * onActivityResult ends the flow for each request code.
 */
package com.renrarix.xxt.util.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.io.FileUtil;

import java.io.File;

public class SelectPicActivity extends BaseActivity {
    public static final String EXTRA_CROP = "extra_crop";
    public static final String EXTRA_COUNT = "extra_count";
    /**
     * Key for the returned path, and also the key SysImageActivity uses for its comma-terminated
     * path string.
     */
    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_NEED_SELECT_FILE = "extra_need_select_file";

    /**
     * Request codes tell onActivityResult which launched screen is returning.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PHOTOS = 2;
    private static final int REQUEST_CROP_IMAGE = 3;
    private static final int REQUEST_FILES = 4;

    private int mPhotoCount;
    private boolean mCrop, mNeedSelectFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);
        initDatas();
        initView();
    }

    private void initDatas() {
        // With no extras, cropping is on, one photo may be picked and the file button stays
        // hidden.
        mCrop = getIntent().getBooleanExtra(EXTRA_CROP, true);
        mPhotoCount = getIntent().getIntExtra(EXTRA_COUNT, 1);
        mNeedSelectFile = getIntent().getBooleanExtra(EXTRA_NEED_SELECT_FILE, false);
    }

    private void initView() {
        // Tapping the background layout closes the screen the same way the cancel button does.
        findViewById(R.id.rl).setOnClickListener(mOnClickListener);//点击空白处取消
        findViewById(R.id.btn_take_photo).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_pick_photo).setOnClickListener(mOnClickListener);
        View file_btn = findViewById(R.id.btn_file);
        file_btn.setVisibility(mNeedSelectFile ? View.VISIBLE : View.GONE);
        file_btn.setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // The camera starts only when this check returns true; otherwise a dialog is
                    // shown in its place and nothing is launched on this tap.
                    if (!PermissionManager.choseCameraCaptureNeedConfirm(mBaseActivity))
                        showChoseCameraDialog();
                    else
                        ComponentInteractive.launchCamera(mBaseActivity, REQUEST_TAKE_PHOTO);
                    break;
                case R.id.btn_pick_photo:
                    Intent intent = new Intent(mBaseActivity, AlbumActivity.class);
                    // Passes the allowed photo count on to the album screen under the same key.
                    intent.putExtra(EXTRA_COUNT, mPhotoCount);
                    startActivityForResult(intent, REQUEST_PHOTOS);
                    break;
                case R.id.btn_file:
                    //选择文件
                    Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Accepts any MIME type, and CATEGORY_OPENABLE limits results to URIs that can
                    // be opened as a stream.
                    fileIntent.setType("*/*");
                    fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(fileIntent, REQUEST_FILES);
                    break;
                case R.id.rl:
                case R.id.btn_cancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed sub-screen closes this one without calling setResult, so the
        // caller gets RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        String path;
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO://拍照
                // The camera result intent is not read; the photo path comes from ShareManager
                // instead.
                path = ShareManager.getCameraPhotoPath(mBaseActivity);
                if (!mCrop) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_PATH, path);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(mBaseActivity, "com.renrarix.xxt.fileprovider", new File(path));
                    } else {
                        uri = Uri.fromFile(new File(path));
                    }
                    // The crop screen's answer comes back under REQUEST_CROP_IMAGE.
                    ComponentInteractive.cropPic(mBaseActivity, uri, REQUEST_CROP_IMAGE);
                }
                break;
            case REQUEST_PHOTOS://多图选择
                // A missing action counts as a cancel, which closes this screen without a result.
                int action = data.getIntExtra(SysImageActivity.EXTRA_ACTION, SysImageActivity.ACTION_CANCEL);
                if (action == SysImageActivity.ACTION_CANCEL) {
                    finish();
                    return;
                }

                path = data.getStringExtra(EXTRA_PATH);
                // Drops the last character, the comma SysImageActivity writes after each path; for
                // example "/sdcard/a.jpg," becomes "/sdcard/a.jpg".
                path = path.substring(0, path.length() - 1);

                if (mCrop) {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(mBaseActivity, "com.renrarix.xxt.fileprovider", new File(path));
                    } else {
                        uri = Uri.fromFile(new File(path));
                    }
                    ComponentInteractive.cropPic(mBaseActivity, uri, REQUEST_CROP_IMAGE);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_PATH, path);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            case REQUEST_CROP_IMAGE://图片裁剪完毕
                // Reports success without a path extra.
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_FILES://选择文件
                // Get the URI of the selected file
                final Uri uri = data.getData();
                // Above API 19 the path is resolved by FileUtil; older versions query the
                // MediaStore DATA column.
                if (Build.VERSION.SDK_INT > 19) {
                    String abPath = FileUtil.getFileAbsolutePath(this, uri);
                    Intent intent = new Intent();
                    intent.putExtra(SelectPicActivity.EXTRA_PATH, abPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    path = getRealPathFromURI(uri);
                    Intent intent = new Intent();
                    intent.putExtra(SelectPicActivity.EXTRA_PATH, path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Queries the URI for the DATA column and returns the first row's value. It returns null when
     * the query gives no cursor or no rows, and it closes the cursor in either case.
     */
    public String getRealPathFromURI(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    /**
     * The confirm button calls PermissionManager.choseCameraCapture, and the cancel button only
     * dismisses the dialog.
     */
    private void showChoseCameraDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionManager.choseCameraCapture(mBaseActivity);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.chose_camera_err);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
