/*
 * Form that either creates a wrong-question course or renames an existing one, chosen by the
 * EXTRA_TYPE intent extra. initDatas reads the type and the course entity, and initViews fills the
 * name field from that course in update mode. Submit trims the text, rejects an empty name with a
 * toast, and otherwise sends an add or an update request. broadcastHttp closes the screen only
 * when the server returns code 0; otherwise it shows the error and keeps the form open for another
 * try.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.http.request.wrongbook.AddWrongCategoryRequest;
import com.renrarix.xxt.http.request.wrongbook.UpdateWrongCategoryRequest;
import com.renrarix.xxt.http.response.wrongbook.AddWrongCategoryResponse;
import com.renrarix.xxt.http.response.wrongbook.UpdateWrongCategoryResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class AddWrongCourse extends BaseActivity {
    public static final int TYPE_NORMAL = 0;//新建错题科目
    public static final int TYPE_UPDATE = 1;//修改错题科目
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_COURSE = "extra_course";
    /**
     * Defaults to TYPE_NORMAL when the extra is missing. Submit treats any value other than
     * TYPE_NORMAL as an update, but initViews fills the field only for exactly TYPE_UPDATE.
     */
    private int mType;
    /**
     * Must be present whenever the type is not TYPE_NORMAL, since both initViews and submit read
     * from it.
     */
    private WrongCourseEntity mCourse;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    EditText editText = findViewById(R.id.et_name);
                    // The keyboard is hidden before finishing so it does not stay open over the
                    // previous screen.
                    NormalUtil.hideSoftInput(mBaseActivity, editText);
                    finish();
                    break;
                case R.id.btn_submit:
                    EditText etName = findViewById(R.id.et_name);
                    NormalUtil.hideSoftInput(mBaseActivity, etName);
                    // Trimming makes a name of only spaces count as empty, so "  " shows the hint
                    // toast and sends nothing.
                    String courseName = etName.getText().toString().trim();

                    if (StringUtil.isEmpty(courseName)) {
                        NormalUtil.showToast(mBaseActivity, R.string.wrong_add_course_hint);
                    } else {//提交
                        if (mType == TYPE_NORMAL) {
                            addWrongCourse(courseName);
                        } else {
                            // The course ID is held as a string and parsed here, so a non-numeric
                            // ID throws NumberFormatException.
                            UpdateWrongCategory(courseName, Long.parseLong(mCourse.getId()));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wrong_course);
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initDatas();
        initViews();
    }

    private void initDatas() {
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NORMAL);
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
    }

    private void initViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);

        if (mType == TYPE_UPDATE) {
            EditText etName = findViewById(R.id.et_name);
            etName.setText(mCourse.getName());
            // Puts the cursor after the existing name; "Math" puts it at index 4.
            etName.setSelection(mCourse.getName().length());
        }
    }

    private void addWrongCourse(String name) {
        showLoadingView();

        // Parsed as a plain BaseEntity, because only the result code and error reason are read.
        AddWrongCategoryRequest request = new AddWrongCategoryRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), name);
        AddWrongCategoryResponse response = new AddWrongCategoryResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }


    private void UpdateWrongCategory(String couresName,long couresId){
        showLoadingView();
        UpdateWrongCategoryRequest request= new UpdateWrongCategoryRequest(BaseEntity.class,GlobalManager.getToken(mBaseActivity),couresName,couresId);
        UpdateWrongCategoryResponse response = new UpdateWrongCategoryResponse();
        HttpManager.startRequest(mBaseActivity, request, response);
    }



    @Override
    protected void broadcastHttp(HttpResponse response) {
        if (response instanceof AddWrongCategoryResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();

                // Code 0 means success. Any other code keeps the screen open so the name can be
                // edited and sent again.
                if (baseEntity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.wrong_add_course_success);
                    finish();
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            // The loading view is dismissed on every outcome, including network errors.
            dismissLoadingView();
        } else if(response instanceof UpdateWrongCategoryResponse){
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();

                if (baseEntity.getCode() == 0) {
                    NormalUtil.showToast(mBaseActivity, R.string.wrong_update_course_success);
                    finish();
                } else {
                    NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
                }
            } else {
                NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
            }

            dismissLoadingView();
        }
    }
}
