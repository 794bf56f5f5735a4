/*
 * Shows one album's images in a grid and lets the user select up to a set count. It keeps a
 * selected count and an ordered list of paths in step with each image entity's selected flag.
 * Finish returns the paths of non-empty files, each followed by a comma, tagged ACTION_OK, while
 * cancel returns ACTION_CANCEL; both use RESULT_OK. Preview hands the current paths to
 * ViewImageActivity. That screen's answer either rebuilds the selection or is passed straight back
 * as the final result. refreshButtons runs after every change to the count so the finish and
 * preview buttons match it.
 */
package com.renrarix.xxt.util.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.entity.sysimage.AlbumEntity;
import com.renrarix.xxt.util.entity.sysimage.SysImageEntity;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.adapter.SysImageAdapter;

import java.util.ArrayList;

public class SysImageActivity extends BaseActivity {
    public static final String EXTRA_ALBUM = "extra_album";
    /**
     * Tells the caller whether the user finished or cancelled, because both outcomes return
     * RESULT_OK.
     */
    public static final String EXTRA_ACTION = "extra_action";

    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_OK = 2;

    private static final int REQUEST_PIC = 1;
    private AlbumEntity mAlbum;
    private int mPhotoCount;
    /**
     * Number of selected images, changed together with mPaths.
     */
    private int mChooseCount;
    private ArrayList<String> mPaths = new ArrayList<>();
    private SysImageAdapter mSysImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_image);
        StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
        initData();
        initViews();
        refreshButtons();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // A count of 1 turns on single mode, and -1 removes the limit, as the click handler
        // checks.
        mPhotoCount = getIntent().getIntExtra(SelectPicActivity.EXTRA_COUNT, 1);
        mAlbum = (AlbumEntity) bundle.get(EXTRA_ALBUM);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_preview).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_finish).setOnClickListener(mOnClickListener);

        GridView gv = findViewById(R.id.gv);
        // A transparent drawable hides the grid's default press highlight.
        gv.setSelector(new ColorDrawable(0));
        mSysImageAdapter = new SysImageAdapter(this);
        mSysImageAdapter.setImages(mAlbum.getImages());

        gv.setAdapter(mSysImageAdapter);
        gv.setOnItemClickListener(mOnItemClickListener);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SysImageEntity entity = (SysImageEntity) parent.getItemAtPosition(position);
            // In single mode, tapping an unselected image first clears every selection so the new
            // tap replaces the old one; with a.jpg selected, tapping b.jpg leaves only b.jpg.
            if (mPhotoCount == 1 && !entity.isSelect())
                for (SysImageEntity e : mAlbum.getImages()) {
                    e.setSelect(false);
                    mChooseCount = 0;
                    mPaths.clear();
                }

            // The limit only stops adding. For example, with mPhotoCount 9 and 9 selected, tapping
            // a tenth image shows the toast and changes nothing, while tapping a selected one
            // still deselects it.
            if (!entity.isSelect() && mChooseCount >= mPhotoCount && mPhotoCount != 1 && mPhotoCount != -1) {
                String error = getString(R.string.pic_mun_error, mPhotoCount + "");
                NormalUtil.showToast(mBaseActivity, error);
                return;
            }
            entity.setSelect(!entity.isSelect());
            mChooseCount += entity.isSelect() ? 1 : -1;

            mSysImageAdapter.notifyDataSetChanged();

            // Paths keep the order in which images were selected, and deselecting removes the
            // first equal path.
            if (entity.isSelect())
                mPaths.add(entity.getPath());
            else
                mPaths.remove(entity.getPath());

            refreshButtons();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_cancel: {
                    // Cancel still uses RESULT_OK, so the action extra is what marks it as
                    // cancelled.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ACTION, ACTION_CANCEL);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case R.id.btn_preview: {
                    // Puts a comma after each path; selecting a and b gives "a,b,".
                    String allPaths = "";
                    for (String path : mPaths) {
                        allPaths = allPaths + path + ",";
                    }

                    Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
                    intent.putExtra("extra_urls", allPaths);
                    intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    intent.putExtra("extra_type", ViewImageActivity.TYPE_PREVIEW);
                    startActivityForResult(intent, REQUEST_PIC);
                    break;
                }
                case R.id.btn_finish: {
                    String paths = "";
                    boolean broken = false;
                    for (String path : mPaths) {
                        // Skips paths that FileUtil reports as empty files. If every path is
                        // skipped, a toast shows and the screen stays open. If only some are
                        // skipped, a warning shows and the rest are returned.
                        if (FileUtil.isEmptyFile(path)) {//检查图片是否遗失
                            broken = true;
                            continue;
                        }
                        paths += path + ",";
                    }

                    if (StringUtil.isEmpty(paths)) {
                        NormalUtil.showToast(mBaseActivity, R.string.pic_file_broken);
                        return;
                    } else {
                        if (broken) {
                            NormalUtil.showToast(mBaseActivity, R.string.pic_file_exist_broken);
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ACTION, ACTION_OK);
                    intent.putExtra(SelectPicActivity.EXTRA_PATH, paths);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A preview that did not return OK leaves the selection unchanged.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_PIC:
                int key = data.getIntExtra(EXTRA_ACTION, ACTION_CANCEL);
                String delUrls = data.getStringExtra(SelectPicActivity.EXTRA_PATH);
                // ACTION_CANCEL from preview means returning to the grid, so the count, path list
                // and album flags are rebuilt from the returned comma list, skipping empty pieces.
                // Any other action passes the preview's paths back as the final ACTION_OK result.
                if (key == ACTION_CANCEL) {
                    mChooseCount = 0;
                    mPaths.clear();
                    mAlbum.clearSelected();
                    String[] arr = delUrls.split("\\,");
                    for (String one : arr) {
                        if (!StringUtil.isEmpty(one)) {
                            mPaths.add(one);
                            mChooseCount++;
                            mAlbum.setSelected(one);
                        }
                    }
                    refreshButtons();
                    mSysImageAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_ACTION, ACTION_OK);
                    intent.putExtra(SelectPicActivity.EXTRA_PATH, delUrls);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * The finish and preview buttons are enabled only while at least one image is selected. Finish
     * shows the count with a single or multiple label, and preview's active color depends on
     * XxtUtil.isKindergarten.
     */
    private void refreshButtons() {
        Button btn = findViewById(R.id.btn_finish);
        btn.setEnabled(mChooseCount > 0);
        btn.setTextColor(mChooseCount > 0 ? mBaseActivity.getResources().getColor(R.color.white) : mBaseActivity.getResources().getColor(R.color.img_preview));
        btn.setText(getString(mPhotoCount == 1 ? R.string.pic_selected_single : R.string.pic_selected, mChooseCount));

        btn = findViewById(R.id.btn_preview);
        btn.setEnabled(mChooseCount > 0);
        if (XxtUtil.isKindergarten(mBaseActivity)) {
            btn.setTextColor(mChooseCount > 0 ? mBaseActivity.getResources().getColor(R.color.orange_default) : mBaseActivity.getResources().getColor(R.color.img_preview));
        } else {
            btn.setTextColor(mChooseCount > 0 ? mBaseActivity.getResources().getColor(R.color.blue_default) : mBaseActivity.getResources().getColor(R.color.img_preview));
        }
    }
}
