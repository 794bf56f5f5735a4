/*
 * Shows students by name, school and class and lets the user mark one with a check image. The
 * checked state lives on the PersonEntity objects in the list passed to setStudentInfo. A tap
 * clears every student's flag, flips the tapped one, and redraws.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;

import java.util.ArrayList;
import java.util.List;

public class StudentInfoAdapter extends BaseAdapter
{
	private LayoutInflater		mLayoutInflater;
	private List<PersonEntity>	mStudents;

	public StudentInfoAdapter(Context context)
	{
		mStudents = new ArrayList<PersonEntity>();
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setStudentInfo(List<PersonEntity> students)
	{
		mStudents = students;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mStudents.size();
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
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_student, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvSchool = convertView.findViewById(R.id.tv_school);
			viewHolder.tvClass = convertView.findViewById(R.id.tv_class);
			viewHolder.ivCheck = convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final PersonEntity item = mStudents.get(position);
		viewHolder.tvName.setText(item.getRealName());
		viewHolder.tvSchool.setText(item.getSchoolName());
		viewHolder.tvClass.setText(item.getClassName());
		// Unchecked rows clear the image so a recycled view does not keep another student's check.
		if (item.isChecked())
		{
			viewHolder.ivCheck.setImageResource(R.drawable.bg_activate_checked);
		}
		else
		{
			viewHolder.ivCheck.setImageBitmap(null);
		}

		// The listener is set on each bind so it captures the student at this position.
		convertView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing every flag first makes the choice single: after a tap, only the tapped
				// student can be checked.
				for (PersonEntity student : mStudents)
				{
					student.setChecked(false);
				}

				// The tapped student's flag was just cleared, so the flip always sets it to true.
				// Tapping an already checked student therefore keeps it checked rather than
				// unchecking it.
				item.setChecked(!item.isChecked());
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView		tvName;
		public TextView		tvSchool;
		public TextView		tvClass;
		public ImageView	ivCheck;
	}
}
