package com.renrarix.xxt.ui.adapter;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.gradezone.GZCommentEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.manager.GlobalManager;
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
 * 班级家园动态列表。Posts still being published come first, followed by the loaded posts. Every
 * action on a post (praise, comment, favourite, delete) is handed to the OpertionListener.
 */
public class GZNewAdapter extends BaseAdapter
{
	/**
	 * Image type of class-space pictures for getGZImageUrl: the type the class home asks its
	 * images by (XxtUtil.getGZAvatarUrl).
	 */
	private static final int	IMAGE_TYPE		= 2;

	/**
	 * The unread comment messages: a post's comments are its unread ones, and the rest can be
	 * loaded whenever the post has more.
	 */
	public static final int		TYPE_MESSAGE	= 1;

	private int					mType;

	private BaseActivity		mBaseActivity;

	private LayoutInflater		mLayoutInflater;

	private List<GZNewEntity>	mGZNews			= new ArrayList<GZNewEntity>();

	private List<GZNewEntity>	mGZPublishNews	= new ArrayList<GZNewEntity>();

	private OpertionListener	mOpertionListener;

	public interface OpertionListener
	{
		public void deleteNew(GZNewEntity gzNewEntity);

		public void favNew(GZNewEntity gzNewEntity);

		public void zan(GZNewEntity gzNewEntity);

		/**
		 * hint is shown in the comment box, sn is the person replied to ("" for the post itself)
		 * and category is 0 for a comment, 1 for a reply.
		 */
		public void comment(String hint, GZNewEntity gzNewEntity, String sn, int category, int position);

		public void moreComments(GZNewEntity gzNewEntity);

		public void deleteComment(GZNewEntity gzNewEntity, GZCommentEntity gzCommentEntity);

		public void onClickAvatar(GZNewEntity gzNewEntity);
	}

