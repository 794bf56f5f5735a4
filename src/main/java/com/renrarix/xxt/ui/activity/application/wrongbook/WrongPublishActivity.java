/*
 * Builds a wrong-book entry for one course from up to eight chosen images and at most 140
 * characters of text, then stores it locally and announces it. The course comes in through the
 * Intent. Images come back from SelectPicActivity as a comma-joined path string and are kept in
 * mImages. Every change to that list is followed by refreshImages, which tears down and redraws
 * the photo grid. Submitting stores the text, course id and comma-joined paths with
 * PublishNewWrongSet, sends the ACTION_WRONG_BOOK_PUBLISH broadcast and closes the screen.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.wrongbook.PublishNewWrongSet;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class WrongPublishActivity extends BaseActivity {

    /**
     * Upper limit of images; it decides whether the add tile is drawn and how many more images the
     * picker is asked for.
     */
    private final static int PHOTO_COUNT = 8;

    public static final String EXTRA_COURSE = "extra_course";
    public static final int REQUEST_SELECT_PHOTO = 1;
    public static final int MSG_REFRESH_COMPRESS_IMAGE = 1;

    /**
     * Image paths in grid order; the view tags set in refreshImages refer to these positions and
     * strings.
     */
    private List<String> mImages = new ArrayList<String>();
    /**
     * Must be present in the launching Intent under EXTRA_COURSE with a numeric id, since submit
     * parses it as a long.
     */
    private WrongCourseEntity mCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_publish);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        // initDatas runs first so mCourse is set before the submit listener is attached;
        // refreshImages then draws the empty grid with only the add tile.
        initDatas();
        initViews();
        refreshImages();
    }

    private void initDatas() {
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);
        EditText etContent = findViewById(R.id.et_content);
        etContent.addTextChangedListener(mTextWatcher);
        TextView tvNumber = findViewById(R.id.tv_number);
        // The counter starts at 0 and is updated by mTextWatcher.
        tvNumber.setText(getString(R.string.gradezone_publish_number, "0"));
    }

    /**
     * Rebuilds the grid from scratch with four tiles per row: photos first, then one add tile if
     * fewer than PHOTO_COUNT images are chosen. For example, 5 images give 5/4+1 = 2 rows, with
     * photos 0-3 in row 0 and photo 4 plus the add tile in row 1. With 8 images the add tile's
     * index is 8, so it is not drawn.
     */
    private void refreshImages() {
        int padding = getResources().getDimensionPixelSize(R.dimen.size10);
        int photoSize = getResources().getDimensionPixelSize(R.dimen.size60);
        LinearLayout lyContainer = findViewById(R.id.ll_publish_photo);
        // Old image views are unregistered from broadcasts before removal, balancing the
        // addBroadcastView calls below.
        clearDynamicImageView(lyContainer);
        lyContainer.removeAllViews();
        // one row per four photos
        for (int i = 0; i < mImages.size() / 4 + 1; i++) {
            LinearLayout ll = new LinearLayout(mBaseActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = padding;
            ll.setLayoutParams(params);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            lyContainer.addView(ll);
        }
        for (int i = 0; i < mImages.size() + 1; i++) {
            // i / 4 picks the row, so index 5 lands in the second row.
            LinearLayout ll = (LinearLayout) lyContainer.getChildAt(i / 4);
            if (i < mImages.size()) {
                View view = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoSize, photoSize);
                params.leftMargin = padding;
                ll.addView(view, params);
                DynamicImageView div = view.findViewById(R.id.div);
                addBroadcastView(div);
                String url = mImages.get(i);
                div.requestImage(url, "");
                // The photo's own index here and the delete button's path string below are what
                // the click handler reads to open the viewer or remove the image.
                div.setTag(Integer.valueOf(i));
                div.setOnClickListener(mOnClickListener);
                View ivDelete = view.findViewById(R.id.iv_delete);
                ivDelete.setTag(mImages.get(i));
                ivDelete.setOnClickListener(mOnClickListener);
            } else {
                if (i < PHOTO_COUNT) {
                    ImageView imageView = new ImageView(mBaseActivity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(photoSize, photoSize);
                    params.leftMargin = padding;
                    imageView.setLayoutParams(params);
                    imageView.setBackgroundResource(R.drawable.btn_add_photo);
                    imageView.setOnClickListener(mAddPicListener);
                    ll.addView(imageView);
                }
            }
        }
    }

    /**
     * Walks the tree depth first, unregistering every DynamicImageView found and emptying each
     * group it visits, nested rows included.
     */
    private void clearDynamicImageView(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View view = vg.getChildAt(i);
            if (view instanceof DynamicImageView) {
                mBaseActivity.removeBroadcastView((DynamicImageView) view);
            } else if (view instanceof ViewGroup) {
                clearDynamicImageView((ViewGroup) view);
            }
        }
        vg.removeAllViews();
    }

    private void addWrongBook() {
        EditText etContent = findViewById(R.id.et_content);
        String content = etContent.getText().toString().trim();
        // At least one image is required; the text may be empty.
        if (mImages.size() <= 0) {
            NormalUtil.showToast(mBaseActivity, R.string.wrong_publish_empty);
            return;
        }
        // Paths are joined with a trailing comma, so a and b give "a,b,".
        String url = "";
        for (String string : mImages) {
            url += string + ",";
        }
        PublishNewWrongSet.insertPublishNew(mBaseActivity, content, Long.parseLong(mCourse.getId()), url);
        // Components registered for this action are told that a new entry was stored.
        Intent broadcastIntent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_WRONG_BOOK_PUBLISH));
        sendBroadcast(broadcastIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_PHOTO:
                // The picker returns paths joined by commas; if the string ends with a comma,
                // split drops the trailing empty piece, so "a,b," gives two paths.
                String photoString = data.getStringExtra("extra_path");
                String[] strings = photoString.split("\\,");
                for (int i = 0; i < strings.length; i++) {
                    mImages.add(strings[i]);
                }
                refreshImages();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_COMPRESS_IMAGE:
                refreshImages();
                if (msg.arg1 == 1) {
                    LinearLayout lyContainer = findViewById(R.id.ll_publish_photo);
                    LinearLayout flayout = (LinearLayout) lyContainer.getChildAt(lyContainer.getChildCount() - 1);
                    flayout.getChildAt(flayout.getChildCount() - 1).setEnabled(false);
                }
                break;
        }
    }

    private View.OnClickListener mAddPicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
            // Asks the picker for only the free slots: 3 chosen images leave 8 - 3 = 5.
            intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
            intent.putExtra("extra_crop", false);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView number = findViewById(R.id.tv_number);
            // The counter is set before the cut below, so it can read above 140 until setText
            // fires this watcher again with the shortened text.
            number.setText(getString(R.string.gradezone_publish_number, "" + s.length()));
            // limit the content to 140 characters
            if (s.length() > 140) {
                EditText edit_text = findViewById(R.id.et_content);
                // The excess just before the cursor is cut in one pass. For example, typing a
                // 141st character at the end gives cursor 141 and removes [140, 141).
                int editStart = Math.max(0, edit_text.getSelectionEnd() - (s.length() - 140));
                if (editStart > 140)
                    editStart = 140;
                s.delete(editStart, editStart + s.length() - 140);
                // setText fires this watcher again, with the length already within 140.
                edit_text.setText(s);
                // The cursor goes back to where the excess was removed, not to the end.
                edit_text.setSelection(editStart);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_submit:
                    addWrongBook();
                    break;
                // The tag holds the path, so the first image with an equal path is removed; break
                // stops the loop straight after the removal, and the grid is redrawn.
                case R.id.iv_delete:
                    String str = (String) v.getTag();
                    for (String string : mImages) {
                        if (string.equals(str)) {
                            mImages.remove(string);
                            refreshImages();
                            break;
                        }
                    }
                    break;
                // Opens the viewer with all paths joined the same way as on submit, and the tapped
                // photo's index as the start position.
                case R.id.div:
                    String url = "";
                    for (String string : mImages) {
                        url += string + ",";
                    }
                    int position = (Integer) v.getTag();
                    Intent intentViewImage = new Intent(mBaseActivity, ViewImageActivity.class);
                    intentViewImage.putExtra("extra_urls", url);
                    intentViewImage.putExtra("extra_pos", position);
                    intentViewImage.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                    mBaseActivity.startActivity(intentViewImage);
                    break;
            }
        }
    };
}
