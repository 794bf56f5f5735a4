/*
 * Shows courses as rows with a name and a check mark, and tracks one picked row by its index.
 * setCourses replaces the list and clears the pick. getView draws the row whose index equals the
 * pick with blue text and a visible check. A tap stores the new index and reports it to the
 * listener, which must be set before any row is tapped.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.homework.CourseEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业首页的科目筛选列表。The picked course keeps the mark until another one is picked.
 */
public class HWCourseAdapter extends BaseAdapter
{
	private BaseActivity			mContext;

	private LayoutInflater			mLayoutInflater;

	private List<CourseEntity>		mCourses		= new ArrayList<CourseEntity>();

	/**
	 * Index of the picked row in mCourses, or -1 when none is picked; -1 never equals a position,
	 * so every row draws unchecked.
	 */
	private int						mSelected		= -1;

	private OnPopReportTypeListener	mOnPopReportTypeListener;

	public interface OnPopReportTypeListener
	{
		/**
		 * position is the index in the list given to setCourses.
		 */
		public void OnPopReportType(int position);
	}

	public HWCourseAdapter(BaseActivity context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnPopReportTypeListener(OnPopReportTypeListener onPopReportTypeListener)
	{
		mOnPopReportTypeListener = onPopReportTypeListener;
	}

	public void setCourses(List<CourseEntity> courses)
	{
		mCourses = courses;
		// An old index would point at a different course in the new list, so the pick is cleared.
		mSelected = -1;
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_hw_course, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.ivCheck = convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		CourseEntity item = mCourses.get(position);
		// This is read at bind time, so a row shows the mark when it is next drawn; after row 2 is
		// tapped, only position 2 gets blue text and a check. INVISIBLE keeps the check's space,
		// so the row's layout does not shift.
		boolean checked = position == mSelected;
		viewHolder.tvName.setText(item.getName());
		viewHolder.tvName.setTextColor(mContext.getResources().getColor(checked ? R.color.blue_default : R.color.black));
		viewHolder.ivCheck.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// position is final, so this listener reports its own row's index; a recycled view
				// gets a new listener on its next bind.
				mSelected = position;
				mOnPopReportTypeListener.OnPopReportType(position);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView		tvName;

		public ImageView	ivCheck;
	}
}
