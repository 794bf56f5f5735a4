package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.BrushCardEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡记录列表：刷卡时间、设备名和卡号。
 */
public class BrushCardAdapter extends BaseAdapter
{
	private LayoutInflater			mLayoutInflater;

	private List<BrushCardEntity>	mCards	= new ArrayList<BrushCardEntity>();

	public BrushCardAdapter(BaseActivity context)
	{
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The caller's list is kept as given, not copied.
	 */
	public void setCards(List<BrushCardEntity> cards)
	{
		mCards = cards;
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
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_brush_card, null);
			viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
			viewHolder.tvDevName = convertView.findViewById(R.id.tv_dev_name);
			viewHolder.tvCardNumber = convertView.findViewById(R.id.tv_card_number);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		BrushCardEntity item = mCards.get(position);
		viewHolder.tvTime.setText(item.getBrushTime());
		viewHolder.tvDevName.setText(item.getDevName());
		viewHolder.tvCardNumber.setText(item.getCardNumber());
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView	tvTime;

		public TextView	tvDevName;

		public TextView	tvCardNumber;
	}
}
