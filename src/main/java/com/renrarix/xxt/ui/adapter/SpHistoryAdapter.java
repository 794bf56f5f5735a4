/*
 * Renders history messages, each either as a single article card or as a grouped card with
 * sub-articles, decided by whether getSpMsgs is non-empty. Single cards show the introduction,
 * divider and read-all bar. Grouped cards hide those and fill llMsgMul with one inflated sub-row
 * per child. Each DynamicImageView is registered with the hosting BaseActivity through
 * addBroadcastView, and clearDynamicImageView unregisters those of old sub-rows before dropping
 * them. Tapping the card or a sub-row opens WebActivity with that entry's title and link.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class SpHistoryAdapter extends BaseAdapter
{
	private BaseActivity		mBaseActivity;
	private LayoutInflater		mLayoutInflater;
	private List<SpMsgEntity>	mSpMsgCells;

	public SpHistoryAdapter(BaseActivity baseActivity)
	{
		mSpMsgCells = new ArrayList<SpMsgEntity>();
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSpMsgCells(List<SpMsgEntity> spMsgCell)
	{
		mSpMsgCells = spMsgCell;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSpMsgCells.size();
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

			convertView = mLayoutInflater.inflate(R.layout.item_sp_msg, null);
			viewHolder.llMsg = convertView.findViewById(R.id.ll_msg);
			viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
			viewHolder.divSpMsg = convertView.findViewById(R.id.div_sp_msg);
			viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
			viewHolder.tvIntroduction = convertView.findViewById(R.id.tv_introduction);
			viewHolder.vSplit = convertView.findViewById(R.id.v_split);
			viewHolder.rlReadAll = convertView.findViewById(R.id.rl_read_all);
			viewHolder.llMsgMul = convertView.findViewById(R.id.ll_msg_mul);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();

		final SpMsgEntity item = mSpMsgCells.get(position);

		// A message counts as grouped when it has at least one child. An empty child list gives
		// the single-card layout.
		boolean bMul = item.getSpMsgs().size() > 0;

		viewHolder.tvTime.setText(item.getCreateDate());

		// The main image asks XxtUtil for its URL with 200, while sub-row images pass 100.
		String imgUrl = XxtUtil.getSpMsgUrl(mBaseActivity, item.getTagId(), 200);
		mBaseActivity.addBroadcastView(viewHolder.divSpMsg);
		// Resetting to the placeholder first stops a recycled row from showing the previous
		// message's image until the new one loads.
		viewHolder.divSpMsg.setImageResource(R.drawable.bg_sp_msg_img1);
		viewHolder.divSpMsg.setDefaultSrcResId(R.drawable.bg_sp_msg_img1);
		// Thumbnail bounds are set to the full screen width and height.
		viewHolder.divSpMsg.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		viewHolder.divSpMsg.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		viewHolder.divSpMsg.requestImage(imgUrl);
		
		viewHolder.tvTitle.setText(item.getTitle());
		viewHolder.tvIntroduction.setVisibility(bMul ? View.GONE : View.VISIBLE);
		viewHolder.tvIntroduction.setText(item.getIntroduction());
		viewHolder.vSplit.setVisibility(bMul ? View.GONE : View.VISIBLE);
		viewHolder.rlReadAll.setVisibility(bMul ? View.GONE : View.VISIBLE);
		viewHolder.llMsg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intentTalkBar = new Intent(mBaseActivity, WebActivity.class);
				intentTalkBar.putExtra("extra_title", item.getTitle());
				intentTalkBar.putExtra("extra_url", item.getToLink());
				mBaseActivity.startActivity(intentTalkBar);
			}
		});

		viewHolder.llMsgMul.setVisibility(bMul ? View.VISIBLE : View.GONE);
		// A recycled row still holds its previous sub-rows. Their image views are unregistered
		// from the activity before removal; without this they would stay registered, and new
		// sub-rows would stack under the old ones.
		clearDynamicImageView(viewHolder.llMsgMul);

		// For a single card this loop runs zero times, leaving llMsgMul empty and hidden.
		for (int i = 0; i < item.getSpMsgs().size(); i++)
		{
			final SpMsgEntity itemMul = item.getSpMsgs().get(i);
			View sub = mLayoutInflater.inflate(R.layout.item_sp_msg_mul, null);
			viewHolder.llMsgMul.addView(sub);

			// Each sub-row captures its own child entity, so a tap opens that child's link rather
			// than the parent's.
			sub.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intentTalkBar = new Intent(mBaseActivity, WebActivity.class);
					intentTalkBar.putExtra("extra_title", itemMul.getTitle());
					intentTalkBar.putExtra("extra_url", itemMul.getToLink());
					mBaseActivity.startActivity(intentTalkBar);
				}
			});

			TextView tvTitleMul = sub.findViewById(R.id.tv_title_mul);
			tvTitleMul.setText(itemMul.getTitle());

			DynamicImageView divSpMsgMul = sub.findViewById(R.id.div_sp_msg_mul);

			String imgUrlMulUrl = XxtUtil.getSpMsgUrl(mBaseActivity, itemMul.getTagId(), 100);
			mBaseActivity.addBroadcastView(divSpMsgMul);
			divSpMsgMul.setImageResource(R.drawable.bg_sp_msg_img2);
			divSpMsgMul.setDefaultSrcResId(R.drawable.bg_sp_msg_img2);
			divSpMsgMul.requestImage(imgUrlMulUrl);
		}

		return convertView;
	}

	/**
	 * Walks the tree depth first and unregisters every DynamicImageView found at any depth. It
	 * then removes only the direct children of the given group; nested groups are unregistered but
	 * not emptied themselves.
	 */
	private void clearDynamicImageView(ViewGroup viewGroup)
	{
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View v = viewGroup.getChildAt(i);
			if (v instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) v);
			}
			else if (v instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) v);
			}
		}

		viewGroup.removeAllViews();
	}

	public static class ViewHolder
	{
		public LinearLayout		llMsg;
		public TextView			tvTime;
		public DynamicImageView	divSpMsg;
		public TextView			tvTitle;
		public TextView			tvIntroduction;
		public View				vSplit;
		public RelativeLayout	rlReadAll;
		public LinearLayout		llMsgMul;
	}
}
