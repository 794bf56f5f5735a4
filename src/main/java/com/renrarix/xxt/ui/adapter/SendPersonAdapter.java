/*
 * Shows an array of names as a single list item that lays them out in rows of four. setPersonNames
 * replaces the array and asks the list to redraw. getView then empties the item's container and
 * adds one row per group of four names through addSubView.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;

public class SendPersonAdapter extends BaseAdapter
{
	private LayoutInflater	mLayoutInflater;
	private String[]		mPersonNames;

	public SendPersonAdapter(Context context)
	{
		mPersonNames = new String[0];
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPersonNames(String[] strs)
	{
		mPersonNames = strs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// There is always exactly one item, because every name is drawn inside the one view
		// getView builds. An empty array still yields that item, just with no rows.
		return 1;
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

			convertView = mLayoutInflater.inflate(R.layout.item_send_person, null);
			viewHolder.llSubApps = convertView.findViewById(R.id.ll_sub_persons);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		// A recycled view still holds the rows from its last bind, so they are removed first.
		// Without this, rows would pile up on each redraw.
		viewHolder.llSubApps.removeAllViews();
		// Rounds up: 9 names give 9 / 4 = 2 plus 1 for the remainder, so 3 rows, while 8 names
		// give exactly 2.
		int rows = mPersonNames.length / 4 + (mPersonNames.length % 4 > 0 ? 1 : 0);
		for (int i = 0; i < rows; i++)
		{
			addSubView(mPersonNames, i, viewHolder.llSubApps);
		}

		return convertView;
	}

	/**
	 * Fills one row with the names at index*4 through index*4+3. The first always exists because
	 * the row count is rounded up. Later slots are set only while inside the array, so for 9 names
	 * row 2 sets just its first text view, to name 8.
	 */
	private void addSubView(String[] strs, int index, LinearLayout linearLayout)
	{
		View v = mLayoutInflater.inflate(R.layout.item_send_person_list, null);
		TextView tvName1;
		TextView tvName2;
		TextView tvName3;
		TextView tvName4;

		tvName1 = v.findViewById(R.id.tv_name1);
		tvName2 = v.findViewById(R.id.tv_name2);
		tvName3 = v.findViewById(R.id.tv_name3);
		tvName4 = v.findViewById(R.id.tv_name4);

		tvName1.setText(strs[index * 4]);
		if (index * 4 + 1 < strs.length)
		{
			tvName2.setText(strs[index * 4 + 1]);
		}
		if (index * 4 + 2 < strs.length)
		{
			tvName3.setText(strs[index * 4 + 2]);
		}
		if (index * 4 + 3 < strs.length)
		{
			tvName4.setText(strs[index * 4 + 3]);
		}

		linearLayout.addView(v);
	}

	public static class ViewHolder
	{
		public LinearLayout	llSubApps;
	}
}
