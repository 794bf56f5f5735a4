/*
 * Supplies a wheel of consecutive integers from start to end inclusive. Each value is shown as a
 * TextView formatted with the given DecimalFormat pattern, black for the wheel's current index and
 * gray otherwise. getView remembers the parent WheelView, and getText uses it to format the
 * selected value, so getText only works after at least one row has been drawn.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.ui.widget.WheelView;

import java.text.DecimalFormat;

public class WheelTimeAdapter extends BaseAdapter
{
	private Context			mContext;

	private int				mStart;

	private int				mEnd;

	private DecimalFormat	mDecimalFormat;

	private WheelView		mWheelView;

	public WheelTimeAdapter(Context context, int start, int end, String format)
	{
		mStart = start;
		mEnd = end;
		mContext = context;
		mDecimalFormat = new DecimalFormat(format);
	}

	public int getStart()
	{
		return mStart;
	}

	/**
	 * Changes the upper bound and redraws; the start stays fixed.
	 */
	public void setEnd(int end)
	{
		mEnd = end;
		notifyDataSetChanged();
	}

	/**
	 * Both ends count: start 0 and end 23 give 24 rows, and position 5 shows 5 formatted, for
	 * example "05" with pattern "00".
	 */
	@Override
	public int getCount()
	{
		return mEnd - mStart + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			convertView = new TextView(mContext);
		}
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.size15);
		mWheelView = (WheelView) parent;
		TextView tv = (TextView) convertView;
		tv.setPadding(0, padding, 0, padding);
		tv.setTextSize(25);
		tv.setText(mDecimalFormat.format(mStart + position) + "");
		if (position != mWheelView.getCurrentItemIndex())
		{
			tv.setTextColor(mContext.getResources().getColor(R.color.gz_class_gray));
		}
		else
		{
			tv.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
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

	public String getText()
	{
		return mDecimalFormat.format(mWheelView.getCurrentItemIndex() + mStart);
	}

}
