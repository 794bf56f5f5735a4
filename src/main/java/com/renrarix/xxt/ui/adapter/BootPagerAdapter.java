package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * 首次启动的引导页。Only the last page shows the enter button, which calls OnSkipListener.
 */
public class BootPagerAdapter extends PagerAdapter
{
	private static final int[]		ICONS	=
	{
			R.drawable.ic_class_qzone, R.drawable.ic_home_work, R.drawable.ic_wrong_book
	};

	private LayoutInflater			mLayoutInflater;

	private OnSkipListener			mOnSkipListener;

	public interface OnSkipListener
	{
		public void onSkip();
	}

	public BootPagerAdapter(BaseActivity baseActivity)
	{
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnSkipListener(OnSkipListener onSkipListener)
	{
		mOnSkipListener = onSkipListener;
	}

	@Override
	public int getCount()
	{
		return ICONS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = mLayoutInflater.inflate(R.layout.item_boot_pager, null);
		((ImageView) view.findViewById(R.id.iv_boot)).setImageResource(ICONS[position]);
		((TextView) view.findViewById(R.id.tv_boot)).setText(container.getResources().getStringArray(R.array.boot_pager_texts)[position]);
		View skip = view.findViewById(R.id.btn_skip);
		skip.setVisibility(position == ICONS.length - 1 ? View.VISIBLE : View.INVISIBLE);
		skip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mOnSkipListener != null)
				{
					mOnSkipListener.onSkip();
				}
			}
		});
		container.addView(view);
		return view;
	}
}
