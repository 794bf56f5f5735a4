/*
 * Lists schools with their name and organisation code and acts as a single-choice picker. Tapping
 * a row or its check button unchecks every school in the list, checks the tapped one and
 * refreshes. The selection is kept in the checked flag of each SchoolEntity, so the caller reads
 * it from the list it passed in. The checked icon switches to a kindergarten variant when
 * XxtUtil.isKindergarten is true.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.SchoolEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SchoolCodeAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;

	private LayoutInflater mLayoutInflater;

	private List<SchoolEntity> mSchools;

	public SchoolCodeAdapter(BaseActivity baseActivity)
	{
		mSchools = new ArrayList<SchoolEntity>();
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSchools(List<SchoolEntity> schools)
	{
		// Kept by reference, so the checked flags changed by taps end up in the caller's own
		// entities.
		mSchools = schools;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSchools.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_school_code, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvCode = convertView.findViewById(R.id.tv_code);
			viewHolder.ibCheck = convertView.findViewById(R.id.ib_check);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SchoolEntity school = mSchools.get(position);
		viewHolder.tvName.setText(school.getName());
		viewHolder.tvCode.setText(school.getOrgCode());
		// For example, a checked school shows ic_checked_kid in kindergarten mode and ic_checked
		// otherwise. An unchecked school shows ic_unchecked in both modes.
		viewHolder.ibCheck.setBackgroundResource(school.isChecked() ? (XxtUtil
				.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked)
				: R.drawable.ic_unchecked);
		// single choice: checking one school unchecks all others
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (SchoolEntity code : mSchools)
				{
					// Every entry is reset, so each tap walks the whole list. Tapping the school
					// that is already checked leaves it checked instead of clearing it.
					code.setChecked(false);
				}
				school.setChecked(true);
				SchoolCodeAdapter.this.notifyDataSetChanged();
			}
		});
		// The button repeats the row's handler because a clickable child takes its own taps, so
		// the row listener would not fire for them.
		viewHolder.ibCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (SchoolEntity code : mSchools)
				{
					code.setChecked(false);
				}
				school.setChecked(true);
				SchoolCodeAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;

		public TextView tvCode;

		public ImageButton ibCheck;
	}
}
