/*
 * Grid adapter that shows each SysImageEntity as a square thumbnail with a check mark when
 * selected. setImages swaps in a list and refreshes. getView reuses rows through a ViewHolder tag,
 * sizes the square from the screen width and asks the DynamicImageView to load the image path.
 */
package com.renrarix.xxt.util.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.entity.sysimage.SysImageEntity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class SysImageAdapter extends BaseAdapter
{
	private BaseActivity		mBaseActivity;
	
	private LayoutInflater		mLayoutInflater;
	
	private List<SysImageEntity>	mImages = new ArrayList<SysImageEntity>();

	public SysImageAdapter(BaseActivity context)
	{
		mBaseActivity = context;
		
		mLayoutInflater =
				(LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The list reference is kept as given, so later changes to it show up on the next refresh.
	 */
	public void setImages(List<SysImageEntity> images)
	{
		mImages = images;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mImages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		
		// New row views are inflated only when there is no recycled view, and the holder is stored
		// as the view's tag.
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate(R.layout.item_picture, null);
			viewHolder.div = convertView.findViewById(R.id.div);
			viewHolder.iv = convertView.findViewById(R.id.iv);
			
			convertView.setTag(viewHolder);
		}
		
		viewHolder = (ViewHolder) convertView.getTag();
		final SysImageEntity sysImage = mImages.get(position);
		
		mBaseActivity.addBroadcastView(viewHolder.div);
		
		// Five size3 gaps come off the screen width and the rest is split into three columns; with
		// a 1080 px screen and size3 of 10 px, each side is (1080 - 50) / 3 = 343 px.
		int width = NormalUtil.getScreenWidth(mBaseActivity) -
				mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size3) * 5;
		
		RelativeLayout.LayoutParams layoutParams = 
				new RelativeLayout.LayoutParams(width / 3, width / 3);
		viewHolder.div.setLayoutParams(layoutParams);
		
		viewHolder.div.setThumbnailWidth(250f);
		viewHolder.div.setThumbnailHeight(250f);
		viewHolder.div.setDefaultSrcResId(R.drawable.bg_album);
		// The two-argument requestImage switches the view to file fetching, with an empty expand
		// value.
		viewHolder.div.requestImage(sysImage.getPath(), "");
		
		if(sysImage.isSelect())
		{
			viewHolder.iv.setImageResource(R.drawable.ic_checked_photo);
		}
		else
		{
			viewHolder.iv.setImageBitmap(null);
		}
		
		return convertView;
	}
	
	public static class ViewHolder
	{
		public DynamicImageView	div;
		public ImageView	iv;
	}

}
