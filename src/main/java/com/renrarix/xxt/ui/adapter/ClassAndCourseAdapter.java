package com.renrarix.xxt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.homework.ClassAndCourseEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业发布的科目或班级选项。Type 0 (科目) picks one course and returns it to the caller at once;
 * type 1 (班级) toggles the checked mark of each class, and the screen returns the whole list.
 */
public class ClassAndCourseAdapter extends BaseAdapter
{
	private BaseActivity				mBaseActivity;

	private LayoutInflater				mLayoutInflater;

	private int							mType;

	private List<ClassAndCourseEntity>	mClassAndCourses	= new ArrayList<ClassAndCourseEntity>();

	public ClassAndCourseAdapter(BaseActivity context)
	{
		mBaseActivity = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setClassAndCourses(List<ClassAndCourseEntity> classAndCourses, int type)
	{
		mClassAndCourses = classAndCourses;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mClassAndCourses.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_class_and_course, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.ivCheck = convertView.findViewById(R.id.iv_check);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		final ClassAndCourseEntity item = mClassAndCourses.get(position);
		viewHolder.tvName.setText(item.getName());
		// Only the class list carries check marks.
		if (mType == 0)
		{
			viewHolder.ivCheck.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.ivCheck.setVisibility(View.VISIBLE);
			viewHolder.ivCheck.setImageResource(item.isChecked() ? R.drawable.ic_checked : R.drawable.ic_unchecked);
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mType == 0)
				{
					// 科目：选中即返回
					Intent intent = new Intent();
					intent.putExtra("extra_entity", item);
					intent.putExtra("extra_type", mType);
					mBaseActivity.setResult(Activity.RESULT_OK, intent);
					mBaseActivity.finish();
				}
				else
				{
					item.setChecked(!item.isChecked());
					notifyDataSetChanged();
				}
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
