/*
 * Backs a list of scheduled messages: setTimings swaps in the list and a type flag, and getView
 * binds each row's recipient avatar, name, time and content from the TimingEntity at that
 * position. The type flag decides whether rows show the scheduled send time or a sent label. A tap
 * opens CreateTimingActivity in preview mode with the message, its send time and the recipients
 * looked up through NormalUtil. A long press opens an item menu, then a confirm dialog. Confirming
 * hands the entry to the OnTimingDelListener, which does the deletion itself.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.TimingEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.timing.CreateTimingActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 趣定时列表Adapter
 */

public class TimingAdapter extends BaseAdapter
{
	private BaseActivity		mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Display mode set with setTimings: 0 shows the pending send time in blue with the clock icon,
	 * and any other value shows the send-success label.
	 */
	private int					mType;

	/**
	 * Replaced, not copied, by setTimings; getCount and getView read it directly, so the caller's
	 * list is what the rows show.
	 */
	private List<TimingEntity>	mTimings	= new ArrayList<TimingEntity>();

	/**
	 * Recipients looked up on the latest row tap; it is reassigned on each tap and sent as an
	 * Intent extra.
	 */
	private List<PersonEntity>	mPersons	= new ArrayList<PersonEntity>();

	/**
	 * Called without a null check when a deletion is confirmed, so setOnTimingDelListener must be
	 * called before the delete dialog can be used.
	 */
	private OnTimingDelListener mOnTimingDelListener;

	public interface OnTimingDelListener
	{
		public void OnTimingDelete(TimingEntity timing);
	}

	public void setOnTimingDelListener(final OnTimingDelListener onListener)
	{
		this.mOnTimingDelListener = onListener;
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;

		public TextView			tvName;

		public TextView			tvTime;

		public ImageView		ivTime;

		public TextView			tvContent;

	}

	public TimingAdapter(BaseActivity context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setTimings(List<TimingEntity> timings, int type)
	{
		mTimings = timings;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mTimings.size();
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Only freshly inflated rows build a holder; recycled rows reuse the one already stored in
		// their tag.
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_timing, null);
			viewHolder.divAvatar = convertView.findViewById(R.id.div_photo);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
			viewHolder.ivTime = convertView.findViewById(R.id.iv_time);
			viewHolder.tvContent = convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		}
		final TimingEntity item = mTimings.get(position);
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		String imgUrl = XxtUtil.getAvatarUrl(mContext, item.getRecObject(), true);
		mContext.addBroadcastView(viewHolder.divAvatar);
		int defResId = XxtUtil.getDefaultAvatarResid(mContext, item.getRecObject());
		// The default avatar is set before the request so a recycled row does not keep showing the
		// previous row's picture while the new one loads.
		viewHolder.divAvatar.setImageResource(defResId);
		viewHolder.divAvatar.setDefaultSrcResId(defResId);
		viewHolder.divAvatar.setImageType(ImageTask.ImageType.ROUND);
		viewHolder.divAvatar.requestImage(imgUrl);

		viewHolder.tvName.setText(item.getRecName());

		if (mType == 0)
		{
			String sendtime = item.getSendTime();
			// Drops the last three characters of the send time, so the value must be at least
			// three characters long; for "08:30:45" this shows "08:30".
			viewHolder.tvTime.setText(sendtime.substring(0, sendtime.length() - 3));
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.timing_blue));
			viewHolder.ivTime.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.tvTime.setText(R.string.timing_send_success);
			viewHolder.tvTime.setTextColor(mContext.getResources().getColor(R.color.gray));
			// INVISIBLE rather than GONE keeps the icon's space, so the time text stays in the
			// same place in both modes.
			viewHolder.ivTime.setVisibility(View.INVISIBLE);
		}
		viewHolder.tvContent.setText(item.getContent());

		// 长按
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{
				showItemDialog(item);
				// Returning true consumes the long press, so releasing it does not reach the
				// click listener below.
				return true;
			}
		});

		// 点击
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// clear
				mPersons.clear();

				// 查询相应的发送对象
				mPersons = NormalUtil.getPersonBySends(mTimings.get(position).getRecObject(),
						mTimings.get(position).getRecName());

				// The Serializable cast on the extra needs the list returned by getPersonBySends
				// to be Serializable at run time, or it throws.
				Intent intent = new Intent(mContext, CreateTimingActivity.class);
				intent.putExtra("extra_type", CreateTimingActivity.TYPE_PREVIEW);
				intent.putExtra("extra_content", item.getContent());
				intent.putExtra("extra_date_time", item.getSendTime());
				intent.putExtra("extra_persons", (Serializable) mPersons);
				mContext.startActivity(intent);
			}
		});

		return convertView;

	}

	/**
	 * Every entry in the menu leads to the same confirm dialog, because the index of the picked
	 * entry is ignored.
	 */
	private void showItemDialog(final TimingEntity item)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// delete current timing
				showDelDialog(item);

			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(item.getRecName());
		builder.setItems(mContext.getResources().getStringArray(R.array.timing_delete_type), onClickListener);
		builder.create().show();
	}

	/**
	 * Only the positive button acts; the negative button has no listener, so cancel just dismisses
	 * the dialog.
	 */
	private void showDelDialog(final TimingEntity item)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// delete current timing
				mOnTimingDelListener.OnTimingDelete(item);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.timing_title_delete_prompt);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}
}
