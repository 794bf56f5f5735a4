package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级家园收藏列表：作者、时间、内容和图片，每条可取消收藏。
 */
public class GZFavoriteAdapter extends BaseAdapter
{
	/**
	 * Image type of class-space pictures for getGZImageUrl, as in GZNewAdapter.
	 */
	private static final int	IMAGE_TYPE	= 2;

	private BaseActivity		mBaseActivity;

	private LayoutInflater		mLayoutInflater;

	private List<GZNewEntity>	mGZFavs		= new ArrayList<GZNewEntity>();

	private DelListener			mDelListener;

	public interface DelListener
	{
		public void deleteFav(GZNewEntity newEntity);

		public void onClickAvatar(GZNewEntity newEntity);
	}

	public GZFavoriteAdapter(BaseActivity context)
	{
		mBaseActivity = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setDelListener(DelListener delListener)
	{
		mDelListener = delListener;
	}

	/**
	 * Keeps the given list itself and redraws at once.
	 */
	public void setGZFav(List<GZNewEntity> gzFavs)
	{
		mGZFavs = gzFavs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mGZFavs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mGZFavs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_gz_favorite, null);
			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			holder.tvContent = convertView.findViewById(R.id.tv_content);
			holder.llImages = convertView.findViewById(R.id.ll_images);
			holder.btnDel = convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final GZNewEntity item = mGZFavs.get(position);

		int resId = XxtUtil.getGZDefaultAvatarResid(mBaseActivity, item.getSN());
		holder.divAvatar.setImageResource(resId);
		holder.divAvatar.setDefaultSrcResId(resId);
		mBaseActivity.addBroadcastView(holder.divAvatar);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true));
		holder.divAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDelListener.onClickAvatar(item);
			}
		});

		holder.tvName.setText(item.getRealName());
		holder.tvTime.setText(item.getCreateDate());
		if (StringUtil.isEmpty(item.getContent()))
		{
			holder.tvContent.setVisibility(View.GONE);
		}
		else
		{
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(item.getContent());
		}
		holder.btnDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDelListener.deleteFav(item);
			}
		});

		refreshImages(holder.llImages, item);
		return convertView;
	}

	/**
	 * Three images per row; the rows are rebuilt on every bind.
	 */
	private void refreshImages(LinearLayout llImages, final GZNewEntity item)
	{
		clearDynamicImageView(llImages);
		List<String> imageIds = item.getImageIds();
		int imgCount = imageIds.size();
		llImages.setVisibility(imgCount > 0 ? View.VISIBLE : View.GONE);
		int padding10 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
		int padding7 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
		int itemWidth = (NormalUtil.getScreenWidth(mBaseActivity) - padding7 * 2 - padding10 * 8) / 3;
		for (int i = 0; i < (imgCount + 2) / 3; i++)
		{
			LinearLayout row = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = i > 0 ? padding7 : 0;
			row.setLayoutParams(layoutParams);
			row.setOrientation(LinearLayout.HORIZONTAL);
			llImages.addView(row);
		}
		for (int i = 0; i < imgCount; i++)
		{
			final int pos = i;
			DynamicImageView div = new DynamicImageView(mBaseActivity);
			div.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
			layoutParams.leftMargin = i % 3 == 0 ? 0 : padding7;
			div.setLayoutParams(layoutParams);
			div.setThumbnailWidth(250.0F);
			div.setThumbnailHeight(250.0F);
			div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
			div.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String urls = "";
					for (String imageId : item.getImageIds())
					{
						urls += XxtUtil.getGZImageUrl(mBaseActivity, imageId, IMAGE_TYPE, false) + ",";
					}
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", urls);
					intent.putExtra("extra_pos", pos);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
			((LinearLayout) llImages.getChildAt(i / 3)).addView(div);
			mBaseActivity.addBroadcastView(div);
			div.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, imageIds.get(i), IMAGE_TYPE, true));
		}
	}

	private void clearDynamicImageView(LinearLayout linearLayout)
	{
		for (int i = 0; i < linearLayout.getChildCount(); i++)
		{
			View child = linearLayout.getChildAt(i);
			if (child instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) child);
			}
			else if (child instanceof LinearLayout)
			{
				clearDynamicImageView((LinearLayout) child);
			}
		}
		linearLayout.removeAllViews();
	}

	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;

		public TextView			tvName;

		public TextView			tvTime;

		public TextView			tvContent;

		public LinearLayout		llImages;

		public Button			btnDel;
	}
}
