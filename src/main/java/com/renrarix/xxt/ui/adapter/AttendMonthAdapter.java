/*
 * Backs the month filter list in the attendance history popup. Each row shows a record's month;
 * the checked entry is drawn blue with an arrow, and the others black with the arrow hidden.
 * Tapping a row reports its position to the OnPopReportTypeListener and then marks only that entry
 * as checked. The new highlight shows on the next rebind, for example after setAttends or
 * notifyDataSetChanged.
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
import com.renrarix.xxt.data.entity.register.AttendRecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡历史页面月份筛选的列表适配器
 * 
 */

public class AttendMonthAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;

	/**
	 * Must be set before any row is tapped, because the click handler calls it without a null
	 * check.
	 */
	private OnPopReportTypeListener mOnPopReportTypeListener;

	private Context mContext;

	private List<AttendRecordEntity> mAttends = new ArrayList<AttendRecordEntity>();

	public AttendMonthAdapter(Context context)
	{
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public void setOnPopReportTypeListener(OnPopReportTypeListener onPopReportTypeListener)
	{
		mOnPopReportTypeListener = onPopReportTypeListener;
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_popup_window, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_course);
			viewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final AttendRecordEntity item = mAttends.get(position);

		viewHolder.tvName.setText(item.getMonth());
		viewHolder.tvName.setTextColor(
				item.isCheck() ? mContext.getResources().getColor(R.color.blue_default)
						: mContext.getResources().getColor(R.color.black));
		// INVISIBLE rather than GONE keeps the arrow's space, so month text lines up the same
		// whether or not a row is checked.
		viewHolder.ivArrow.setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener runs before the check flags change, so inside the callback isCheck
				// still reflects the previous selection. Afterwards every entry is cleared and
				// only the tapped one is set, which keeps at most one month checked.
				mOnPopReportTypeListener.OnPopReportType(position);
				for (AttendRecordEntity entity : mAttends)
				{
					entity.setCheck(false);
				}
				item.setCheck(true);
			}
		});

		return convertView;
	}

	public interface OnPopReportTypeListener
	{
		public void OnPopReportType(int position);
	}

	public static class ViewHolder
	{
		public TextView tvName;

		public ImageView ivArrow;
	}

}
