/*
 * Collects homework content (text capped at 140 characters), up to nine image paths, one course
 * and one or more classes, then passes them to PublishNewHWSet.insertPublishNew, broadcasts
 * ACTION_HW_PUBLISH and finishes. onCreate wires the views, draws the image grid and starts an
 * HTTP request for the class and course lists. broadcastHttp fills mClassList and mCourseList and
 * clears mLoading, which until then blocks opening the option picker. The photo picker and option
 * picker report back through onActivityResult, which updates mImages or the course and class
 * labels and ids. Every change to mImages is followed by refreshImages, which rebuilds the grid
 * from that list.
 */
package com.renrarix.xxt.ui.activity.application.homework;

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
import com.renrarix.xxt.data.database.homework.PublishNewHWSet;
import com.renrarix.xxt.data.entity.homework.ClassAndCourseEntity;
import com.renrarix.xxt.data.entity.homework.ClassAndCourseListEntity;
import com.renrarix.xxt.http.request.homework.GetClassAndCourseRequest;
import com.renrarix.xxt.http.response.homework.GetClassAndCourseResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HWPublishActivity extends BaseActivity {

    /**
     * Intent key shared with HWOptionActivity for the list sent in and the selection returned.
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    /**
     * Intent key for the picker type: 0 means course, any other value means class.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final int MSG_REFRESH_COMPRESS_IMAGE = 1;
    public static final int REQUEST_HW_OPTION = 2;
    /**
     * REQUEST_SELECT_PHOTO and MSG_REFRESH_COMPRESS_IMAGE share the value 1 without clashing,
     * because one is a request code and the other a message what.
     */
    public static final int REQUEST_SELECT_PHOTO = 1;
    /**
     * 最多上传图片张数
     */
    private static final int PHOTO_COUNT = 9;
    /**
     * Image paths in display order; a path's index here is its grid position and the tag used to
     * open the viewer.
     */
    private List<String> mImages = new ArrayList<String>();
    /**
     * Filled from the server response, then replaced by the picker's returned copy so checked
     * classes stay checked when the picker is reopened.
     */
    private ClassAndCourseListEntity mClassList = new ClassAndCourseListEntity();
    private ClassAndCourseListEntity mCourseList = new ClassAndCourseListEntity();
    /**
     * True while the class and course request is pending; it drives the progress bars and blocks
     * the option rows.
     */
    private boolean mLoading;
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView tv = findViewById(R.id.tv_number);
            tv.setText(getString(R.string.gradezone_publish_number, s.length() + ""));
            // Content is capped at 140 characters. The excess just before the cursor is cut in one
            // pass, so the setText below re-enters this watcher with the length already within it.
            if (s.length() > 140) {
                EditText et = findViewById(R.id.et_content);
                // Example: length 145 with the cursor at 100 gives pos 95, so the five characters
                // just before the cursor are removed; the max keeps pos at 0 when the cursor sits
                // nearer the start than the excess.
                int pos = Math.max(0, et.getSelectionEnd() - (s.length() - 140));
                if (pos > 140) {
                    pos = 140;
                }
                s.delete(pos, pos + s.length() - 140);
                et.setText(s);
                // setText moves the cursor, so it is put back at the cut point.
                et.setSelection(pos);
            }
        }
    };
    private View.OnClickListener mAddPicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
            // Only the free slots are offered, e.g. 3 images already chosen allows 6 more.
            intent.putExtra("extra_count", PHOTO_COUNT - mImages.size());
            intent.putExtra("extra_crop", false);
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        }
    };
    private String mClassIds;
    private String mCourseIds;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.btn_back:
                HWPublishActivity.this.finish();
                break;
            case R.id.btn_publish:
                HWPublishActivity.this.requestPublish();
                break;
            case R.id.div:
                // The tag is the image's index, set in refreshImages.
                int pos = (Integer) view.getTag();
                String url = "";
                // Paths are joined with a trailing comma, e.g. "a,b,".
                for (String entity : mImages) {
                    url = url + entity + ",";
                }
                Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
                intent.putExtra("extra_urls", url);
                intent.putExtra("extra_pos", pos);
                intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
                mBaseActivity.startActivity(intent);
                break;
            case R.id.iv_delete:
                // The tag is the path string, so deletion removes the first equal entry in
                // mImages.
                String fullUrl = (String) view.getTag();
                for (String str : mImages) {
                    if (str.equals(fullUrl)) {
                        mImages.remove(str);
                        refreshImages();
                        // Leaving the loop right after remove is required; continuing the for-each
                        // over a modified list would throw ConcurrentModificationException.
                        break;
                    }
                }
                break;
            case R.id.rl_class:
            case R.id.rl_course:
                if (mLoading) {
                    return;
                }
                // The tag is 0 for the course row and 1 for the class row, as set in initViews.
                int type = (Integer) view.getTag();
                Intent intent1 = new Intent(mBaseActivity, HWOptionActivity.class);
                intent1.putExtra(EXTRA_TYPE, type);
                if (type == 0) {
                    // 科目
                    intent1.putExtra(EXTRA_ENTITY, mCourseList);
                } else {
                    // 班级
                    intent1.putExtra(EXTRA_ENTITY, mClassList);
                }
                startActivityForResult(intent1, REQUEST_HW_OPTION);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_publish);
        StatusBarUtil.setTopViewPandding(mBaseActivity);
        this.initViews();
        this.refreshImages();
        this.getClassAndCourse();
    }

    private void getClassAndCourse() {
        // Set before refreshViews so both progress bars show while the request runs.
        mLoading = true;
        this.refreshViews();
        GetClassAndCourseRequest request = new GetClassAndCourseRequest(ClassAndCourseEntity.class,
                GlobalManager.getToken(mBaseActivity));
        GetClassAndCourseResponse response = new GetClassAndCourseResponse();
        // The result arrives later through broadcastHttp.
        HttpManager.startRequest(mBaseActivity, request, response);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_publish).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_course).setTag(0);
        findViewById(R.id.rl_course).setOnClickListener(mOnClickListener);
        findViewById(R.id.rl_class).setTag(1);
        findViewById(R.id.rl_class).setOnClickListener(mOnClickListener);
        EditText edit = findViewById(R.id.et_content);
        edit.addTextChangedListener(mTextWatcher);
        TextView textView = findViewById(R.id.tv_number);
        textView.setText(getString(R.string.gradezone_publish_number, "0"));
    }

    private void refreshViews() {
        View view = findViewById(R.id.pb_course);
        view.setVisibility(mLoading ? View.VISIBLE : View.GONE);
        view = findViewById(R.id.pb_class);
        view.setVisibility(mLoading ? View.VISIBLE : View.GONE);
    }

    private void refreshImages() {
        // Images are laid out four per row. Example: 5 images give 5/4+1 = 2 rows, cells 0 to 5,
        // with the add button as cell 5 in row 1. With 9 images, cell 9 is skipped because it is
        // not below PHOTO_COUNT, so no add button appears.
        int margin = this.getResources().getDimensionPixelSize(R.dimen.size10);
        int size = this.getResources().getDimensionPixelSize(R.dimen.size60);

        LinearLayout rootLayout = findViewById(R.id.ll_publish_photo);
        // Unregisters each DynamicImageView from broadcast handling before the views are dropped.
        this.clearDynamicImageView(rootLayout);
        rootLayout.removeAllViews();
        for (int i = 0; i < mImages.size() / 4 + 1; i++) {
            LinearLayout linearLayout = new LinearLayout(mBaseActivity);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.bottomMargin = margin;
            linearLayout.setLayoutParams(llp);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            rootLayout.addView(linearLayout);
        }
        for (int i = 0; i < mImages.size() + 1; i++) {
            LinearLayout parentLinearLayout = (LinearLayout) rootLayout.getChildAt(i / 4);
            if (i < mImages.size()) {
                View view = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
                llp.leftMargin = margin;
                parentLinearLayout.addView(view, llp);
                DynamicImageView imageView = view.findViewById(R.id.div);
                // Registered here so the next clearDynamicImageView call can unregister it.
                this.addBroadcastView(imageView);
                imageView.requestImage(mImages.get(i), "");
                imageView.setTag(i);
                imageView.setOnClickListener(mOnClickListener);
                view = view.findViewById(R.id.iv_delete);
                view.setTag(mImages.get(i));
                view.setOnClickListener(mOnClickListener);
            } else if (i < PHOTO_COUNT) {
                // 不够N张的图片显示按钮
                ImageView imageView = new ImageView(mBaseActivity);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
                llp.leftMargin = margin;
                imageView.setLayoutParams(llp);
                imageView.setBackgroundResource(R.drawable.btn_add_photo);
                imageView.setOnClickListener(mAddPicListener);
                parentLinearLayout.addView(imageView);
            }
        }
    }

    private void clearDynamicImageView(ViewGroup viewGroup) {
        // Walks nested groups, unregistering every DynamicImageView found, then empties each
        // group.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof DynamicImageView) {
                mBaseActivity.removeBroadcastView((DynamicImageView) view);
            } else if (view instanceof ViewGroup) {
                this.clearDynamicImageView((ViewGroup) view);
            }
        }
        viewGroup.removeAllViews();
    }

    private void requestPublish() {
        EditText editText = findViewById(R.id.et_content);
        String txt = editText.getText().toString().trim();
        // Publishing needs text or at least one image; whitespace-only text counts as empty.
        if (StringUtil.isEmpty(txt) && mImages.size() <= 0) {
            NormalUtil.showToast(mBaseActivity, R.string.hw_publish_empty);
            return;
        }
        // 科目
        TextView tv1 = findViewById(R.id.tv_course);
        // 班级
        TextView tv2 = findViewById(R.id.tv_class);
        // Selection is checked through the label text, which onActivityResult sets together with
        // the ids.
        String courseString = tv1.getText().toString().trim();
        String classString = tv2.getText().toString().trim();

        if (StringUtil.isEmpty(courseString)) {
            NormalUtil.showToast(mBaseActivity, R.string.hw_publish_course_empty);
            return;
        }
        if (StringUtil.isEmpty(classString)) {
            NormalUtil.showToast(mBaseActivity, R.string.hw_publish_class_empty);
            return;
        }

        String imgUrl = "";
        for (String s : mImages) {
            // Same trailing-comma join as the viewer uses.
            imgUrl = imgUrl + s + ",";
        }

        // mClassIds is a comma-separated list such as "3,7"; mCourseIds holds a single numeric id
        // that is parsed here.
        PublishNewHWSet.insertPublishNew(mBaseActivity, txt, mClassIds, Integer.parseInt(mCourseIds), imgUrl);
        // Announces the new entry to receivers registered for this action before the screen
        // closes.
        Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_HW_PUBLISH));
        sendBroadcast(intent);
        this.finish();
    }

    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof GetClassAndCourseResponse) {
            // On a task error, a non-zero code or a parse failure, the lists stay as they were and
            // a toast or stack trace is the only result.
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                ClassAndCourseEntity entity = (ClassAndCourseEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    try {
                        mClassList.parseEntity(entity.getClassInfos());
                        mCourseList.parseEntity(entity.getCourseInfos());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    NormalUtil.showToast(mBaseActivity, entity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }
            // Cleared on every outcome, so the option rows become usable even after a failure.
            mLoading = false;
            this.refreshViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves all state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQUEST_SELECT_PHOTO:
            // 选中的图片
            String path = data.getStringExtra("extra_path");
            // Each comma-separated path is appended; String.split drops trailing empty pieces, so
            // a trailing comma adds no empty entry.
            String[] ss = path.split("\\,");
            for (int i = 0; i < ss.length; i++) {
                mImages.add(ss[i]);
            }
            this.refreshImages();
            break;
        case REQUEST_HW_OPTION:
            // 选择类型：0为科目，否则为班级
            int type = data.getIntExtra(EXTRA_TYPE, 0);
            TextView tvCourse = findViewById(R.id.tv_course);
            TextView tvClass = findViewById(R.id.tv_class);
            String nameStr = "";
            String id = "";
            // The course picker returns a single entity; its id is stored as a string and parsed
            // when publishing.
            if (type == 0) {
                // 科目，只返回一个
                ClassAndCourseEntity entity = (ClassAndCourseEntity) data.getSerializableExtra(EXTRA_ENTITY);
                tvCourse.setText(entity.getName());
                mCourseIds = entity.getID() + "";
            } else {
                // The returned list replaces the stored one, so its checked flags become the
                // selection state.
                mClassList = (ClassAndCourseListEntity) data.getSerializableExtra(EXTRA_ENTITY);
                List<ClassAndCourseEntity> list = mClassList.getClassAndCourse();
                for (int i = 0; i < list.size(); i++) {
                    ClassAndCourseEntity entity = list.get(i);
                    if (entity.isChecked()) {
                        nameStr = nameStr + entity.getName() + ",";
                        id = id + entity.getID() + ",";
                    }
                }
                // Strips the trailing comma, e.g. "A,B," becomes "A,B"; with nothing checked both
                // the label and mClassIds become empty.
                if (!StringUtil.isEmpty(nameStr)) {
                    nameStr = nameStr.substring(0, nameStr.length() - 1);
                    id = id.substring(0, id.length() - 1);
                }
                tvClass.setText(nameStr);
                mClassIds = id;
            }
            break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_REFRESH_COMPRESS_IMAGE:
            this.refreshImages();
            // arg1为1时禁用最后一个图标
            if (msg.arg1 == 1) {
                LinearLayout layout = findViewById(R.id.ll_publish_photo);
                LinearLayout linearLayout = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
                View view = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
                view.setEnabled(false);
            }
            break;
        }
    }
}
