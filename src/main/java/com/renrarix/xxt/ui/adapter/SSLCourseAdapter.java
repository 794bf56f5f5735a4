/*
 * Lists practice courses by name and opens ErrFavActivity for the tapped course. The type fixed at
 * construction and the course ID go along as intent extras, so one adapter instance always opens
 * the same kind of list.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.CourseEntity;
import com.renrarix.xxt.ui.activity.application.suishenlian.ErrFavActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 随身练收藏/错题的科目列表。A tap opens the collected or wrong questions of that course,
 * according to the type given at construction (ErrFavActivity.TYPE_COLLECTS or TYPE_ERRS).
 */
public class SSLCourseAdapter extends BaseAdapter
{
	private BaseActivity		mBaseActivity;

	private LayoutInflater		mLayoutInflater;

	/**
	 * Sent unchanged as ErrFavActivity.EXTRA_TYPE on every tap.
	 */
	private int					mType;

	private List<CourseEntity>	mCourses	= new ArrayList<CourseEntity>();

	public SSLCourseAdapter(BaseActivity context, int type)
	{
		mBaseActivity = context;
		mType = type;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCourses(List<CourseEntity> courses)
	{
		// The caller's list is kept by reference, so later changes to it show after the next
		// notifyDataSetChanged.
		mCourses = courses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCourses.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ssl_course, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// final, so the click listener below captures this row's course. The listener is replaced
		// on every bind because a recycled view may show another course.
		final CourseEntity item = mCourses.get(position);
		viewHolder.tvName.setText(item.getCourseName());

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, ErrFavActivity.class);
				intent.putExtra(ErrFavActivity.EXTRA_TYPE, mType);
				intent.putExtra(ErrFavActivity.EXTRA_COURSE_ID, item.getCourseID());
				mBaseActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView	tvName;
	}
}
