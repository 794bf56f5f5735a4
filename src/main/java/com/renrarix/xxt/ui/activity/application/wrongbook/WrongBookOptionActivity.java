/*
 * Lets the user pick a year and a month on two wheels, then opens the search screen for the course
 * from the intent with the two wheel texts joined by a hyphen, or opens the details screen in
 * bookmark mode. Each choice also finishes this screen.
 */
package com.renrarix.xxt.ui.activity.application.wrongbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongCourseEntity;
import com.renrarix.xxt.ui.adapter.WheelTimeAdapter;
import com.renrarix.xxt.ui.widget.WheelView;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.Calendar;

public class WrongBookOptionActivity extends BaseActivity {

    public static final String EXTRA_COURSE = "extra_course";

    private WrongCourseEntity mCourse;
    private WheelView mYears;
    private WheelView mMouths;
    private WheelTimeAdapter yearAdapter;
    private WheelTimeAdapter mouthAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wrong_book_option);

        initDatas();
        initView();
    }

    private void initDatas() {
        mCourse = (WrongCourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
    }

    private void initView() {
        findViewById(R.id.btn_select).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_bookmark).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);

        addDateView();
    }

    private void addDateView() {
        Calendar calendar = Calendar.getInstance();

        // The year wheel covers 2000 to 2070, and an item index is the year minus 2000, so 2024 is
        // item 24. Years before 2000 fall back to the first item. The month wheel is not
        // positioned here.
        yearAdapter = new WheelTimeAdapter(this, 2000, 2070, "0000");
        mYears = findViewById(R.id.year);
        mYears.setAdapter(yearAdapter);
        if (calendar.get(Calendar.YEAR) < 2000) {
            mYears.setCurrentItem(0);
        } else {
            mYears.setCurrentItem(calendar.get(Calendar.YEAR) - 2000);
        }

        mouthAdapter = new WheelTimeAdapter(this, 1, 12, "00");
        mMouths = findViewById(R.id.month);
        mMouths.setAdapter(mouthAdapter);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    finish();
                    break;
                case R.id.btn_bookmark:
                    Intent bookmarkIntent = new Intent(mBaseActivity, WrongBookDetailsActivity.class);
                    bookmarkIntent.putExtra(WrongBookDetailsActivity.EXTRA_DEFAULT_RESID, R.drawable.ic_default_big_img);
                    // The details screen receives wrong-book id -1 and cur -1 for its first
                    // request. No position extra is sent, so it starts at page 0.
                    bookmarkIntent.putExtra(WrongBookDetailsActivity.EXTRA_WRONG_BOOK_ID, "-1");
                    bookmarkIntent.putExtra(WrongBookDetailsActivity.EXTRA_CUR, -1);
                    startActivity(bookmarkIntent);
                    finish();
                    break;
                case R.id.btn_select:
                    // The date is read from the wheels at the moment of the click.
                    String date = yearAdapter.getText() + "-" + mouthAdapter.getText();
                    Intent intent = new Intent(mBaseActivity, WrongBookSearchActivity.class);
                    intent.putExtra(WrongBookSearchActivity.EXTRA_COURSE, mCourse);
                    intent.putExtra(WrongBookSearchActivity.EXTRA_DATE, date);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}
