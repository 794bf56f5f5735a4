/*
 * Shows two lists in one list view: entries being published come first, then saved wrong-book
 * entries, and getWrongBookEntity maps a row position onto the right list. Each row gets a month
 * header when its year-month differs from the row above, optional text, and either a spinner or a
 * delete button depending on publish state. It also gets a grid of thumbnails built in code. Image
 * views are registered with the activity through addBroadcastView when requested, and unregistered
 * in clearDynamicImageView before a recycled row is rebuilt. Taps open WrongBookDetailsActivity by
 * entry id, and the delete button asks for confirmation before calling the DelListener.
 */
package com.renrarix.xxt.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.wrongbook.WrongBookDetailsActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class WrongBookAdapter extends BaseAdapter
{

	private BaseActivity				mBaseActivity;

	private LayoutInflater				mLayoutInflater;

	private List<WrongBookEntity>		mWrongBooks			= new ArrayList<WrongBookEntity>();

	/**
	 * Entries still being published; they are always shown ahead of mWrongBooks.
	 */
	private List<WrongBookEntity>		mWrongBookPublish	= new ArrayList<WrongBookEntity>();

	/**
	 * Called without a null check on confirm, so setDelListener must be called first.
	 */
	private DelListener					mDelListener;

	public interface DelListener
	{
		public void DelWrongBook(WrongBookEntity wrongBook);
	}

	public void setDelListener(final DelListener delListener)
	{
		mDelListener = delListener;
	}

	public WrongBookAdapter(final BaseActivity activity)
	{
		mBaseActivity = activity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setWrongBooks(List<WrongBookEntity> wrongBooks)
	{
		mWrongBooks = wrongBooks;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the new rows appear only on the next refresh, such as
	 * from setWrongBooks or replacePublish.
	 */
	public void setWrongBookPublish(List<WrongBookEntity> wrongBookPublish)
	{
		mWrongBookPublish = wrongBookPublish;
	}

	// 标记对应批次发布完成
	public void replacePublish(WrongBookEntity entity)
	{
		// Marks only the first entry whose batch number matches; any later match is left
		// unchanged.
		for (WrongBookEntity ben : mWrongBookPublish)
		{
			if (ben.getBatchNumber() == entity.getBatchNumber())
			{
				ben.setPublishComplete(true);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{

		return mWrongBooks.size() + mWrongBookPublish.size();
	}

	@Override
	public Object getItem(final int position)
	{

		return null;
	}

	@Override
	public long getItemId(final int position)
	{

		return 0;
	}

	/**
	 * With 2 publishing entries, positions 0 and 1 read mWrongBookPublish, and position 3 reads
	 * mWrongBooks.get(1).
	 */
	public WrongBookEntity getWrongBookEntity(int position)
	{
		if (position < mWrongBookPublish.size())
			return mWrongBookPublish.get(position);
		else
			return mWrongBooks.get(position - mWrongBookPublish.size());
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_wrong_book, null);
			viewHolder.llImages = convertView.findViewById(R.id.ll_images);
			viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
			viewHolder.tvDate = convertView.findViewById(R.id.tv_date);
			viewHolder.tvContent = convertView.findViewById(R.id.tv_content);
			viewHolder.btnDel = convertView.findViewById(R.id.btn_del);
			viewHolder.pb = convertView.findViewById(R.id.pb);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// 当前错题
		final WrongBookEntity item = getWrongBookEntity(position);
		// 当前错题的年月
		String currentTime = item.getYearAndMonth();
		// The header shows on the first row and wherever the month changes: months A, A, B put
		// headers on rows 0 and 2 only.
		if (position != 0)
		{
			String beenItem = getWrongBookEntity(position - 1).getYearAndMonth();

			if (currentTime.equals(beenItem))
			{
				viewHolder.tvDate.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.tvDate.setVisibility(View.VISIBLE);
				viewHolder.tvDate.setText(item.getYearAndMonth());
			}
		}
		else
		{
			viewHolder.tvDate.setVisibility(View.VISIBLE);
			viewHolder.tvDate.setText(item.getYearAndMonth());
		}

		if (StringUtil.isEmpty(item.getContent()))
		{
			viewHolder.tvContent.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			viewHolder.tvContent.setText(item.getContent());
		}

		// INVISIBLE keeps the button and the time in the layout, so the row height does not jump
		// when publishing finishes.
		if (item.isPublishing() && !item.isPublishComplete())
		{
			viewHolder.pb.setVisibility(View.VISIBLE);
			viewHolder.btnDel.setVisibility(View.INVISIBLE);
			viewHolder.tvTime.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewHolder.pb.setVisibility(View.INVISIBLE);
			viewHolder.btnDel.setVisibility(View.VISIBLE);
			viewHolder.tvTime.setVisibility(View.VISIBLE);
		}
		// The time text is set even while hidden, so it is already filled in when the spinner goes
		// away.
		viewHolder.tvTime.setText(item.getDate() + "，" + item.getTime());
		viewHolder.btnDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				showDelDialog(item);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Looks the entry up again by the bound position at click time, so it reads
				// whatever entry sits at that position when tapped.
				final String id = getWrongBookEntity(position).getId();
				Intent intent = new Intent(mBaseActivity, WrongBookDetailsActivity.class);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				intent.putExtra("extra_wrong_book_id", id);
				mBaseActivity.startActivity(intent);
			}
		});

		// 图片
		int normalImageSize = item.getImageIds().size();
		viewHolder.llImages.setVisibility(normalImageSize > 0 ? View.VISIBLE : View.GONE);
		if (normalImageSize > 0)
		{
			// Recycled rows still hold the previous entry's images, which must be unregistered and
			// removed before new ones are added.
			clearDynamicImageView(viewHolder.llImages);
			int iconMageSize = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
			int margin = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
			int screenWidth = NormalUtil.getScreenWidth(mBaseActivity);
			// Four images per row with three gaps: for a 1080 px screen, a margin of 21 and an
			// icon size of 30, (1080 - 63 - 60) / 4 = 239 px each.
			int modelImageSize = (screenWidth - margin * 3 - iconMageSize * 2) / 4;
			DynamicImageView imageView;
			if (normalImageSize == 1)
			{
				// A single image spans two cells plus a gap: 2 * 239 + 21 = 499 px wide and 3/4 of
				// that, 374 px, tall.
				int imageSize = modelImageSize * 2 + margin;
				imageView = createDynamicImageView(imageSize, imageSize * 3 / 4, 0, item, 0, position);
				imageView.setThumbnailHeight(250);
				imageView.setThumbnailWidth(250);
				imageView.setDefaultSrcResId(R.drawable.bg_gz_img1);
				viewHolder.llImages.addView(imageView);
				requestImage(imageView, item.getImageIds().get(0));
			}
			else
			{
				// Ceiling of count / 4: 5 images give 2 rows, 8 give 2 and 9 give 3.
				int rowCount = (normalImageSize - 1) / 4 + 1;
				for (int i = 0; i < rowCount; i++)
				{
					LinearLayout linearLayout = new LinearLayout(mBaseActivity);
					LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = i > 0 ? margin : 0;
					linearLayout.setLayoutParams(layoutParams);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					viewHolder.llImages.addView(linearLayout);
				}
				for (int i = 0; i < normalImageSize; i++)
				{
					// Image i goes in row i / 4; the first image in each row has no left margin,
					// and the others get one gap.
					imageView = createDynamicImageView(modelImageSize, modelImageSize, i % 4 == 0 ? 0 : margin, item, i,
							position);
					imageView.setThumbnailHeight(250);
					imageView.setThumbnailWidth(250);
					imageView.setDefaultSrcResId(R.drawable.bg_gz_imgn);
					((LinearLayout) viewHolder.llImages.getChildAt(i / 4)).addView(imageView);
					requestImage(imageView, item.getImageIds().get(i));
				}
			}
		}
		return convertView;
	}

	private void showDelDialog(final WrongBookEntity item)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				mDelListener.DelWrongBook(item);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.wrong_book_delete_prompt);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Recurses into nested rows so every image view is unregistered before removeAllViews drops
	 * the top layout's children, and the nested ones go with their row.
	 */
	private void clearDynamicImageView(LinearLayout linearLayout)
	{
		for (int i = 0; i < linearLayout.getChildCount(); i++)
		{
			View view = linearLayout.getChildAt(i);
			if (view instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) view);
			}
			else if (view instanceof LinearLayout)
			{
				clearDynamicImageView((LinearLayout) view);
			}
		}
		linearLayout.removeAllViews();
	}

	/**
	 * Both the row click and this image click open the details screen; this one also passes the
	 * image index as extra_pos.
	 */
	private DynamicImageView createDynamicImageView(int size, int height, int margin, final WrongBookEntity item,
			final int imageIndex, final int position)
	{
		DynamicImageView imageView = new DynamicImageView(mBaseActivity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams layoutParams = new LayoutParams(size, height);
		layoutParams.leftMargin = margin;
		imageView.setLayoutParams(layoutParams);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				final String id = getWrongBookEntity(position).getId();
				Intent intent = new Intent(mBaseActivity, WrongBookDetailsActivity.class);
				intent.putExtra("extra_pos", imageIndex);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				intent.putExtra("extra_wrong_book_id", id);
				mBaseActivity.startActivity(intent);
			}
		});
		return imageView;
	}

	private void requestImage(DynamicImageView imageView, String imageId)
	{
		mBaseActivity.addBroadcastView(imageView);
		// An id containing a slash is requested as it stands, with an empty second argument; any
		// other id is turned into a URL by getGZImageUrl.
		if (imageId.contains("/"))
		{
			imageView.requestImage(imageId, "");
		}
		else
		{
			imageView.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, imageId, 28, true));
		}
	}

	public static class ViewHolder
	{

		public TextView		tvDate;

		public TextView		tvTime;

		public TextView		tvContent;

		public ProgressBar	pb;

		public Button		btnDel;

		public LinearLayout	llImages;

	}
}
