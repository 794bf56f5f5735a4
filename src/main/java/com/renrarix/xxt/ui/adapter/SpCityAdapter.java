/*
 * Lists areas in one of two modes chosen by the type given at construction. Type 1 shows an arrow
 * and opens SPCityActivity for the tapped area's districts. Type 2 shows a check image that
 * toggles the area's checked flag. Any other type hides both icons and ignores taps. setAreas
 * swaps the list and redraws, and getView binds a recycled row and attaches a fresh click listener
 * on each bind.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.AreaEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.sp.SPCityActivity;

import java.util.ArrayList;
import java.util.List;

public class SpCityAdapter extends BaseAdapter
{
	private Activity			mActivity;
	private int					mType;
	private LayoutInflater		mLayoutInflater;
	private List<AreaEntity>	mAreas;

	public SpCityAdapter(Activity activity, int type)
	{
		mAreas = new ArrayList<AreaEntity>();
		mActivity = activity;
		mType = type;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setAreas(List<AreaEntity> areas)
	{
		mAreas = areas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mAreas.size();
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

			convertView = mLayoutInflater.inflate(R.layout.item_sp_city, null);
			viewHolder.rl = convertView.findViewById(R.id.rl);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.ivCheck = convertView.findViewById(R.id.ib_check);
			viewHolder.ivArrow = convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final AreaEntity area = mAreas.get(position);
		viewHolder.tvName.setText(area.getName());
		// The arrow and check visibility depend only on mType, so a row never shows both.
		viewHolder.ivArrow.setVisibility(mType == 1 ? View.VISIBLE : View.INVISIBLE);
		viewHolder.ivCheck.setVisibility(mType == 2 ? View.VISIBLE : View.INVISIBLE);
		// A checked area uses the kindergarten check drawable when XxtUtil.isKindergarten reports
		// true, otherwise the plain one. An unchecked area always uses ic_unchecked.
		viewHolder.ivCheck.setBackgroundResource(area.isChecked() ? (XxtUtil.isKindergarten(mActivity) ? R.drawable.ic_checked_kid
				: R.drawable.ic_checked) : R.drawable.ic_unchecked);

		// The listener is set on every bind so it captures the area at this position, not the one
		// a recycled view showed before.
		viewHolder.rl.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mType == 1)
				{
					Intent intent = new Intent(mActivity, SPCityActivity.class);
					intent.putExtra("extra_type", SPCityActivity.TYPE_DISTRICT);
					intent.putExtra("extra_area_code", area.getAreaCode());
					// The district screen's result returns to mActivity under request code 1.
					mActivity.startActivityForResult(intent, 1);
				}
				else if (mType == 2)
				{
					// Toggles the entity in place, so the change lives in the list the caller
					// passed to setAreas. The redraw then swaps the check drawable.
					area.setChecked(!area.isChecked());
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public RelativeLayout	rl;
		public TextView			tvName;
		public ImageView		ivCheck;
		public ImageView		ivArrow;
	}
}
