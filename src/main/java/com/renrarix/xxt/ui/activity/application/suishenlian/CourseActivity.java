/*
 * Lists courses in a ListView whose title and adapter depend on the intent's type, either
 * collections or errors. Courses are read once in onCreate from CourseSet, not from a network
 * request, and the type is handed on to SSLCourseAdapter.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.ssl.CourseSet;
import com.renrarix.xxt.data.entity.ssl.CourseEntity;
import com.renrarix.xxt.ui.adapter.SSLCourseAdapter;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.List;

public class CourseActivity extends BaseActivity
{
	private SSLCourseAdapter mCourseAdapter;
	private int mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ssl_course);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();

		refreshCourses();
	}
	
	private void initDatas()
	{
		// Uses the same key as ErrFavActivity.EXTRA_TYPE and defaults to collections.
		mType = getIntent().getIntExtra("extra_type", ErrFavActivity.TYPE_COLLECTS);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		TextView tvTitle = findViewById(R.id.tv_title);
		// Any value other than TYPE_COLLECTS gets the errors title.
		if(mType == ErrFavActivity.TYPE_COLLECTS)
		{
			tvTitle.setText(R.string.suishenlian_collections);
		}
		else
		{
			tvTitle.setText(R.string.suishenlian_errors);
		}
		
		ListView lv = findViewById(R.id.lv);
		mCourseAdapter = new SSLCourseAdapter(mBaseActivity, mType);
		lv.setAdapter(mCourseAdapter);
	}

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back :
					finish();
					break;
			}
		}
	};

	private void refreshCourses()
	{
		// Must run after initViews, because mCourseAdapter is created there.
		List<CourseEntity> courses = CourseSet.getCourseEntitys(mBaseActivity, 0);
		mCourseAdapter.setCourses(courses);
	}
}