	/**
	 * type is 0 on the class home and person pages, where a post's comments are the server's newest
	 * few until moreComments has loaded them all (the caller then clears isReplyClosed), and
	 * TYPE_MESSAGE on the unread comment messages.
	 */
	public GZNewAdapter(BaseActivity context, int type)
	{
		mBaseActivity = context;
		mType = type;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOpertionListener(OpertionListener opertionListener)
	{
		mOpertionListener = opertionListener;
	}

	/**
	 * Keeps the given list itself and redraws at once.
	 */
	public void setGZNews(List<GZNewEntity> gzNews)
	{
		mGZNews = gzNews;
		notifyDataSetChanged();
	}

	/**
	 * Does not redraw; the new entries show after the next notifyDataSetChanged.
	 */
	public void setGZPublishNews(List<GZNewEntity> gzPublishNews)
	{
		mGZPublishNews = gzPublishNews;
	}

	@Override
	public int getCount()
	{
		return mGZNews.size() + mGZPublishNews.size();
	}

	@Override
	public Object getItem(int position)
	{
		return getGZNewEntity(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	private GZNewEntity getGZNewEntity(int position)
	{
		if (position < mGZPublishNews.size())
		{
			return mGZPublishNews.get(position);
		}
		return mGZNews.get(position - mGZPublishNews.size());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_gz_new, null);
			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			holder.tvContent = convertView.findViewById(R.id.tv_content);
			holder.llImages = convertView.findViewById(R.id.ll_images);
			holder.pb = convertView.findViewById(R.id.pb);
			holder.llOperation = convertView.findViewById(R.id.ll_operation);
			holder.btnZan = convertView.findViewById(R.id.btn_zan);
			holder.btnComment = convertView.findViewById(R.id.btn_comment);
			holder.btnFav = convertView.findViewById(R.id.btn_fav);
			holder.btnDel = convertView.findViewById(R.id.btn_delete);
			holder.tvPraise = convertView.findViewById(R.id.tv_praise);
			holder.llComments = convertView.findViewById(R.id.ll_comments);
			holder.tvMoreComments = convertView.findViewById(R.id.tv_more_comments);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final GZNewEntity item = getGZNewEntity(position);

		// 头像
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
				mOpertionListener.onClickAvatar(item);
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

		refreshImages(holder.llImages, item);

		// A post still being published shows only the progress bar in place of the actions.
		boolean publishing = item.isPublishing() && !item.isPublishComplete();
		holder.pb.setVisibility(publishing ? View.VISIBLE : View.GONE);
		holder.llOperation.setVisibility(item.isPublishing() ? View.GONE : View.VISIBLE);
		if (item.isPublishing())
		{
			holder.tvPraise.setVisibility(View.GONE);
			holder.llComments.setVisibility(View.GONE);
			holder.tvMoreComments.setVisibility(View.GONE);
			return convertView;
		}

		holder.btnZan.setText(item.getMyPraiseId() > 0 ? R.string.gradezone_unpraise : R.string.gradezone_praise);
		holder.btnZan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOpertionListener.zan(item);
			}
		});
		// AllowComment 0 closes the post to comments.
		holder.btnComment.setVisibility(item.getAllowComment() == 0 ? View.GONE : View.VISIBLE);
		holder.btnComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOpertionListener.comment(mBaseActivity.getString(R.string.gradezone_comment), item, "", 0, position);
			}
		});
		holder.btnFav.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOpertionListener.favNew(item);
			}
		});
		// Only the author may delete a post.
		holder.btnDel.setVisibility(item.getSN().equals(GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
		holder.btnDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDelDialog(item);
			}
		});

		String praises = item.getPraisesString();
		holder.tvPraise.setVisibility(StringUtil.isEmpty(praises) ? View.GONE : View.VISIBLE);
		holder.tvPraise.setText(mBaseActivity.getString(R.string.gradezone_praises, praises));

		refreshComments(holder.llComments, item, position);
		// The rest of the comments are fetched only while the list still holds fewer than the
		// count.
		boolean more = (mType == TYPE_MESSAGE || item.isReplyClosed()) && item.getCommentCount() > item.getComments().size();
		holder.tvMoreComments.setVisibility(more ? View.VISIBLE : View.GONE);
		holder.tvMoreComments.setText(mBaseActivity.getString(R.string.gradezone_more_comments, "" + item.getCommentCount()));
		holder.tvMoreComments.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mOpertionListener.moreComments(item);
			}
		});
		return convertView;
	}

	/**
	 * One line per comment: "A：text", or "A 回复 B：text" for a reply. A tap on one's own comment
	 * offers to delete it, a tap on another's opens a reply to that person.
	 */
	private void refreshComments(LinearLayout llComments, final GZNewEntity item, final int position)
	{
		llComments.removeAllViews();
		llComments.setVisibility(item.getComments().size() > 0 ? View.VISIBLE : View.GONE);
		int padding = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size3);
		for (final GZCommentEntity comment : item.getComments())
		{
			TextView tv = new TextView(mBaseActivity);
			String text = comment.getRealName();
			if (comment.getCategory() == 1 && !StringUtil.isEmpty(comment.getReceivedRealName()))
			{
				text = mBaseActivity.getString(R.string.gradezone_reply_to, text, comment.getReceivedRealName());
			}
			tv.setText(mBaseActivity.getString(R.string.gradezone_comment_line, text, comment.getComment()));
			tv.setTextColor(mBaseActivity.getResources().getColor(R.color.black));
			tv.setPadding(0, padding, 0, padding);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (comment.getSN().equals(GlobalManager.getSN(mBaseActivity)))
					{
						showDelCommentDialog(item, comment);
					}
					else if (item.getAllowComment() != 0)
					{
						mOpertionListener.comment(mBaseActivity.getString(R.string.gradezone_reply, comment.getRealName()), item, comment.getSN(), 1, position);
					}
				}
			});
			llComments.addView(tv);
		}
	}

	private void refreshImages(LinearLayout llImages, final GZNewEntity item)
	{
		clearDynamicImageView(llImages);
		List<String> imageIds = item.getImageIds();
		int imgCount = imageIds.size();
		llImages.setVisibility(imgCount > 0 ? View.VISIBLE : View.GONE);
		if (imgCount <= 0)
		{
			return;
		}
		int padding10 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
		int padding7 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
		// Three columns beside the avatar column.
		int itemWidth = (NormalUtil.getScreenWidth(mBaseActivity) - padding7 * 2 - padding10 * 8) / 3;
		if (imgCount == 1)
		{
			int width = itemWidth * 2 + padding7;
			DynamicImageView div = createDynamicImageView(width, width * 3 / 4, 0, item, 0);
			div.setDefaultSrcResId(R.drawable.bg_gz_img1);
			llImages.addView(div);
			requestImage(div, imageIds.get(0));
			return;
		}
		for (int i = 0; i < (imgCount - 1) / 3 + 1; i++)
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
			DynamicImageView div = createDynamicImageView(itemWidth, itemWidth, i % 3 == 0 ? 0 : padding7, item, i);
			div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
			((LinearLayout) llImages.getChildAt(i / 3)).addView(div);
			requestImage(div, imageIds.get(i));
		}
	}

	private DynamicImageView createDynamicImageView(int width, int height, int leftMargin, final GZNewEntity item, final int pos)
	{
		DynamicImageView div = new DynamicImageView(mBaseActivity);
		div.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.leftMargin = leftMargin;
		div.setLayoutParams(layoutParams);
		div.setThumbnailWidth(250.0F);
		div.setThumbnailHeight(250.0F);
		div.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Local paths (still publishing) pass through; ids become full-size urls.
				String urls = "";
				for (String imageId : item.getImageIds())
				{
					if (imageId.contains("/"))
					{
						urls += imageId + ",";
					}
					else
					{
						urls += XxtUtil.getGZImageUrl(mBaseActivity, imageId, IMAGE_TYPE, false) + ",";
					}
				}
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		return div;
	}

	private void requestImage(DynamicImageView div, String imageId)
	{
		mBaseActivity.addBroadcastView(div);
		if (imageId.contains("/"))
		{
			div.requestImage(imageId, "");
		}
		else
		{
			div.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, imageId, IMAGE_TYPE, true));
		}
	}

	/**
	 * Image rows are nested LinearLayouts, so this walks them to unregister every image view.
	 */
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

	private void showDelDialog(final GZNewEntity item)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mOpertionListener.deleteNew(item);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.gradezone_del_new_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	private void showDelCommentDialog(final GZNewEntity item, final GZCommentEntity comment)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mOpertionListener.deleteComment(item, comment);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.gradezone_del_comment_prompt);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;

		public TextView			tvName;

		public TextView			tvTime;

		public TextView			tvContent;

		public LinearLayout		llImages;

		public ProgressBar		pb;

		public LinearLayout		llOperation;

		public Button			btnZan;

		public Button			btnComment;

		public Button			btnFav;

		public Button			btnDel;

		public TextView			tvPraise;

		public LinearLayout		llComments;

		public TextView			tvMoreComments;
	}
}
