/*
 * Builds a list whose rows are cards: each is a title over a grid of function tiles, four per
 * line. Either setter fills the parallel lists mTitles and mCards, and getView binds one card.
 * refreshFunctions then rebuilds that card's grid from scratch: it unregisters and removes the old
 * tiles, adds the lines, and inflates each tile into line i / 4. Tiles with a logo are registered
 * with the HomePageActivity, and a tap passes the function's type, value and name to it.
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
import com.renrarix.xxt.data.entity.homepageinfo.HomeCardFunctionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.HomePageActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页九宫格卡片。Each row is one card: a title and its functions four to a line. The grouped
 * data gives one card per group; the plain list gives a single card without a title. A tap opens
 * the function through HomePageActivity.startActivityByType.
 */
public class HomeCardFunctionAdapter extends BaseAdapter
{
	private HomePageActivity						mActivity;

	private LayoutInflater							mLayoutInflater;

	/**
	 * Parallel to mCards: index i holds the title of card i, and an empty title hides the title
	 * view.
	 */
	private List<String>							mTitles		= new ArrayList<String>();

	private List<List<HomeCardFunctionEntity>>		mCards		= new ArrayList<List<HomeCardFunctionEntity>>();

	public HomeCardFunctionAdapter(HomePageActivity activity)
	{
		mActivity = activity;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * One card per group, titled with the group's key.
	 */
	public void setCardFunctionGroup(Map<String, List<HomeCardFunctionEntity>> cardFunctionGroup)
	{
		mTitles = new ArrayList<String>();
		mCards = new ArrayList<List<HomeCardFunctionEntity>>();
		// Cards follow the map's iteration order, so the order on screen depends on the Map
		// implementation passed in.
		for (Map.Entry<String, List<HomeCardFunctionEntity>> entry : cardFunctionGroup.entrySet())
		{
			mTitles.add(entry.getKey());
			mCards.add(entry.getValue());
		}
		notifyDataSetChanged();
	}

	public void setCardFunctions(List<HomeCardFunctionEntity> cardFunctions)
	{
		mTitles = new ArrayList<String>();
		mCards = new ArrayList<List<HomeCardFunctionEntity>>();
		// The empty title keeps both lists the same length, and getView hides the title for it.
		mTitles.add("");
		mCards.add(cardFunctions);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mCards.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_home_card, null);
			viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
			viewHolder.llFunctions = convertView.findViewById(R.id.ll_functions);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String title = mTitles.get(position);
		viewHolder.tvTitle.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
		viewHolder.tvTitle.setText(title);
		refreshFunctions(viewHolder.llFunctions, mCards.get(position));
		return convertView;
	}

	private void refreshFunctions(LinearLayout llFunctions, final List<HomeCardFunctionEntity> functions)
	{
		// A recycled row still holds the previous card's tiles, so they are unregistered and
		// removed before the rebuild.
		clearDynamicImageView(llFunctions);
		int divider = mActivity.getResources().getDimensionPixelSize(R.dimen.size10);
		// Each of the four tiles has a left margin of one divider, and one more divider is left on
		// the right, so five dividers come off the screen width. With a 1080 px screen and a 30 px
		// divider, each tile is (1080 - 150) / 4 = 232 px.
		int itemWidth = (NormalUtil.getScreenWidth(mActivity) - 5 * divider) / 4;
		// Rounds up: 6 functions give (6 + 3) / 4 = 2 lines, and an empty list gives none.
		for (int i = 0; i < (functions.size() + 3) / 4; i++)
		{
			LinearLayout line = new LinearLayout(mActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = divider;
			line.setLayoutParams(params);
			line.setOrientation(LinearLayout.HORIZONTAL);
			llFunctions.addView(line);
		}
		for (int i = 0; i < functions.size(); i++)
		{
			final HomeCardFunctionEntity item = functions.get(i);
			View view = mLayoutInflater.inflate(R.layout.item_home_card_function, null);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mActivity.startActivityByType(item.getFunctionType(), item.getFunctionValue(), item.getFunctionName());
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = divider;
			((LinearLayout) llFunctions.getChildAt(i / 4)).addView(view, layoutParams);

			// The built-in icon of the function code shows until a logo loads.
			int resId = XxtUtil.getCardFunctionIcon(item.getFunctionID(), "");
			DynamicImageView div = view.findViewById(R.id.div);
			div.setImageResource(resId);
			div.setDefaultSrcResId(resId);
			if (!StringUtil.isEmpty(item.getFunctionLogo()))
			{
				// This registration is undone by clearDynamicImageView on the next rebuild of this
				// row; tiles without a logo are never registered.
				mActivity.addBroadcastView(div);
				div.setNeedToken(false);
				div.requestImage(item.getFunctionLogo());
			}
			((TextView) view.findViewById(R.id.tv_name)).setText(item.getFunctionName());
		}
	}

	/**
	 * Lines and tiles are LinearLayouts, so this walks them to unregister every image view.
	 */
	private void clearDynamicImageView(LinearLayout linearLayout)
	{
		for (int i = 0; i < linearLayout.getChildCount(); i++)
		{
			View child = linearLayout.getChildAt(i);
			if (child instanceof DynamicImageView)
			{
				// Registered image views are dropped from the activity so it no longer holds views
				// that are about to be removed.
				mActivity.removeBroadcastView((DynamicImageView) child);
			}
			else if (child instanceof LinearLayout)
			{
				clearDynamicImageView((LinearLayout) child);
			}
		}
		// The views are removed after the walk, so the indices used while walking stay valid.
		linearLayout.removeAllViews();
	}

	public static class ViewHolder
	{
		public TextView		tvTitle;

		public LinearLayout	llFunctions;
	}
}
