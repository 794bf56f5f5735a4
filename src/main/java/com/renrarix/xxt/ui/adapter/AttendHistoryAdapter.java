/*
 * Lists attendance records. Each row shows the record's time, its date cut down to month and day,
 * the address name and the address text. setAttends replaces the list and refreshes the view.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.register.AttendRecordEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤记录列表适配器
 *
 */

public class AttendHistoryAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;

	private LayoutInflater mLayoutInflater;

	/**
	 * Starts as an empty list so getCount returns 0 until setAttends supplies data.
	 */
	private List<AttendRecordEntity> mAttends = new ArrayList<AttendRecordEntity>();

	public AttendHistoryAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setAttends(List<AttendRecordEntity> attends)
	{
		mAttends = attends;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mAttends.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_attend_history, null);
			viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
			viewHolder.tvDate = convertView.findViewById(R.id.tv_date);
			viewHolder.tvAdd = convertView.findViewById(R.id.tv_add);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final AttendRecordEntity item = mAttends.get(position);

		viewHolder.tvTime.setText(item.getAttendTime());

		// 只显示月-日
		String date = item.getAttendDate().split("-")[1] + "-" + item.getAttendDate().split("-")[2];

		// The date is split on "-", and parts 1 and 2 are rejoined. A value shaped year-month-day
		// therefore shows as month-day. A date with fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		viewHolder.tvDate.setText(date);

		viewHolder.tvName.setText(item.getUserAddressName());
		viewHolder.tvAdd.setText(item.getUserAddress());

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvTime;

		public TextView tvDate;

		public TextView tvAdd;

		public TextView tvName;
	}

}
