/*
 * Lays out apps grouped by map key, one list row per key. Keys are sorted on every bind so each
 * position maps to the same group. Each row shows the group name taken from the group's first app,
 * followed by sub-rows of at most four app tiles. Tapping a tile passes its type, value and name
 * to the OnStartActivityTypeListener set by the owner.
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
import com.renrarix.xxt.data.entity.AppEntity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter
{
	public static class ViewHolder
	{
		public LinearLayout llSubApps;
		public TextView groupName;
	}

	private BaseActivity mBaseActivity;

	/**
	 * Must be set before any tile is tapped, since tile clicks call it without a null check.
	 */
	private OnStartActivityTypeListener mOnStartActivityTypeListener;

	private LayoutInflater mLayoutInflater;

	private Map<String, List<AppEntity>> mApps = new HashMap<String, List<AppEntity>>();

	public AppAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnStartActivityTypeListener(OnStartActivityTypeListener mOnStartActivityTypeListener)
	{
		this.mOnStartActivityTypeListener = mOnStartActivityTypeListener;
	}

	/**
	 * Only swaps the map; the list redraws when the owner calls notifyDataSetChanged.
	 */
	public void setApps(Map<String, List<AppEntity>> apps)
	{
		mApps = apps;
	}

	@Override
	public int getCount()
	{
		// One list row per key, so the number of groups is the count, however many apps each group
		// holds.
		return mApps.keySet().toArray().length;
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
			convertView = mLayoutInflater.inflate(R.layout.item_app_group, null);
			viewHolder.llSubApps = convertView.findViewById(R.id.ll_sub_apps);
			viewHolder.groupName = convertView.findViewById(R.id.tv_group_name);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		// A recycled row still holds the sub-rows of the group it showed last, so they are cleared
		// before new ones are added.
		viewHolder.llSubApps.removeAllViews();

		Object[] keySet = mApps.keySet().toArray();

		// HashMap iteration order is not defined, so sorting the keys with their natural order
		// gives a stable position-to-group mapping across calls.
		Arrays.sort(keySet);

		List<AppEntity> appEntities = mApps.get(keySet[position]);
		// Each group list must hold at least one app, because get(0) throws on an empty list. An
		// empty group name hides the header.
		viewHolder.groupName.setVisibility(
				StringUtil.isEmpty(appEntities.get(0).getFunctionGroupName()) ? View.GONE : View.VISIBLE);
		viewHolder.groupName.setText(appEntities.get(0).getFunctionGroupName());

		// 每行最多显示4个应用
		for (int index = 0; index < appEntities.size() / 4 + (appEntities.size() % 4 > 0 ? 1 : 0); index++)
		{
			// The outer loop runs ceil(size/4) times. For example, 9 apps gives 9/4 = 2 plus 1 for
			// the remainder, so 3 sub-rows, and the inner loop fills them with indexes 0–3, 4–7
			// and 8.
			List<AppEntity> apps = new ArrayList<AppEntity>();

			for (int i = index * 4; i < appEntities.size() && i < (index + 1) * 4; i++)
			{
				apps.add(appEntities.get(i));
			}

			addSubView(apps, index, viewHolder.llSubApps);
		}

		return convertView;
	}

	/**
	 * Inflates one four-slot row and fills slots 0 to items.size()-1 only. Slots past the last app
	 * keep their layout defaults and get no click listener. items must not exceed four entries,
	 * since only four slots exist.
	 */
	private void addSubView(List<AppEntity> items, int index, LinearLayout layout)
	{
		final View view = mLayoutInflater.inflate(R.layout.item_app, null);

		final TextView textView1 = view.findViewById(R.id.tv_app1);
		final TextView textView2 = view.findViewById(R.id.tv_app2);
		final TextView textView3 = view.findViewById(R.id.tv_app3);
		final TextView textView4 = view.findViewById(R.id.tv_app4);

		List<TextView> textViews = new ArrayList<TextView>();
		textViews.add(textView1);
		textViews.add(textView2);
		textViews.add(textView3);
		textViews.add(textView4);

		final DynamicImageView imageView1 = view.findViewById(R.id.div_app1);
		final DynamicImageView imageView2 = view.findViewById(R.id.div_app2);
		final DynamicImageView imageView3 = view.findViewById(R.id.div_app3);
		final DynamicImageView imageView4 = view.findViewById(R.id.div_app4);
		List<DynamicImageView> imageViews = new ArrayList<DynamicImageView>();
		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);

		final LinearLayout layout1 = view.findViewById(R.id.rl_app1);
		final LinearLayout layout2 = view.findViewById(R.id.rl_app2);
		final LinearLayout layout3 = view.findViewById(R.id.rl_app3);
		final LinearLayout layout4 = view.findViewById(R.id.rl_app4);
		List<LinearLayout> layouts = new ArrayList<LinearLayout>();
		layouts.add(layout1);
		layouts.add(layout2);
		layouts.add(layout3);
		layouts.add(layout4);

		for (int i = 0; i < items.size(); i++)
		{
			textViews.get(i).setText(items.get(i).getName());
			imageViews.get(i).setImageResource(R.drawable.ic_fun_default_new);
			imageViews.get(i).setDefaultSrcResId(R.drawable.ic_fun_default_new);
			imageViews.get(i).setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			imageViews.get(i).setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));

			mBaseActivity.addBroadcastView(imageViews.get(i));
			imageViews.get(i).setNeedToken(false);
			imageViews.get(i).requestImage(items.get(i).getLogoUrl());
			// The loop index is copied into a final local so each click listener keeps its own
			// slot number.
			final int b = i;
			layouts.get(b).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOnStartActivityTypeListener.OnStartActivityType(items.get(b).getType(), items.get(b).getValue(), items.get(b).getName());
				}
			});
		}
		layout.addView(view);
	}

	public interface OnStartActivityTypeListener
	{
		public void OnStartActivityType(int type, String value, String title);
	}
}
