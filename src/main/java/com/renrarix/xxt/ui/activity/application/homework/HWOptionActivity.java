/*
 * Shows a list of classes or courses taken from a ClassAndCourseListEntity passed in the intent.
 * EXTRA_TYPE picks the title and whether a confirm button is shown. Confirm returns the entity and
 * the type to the caller with RESULT_OK; back finishes with no result, so the caller gets
 * RESULT_CANCELED.
 */
package com.renrarix.xxt.ui.activity.application.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.homework.ClassAndCourseListEntity;
import com.renrarix.xxt.ui.adapter.ClassAndCourseAdapter;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class HWOptionActivity extends BaseActivity
{
    public final static String EXTRA_TYPE = "extra_type";
    public final static String EXTRA_ENTITY = "extra_entity";
    /**
     * Values for EXTRA_TYPE: the course type (0) hides the confirm button and any other value
     * shows it with the class title.
     */
    public final static int EXTRA_TYPE_COURSE = 0;
    public final static int EXTRA_TYPE_CLASS = 1;

    /**
     * Replaced in initDatas by the entity from the intent.
     */
    private ClassAndCourseListEntity mClassAndCourseListEntity = new ClassAndCourseListEntity();
    private ClassAndCourseAdapter mClassAndCourseAdapter;
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hw_option);
        StatusBarUtil.setTopViewPandding(mBaseActivity);

        initDatas();
        initViews();
    }

    private void initDatas()
    {
        Intent intent = getIntent();
        // A missing type falls back to 0, the course type.
        mType = intent.getIntExtra(EXTRA_TYPE, 0);
        // The caller must pass EXTRA_ENTITY, since initViews reads its list without a check.
        mClassAndCourseListEntity = (ClassAndCourseListEntity) intent.getSerializableExtra(EXTRA_ENTITY);
    }

    private void initViews()
    {
        findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
        View confirm = findViewById(R.id.btn_confirm);
        // 0 here is the course type, which has no confirm step.
        confirm.setVisibility(mType == 0 ? View.INVISIBLE : View.VISIBLE);
        confirm.setOnClickListener(mOnClickListener);
        TextView title = findViewById(R.id.tv_title);
        title.setText(mType == 0 ? R.string.hw_publish_course : R.string.hw_publish_class);
        ListView listView = findViewById(R.id.lv);
        mClassAndCourseAdapter = new ClassAndCourseAdapter(mBaseActivity);
        mClassAndCourseAdapter.setClassAndCourses(mClassAndCourseListEntity.getClassAndCourse(), mType);
        listView.setAdapter(mClassAndCourseAdapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // The entity and type go back together, so the caller can tell which list the
                // result came from.
                intent.putExtra(EXTRA_ENTITY, mClassAndCourseListEntity);
                intent.putExtra(EXTRA_TYPE, mType);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
            }
        }
    };
}
