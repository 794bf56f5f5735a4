/*
 * Lists column entries by name and reports a tapped entry to a listener set through
 * setOnClickSpSubColumnListener. setSpColumns replaces the list and redraws. getView binds the
 * name, a click handler and a divider. Since each click reads the listener field when it fires,
 * the listener may be set or replaced after rows are already shown.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpColumnEntity;

import java.util.ArrayList;
import java.util.List;

public class SpColumnAdapter extends BaseAdapter
{
	/**
	 * Callback that receives the entity whose name was tapped.
	 */
	public interface OnClickSpSubColumnListener
	{
		public void onClickSpSubColumn(SpColumnEntity spColumnEntity);
	}

	private LayoutInflater				mLayoutInflater;
	private List<SpColumnEntity>		mSpColumns;
	private OnClickSpSubColumnListener	mOnClickSpSubColumnListener;

	public SpColumnAdapter(Context context)
	{
		mSpColumns = new ArrayList<SpColumnEntity>();
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnClickSpSubColumnListener(OnClickSpSubColumnListener listener)
	{
		mOnClickSpSubColumnListener = listener;
	}

	public void setSpColumns(List<SpColumnEntity> spColumns)
	{
		mSpColumns = spColumns;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSpColumns.size();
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

			convertView = mLayoutInflater.inflate(R.layout.item_sp_column_list, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.vSplit = convertView.findViewById(R.id.v_split);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final SpColumnEntity spColumnEntity = mSpColumns.get(position);
		viewHolder.tvName.setText(spColumnEntity.getName());
		viewHolder.tvName.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps made before any listener is set are ignored instead of failing.
				if (mOnClickSpSubColumnListener != null)
				{
					mOnClickSpSubColumnListener.onClickSpSubColumn(spColumnEntity);
				}
			}
		});
		// Hides the divider under the last row only. With 3 columns, position 2 equals size - 1
		// and gets INVISIBLE, which keeps its space, while positions 0 and 1 show it.
		viewHolder.vSplit.setVisibility(position == mSpColumns.size() - 1 ? View.INVISIBLE : View.VISIBLE);

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView	tvName;
		public View		vSplit;
	}
}
