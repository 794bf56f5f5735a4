/*
 * Lets the user write a note of up to 140 characters and attach up to nine photos for the patrol
 * whose id arrives in EXTRA_PATROL_ID, then stores the post locally. onCreate reads the id, wires
 * the views and builds the photo grid. Every change to mImages is followed by refreshImages, which
 * rebuilds the whole grid. Photos arrive from SelectPicActivity through onActivityResult and leave
 * through the delete icons. Submit writes the trimmed text, the current time and the comma-joined
 * paths with PatrolInfoSet.insertPublishNew, then sends the ACTION_PATROL_INFO_PUBLISH broadcast
 * and closes the screen.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.patrol.PatrolInfoSet;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class PatrolUploadInfoActivity extends BaseActivity {
    /**
     * Photo limit: refreshImages stops drawing the add tile at this index, and the picker is asked
     * only for the room left under it.
     */
    private static final int PHOTO_COUNT = 9;
    public static final int REQUEST_SELECT_PHOTO = 1;

    public static final String EXTRA_PATROL_ID = "extra_patrol_id";

    //圖片地址集合
    private List<String> mImages = new ArrayList<String>();

    /**
     * Stays 0 when the starting intent has no EXTRA_PATROL_ID; submit passes it on unchanged.
     */
    private long mPatrolID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_upload_info);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        initDatas();
        initViews();
        // Draws the first grid, which with no photos is one row holding only the add tile.
        refreshImages();
    }

    private void initDatas() {
        mPatrolID = getIntent().getLongExtra(EXTRA_PATROL_ID, 0);
    }


    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);
        EditText et = findViewById(R.id.et_content);
        et.addTextChangedListener(mTextWatcher);
        ((TextView) findViewById(R.id.tv_number)).setText(getString(R.string.gradezone_publish_number, "0"));
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ((TextView) findViewById(R.id.tv_number)).setText(getString(R.string.gradezone_publish_number, "" + s.length()));
            int textLength = s.length();
            // Cuts the overflow beyond 140 characters just before the cursor. Example: 145
            // characters with the cursor at the end gives tempSelection 140, so characters 140 to
            // 145 are removed. With the cursor at 5 in 150 characters, tempSelection is -5 and is
            // clamped to 0, so the first 10 characters are removed instead.
            if (textLength > 140) {
                EditText et = findViewById(R.id.et_content);
                // 删除超出140字的输入部分
                int tempSelection = et.getSelectionEnd() - (textLength - 140);
                int index = tempSelection >= 0 ? tempSelection : 0;
                s.delete(index, index + (textLength - 140));
                // Setting the text runs this watcher again with exactly 140 characters, which
                // updates the counter and fails the length check, so the cut is not repeated; the
                // cursor then goes back to where the cut began.
                et.setText(s);
                et.setSelection(index);
            }
        }
    };

    /**
     * 刷新图片列表
     */
    private void refreshImages() {
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.size10);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.size60);
        DynamicImageView dynamicImageView;
        LinearLayout parentLl = findViewById(R.id.ll_publish_photo);
        // Calls removeBroadcastView on every DynamicImageView in the old grid before its views are
        // dropped, pairing with the addBroadcastView call made for each new tile below.
        clearDynamicImageView(parentLl);
        parentLl.removeAllViews();
        // Makes one row per three photos plus one, so the add tile always has a row. For example,
        // 4 photos give 2 rows: photos 0-2 go in row 0, and photo 3 and the add tile go in row 1.
        for (int i = 0; i < mImages.size() / 3 + 1; i++) {
            LinearLayout layout = new LinearLayout(mBaseActivity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = verticalSpace;
            layout.setLayoutParams(layoutParams);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            parentLl.addView(layout);
        }
        // Runs one step past the last photo; that extra step places the add tile while fewer than
        // PHOTO_COUNT photos exist, and i / 3 picks its row.
        for (int i = 0; i < mImages.size() + 1; i++) {
            LinearLayout layout = (LinearLayout) parentLl.getChildAt(i / 3);
            if (i < mImages.size()) {
                View container = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(horizontalSpace, horizontalSpace);
                layoutParams.leftMargin = verticalSpace;
                layout.addView(container, layoutParams);
                dynamicImageView = container.findViewById(R.id.div);
                addBroadcastView(dynamicImageView);
                dynamicImageView.requestImage(mImages.get(i), "");
                // The image is tagged with its index, but the delete icon is tagged with its path,
                // which the delete branch of mOnClickListener matches on.
                dynamicImageView.setTag(i);
                dynamicImageView.setOnClickListener(mOnClickListener);
                View deleteIv = container.findViewById(R.id.iv_delete);
                deleteIv.setTag(mImages.get(i));
                deleteIv.setOnClickListener(mOnClickListener);
            } else {
                if (i < PHOTO_COUNT) {
                    ImageView iv = new ImageView(mBaseActivity);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(horizontalSpace, horizontalSpace);
                    layoutParams.leftMargin = verticalSpace;
                    iv.setLayoutParams(layoutParams);
                    iv.setBackgroundResource(R.drawable.btn_add_photo);
                    iv.setOnClickListener(mAddPicListener);
                    layout.addView(iv);
                } else {
                    break;
                }
            }
        }
    }

    /**
     * 清除DynamicImageView
     *
     * @param parent
     */
    private void clearDynamicImageView(ViewGroup parent) {
        // Recurses because the DynamicImageView instances sit inside rows and inflated containers
        // rather than directly in the grid.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof DynamicImageView) {
                mBaseActivity.removeBroadcastView((DynamicImageView) view);
            } else if (view instanceof ViewGroup) {
                clearDynamicImageView((ViewGroup) view);
            }
        }
        parent.removeAllViews();
    }

    /**
     * 添加图片监听
     */
    private View.OnClickListener mAddPicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
            // Asks the picker for only the remaining room, e.g. 9 - 4 = 5 with four photos
            // attached; onActivityResult does not cap the list itself.
            intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
            intent.putExtra("extra_crop", false);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        }
    };

    /**
     * 添加图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_SELECT_PHOTO) {
            // The result is one comma-separated string of paths; each piece is appended in order
            // before the grid is rebuilt.
            String[] paths = data.getStringExtra("extra_path").split("\\,");
            for (int i = 0; i < paths.length; i++) {
                mImages.add(paths[i]);
            }
            refreshImages();
        }
    }


    /**
     * 点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_submit:
                    String content = ((EditText) findViewById(R.id.et_content)).getText().toString().trim();
                    String images = "";
                    for (String str : mImages) {
                        // Every path is followed by a comma, so two photos give "a,b," and no
                        // photos give an empty string.
                        images += str + ",";
                    }
                    PatrolInfoSet.insertPublishNew(mBaseActivity, mPatrolID, System.currentTimeMillis(), content, images);
                    Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_PATROL_INFO_PUBLISH));
                    sendBroadcast(intent);
                    finish();
                    break;
                case R.id.iv_delete:
                    String path = (String) v.getTag();
                    // Removes only the first entry equal to the tag, so a duplicated path loses
                    // one copy per tap. The break right after the removal ends the for-each before
                    // the changed list is iterated again, which would otherwise throw
                    // ConcurrentModificationException.
                    for (String p : mImages) {
                        if (p.equals(path)) {
                            mImages.remove(p);
                            refreshImages();
                            break;
                        }
                    }
                    break;
            }
        }
    };
}
