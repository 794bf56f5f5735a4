/*
 * Lists patrol points one per row by name. Tapping a row opens AddPatrolActivity in
 * PATROL_TYPE_SEE mode and passes that point's entity under "extra_entity". setmPatrols replaces
 * the list and triggers a redraw.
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
import com.renrarix.xxt.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.AddPatrolActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PatrolPointAdapter extends BaseAdapter
{
	private BaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Empty until setmPatrols is called; afterwards it holds the caller's list reference.
	 */
	private List<PatrolPointEntity> mPatrols = new ArrayList<PatrolPointEntity>();

	public PatrolPointAdapter(BaseActivity context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setmPatrols(List<PatrolPointEntity> mPatrols)
	{
		this.mPatrols = mPatrols;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPatrols.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are not exposed through getItem or getItemId; getView reads mPatrols directly.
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
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_patrol_point, null);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}
		// Declared final so the click listener keeps the entity bound on this pass, even if the
		// view is later recycled.
		final PatrolPointEntity item = mPatrols.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvName.setText(item.getPatrolName());
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, AddPatrolActivity.class);
				intent.putExtra("extra_patrol_type", AddPatrolActivity.PATROL_TYPE_SEE);
				// The entity travels as an Intent extra, so it must be Serializable or Parcelable
				// for this putExtra call to compile.
				intent.putExtra("extra_entity", item);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;
	}

}
