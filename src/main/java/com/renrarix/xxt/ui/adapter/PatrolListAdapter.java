/*
 * Shows patrol tasks as list rows in one of two layouts, picked by the type that setPatrolPoints
 * stores together with the task list. In type 0 each row pairs two consecutive tasks, entries
 * 2*position and 2*position+1. Each half shows the task's name, patrol name, time range, a done or
 * not-done state and a round image, and tapping an image opens PatrolTodayDetailActivity for that
 * task. In type 1 each row shows one task's history entry, and tapping the row opens
 * PatrolDetailActivity. getCount and getView both branch on the stored type, so the list and the
 * type are always replaced together, followed by a redraw.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolTaskEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.PatrolTodayDetailActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class PatrolListAdapter extends BaseAdapter
{
	/**
	 * Used to inflate rows, read strings and colors, start the detail screens and register image
	 * views through addBroadcastView.
	 */
	private BaseActivity mBaseActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount returns 0 before setPatrolPoints is called; after that it holds the
	 * caller's list reference, not a copy.
	 */
	private List<PatrolTaskEntity> mPatrolTasks = new ArrayList<PatrolTaskEntity>();
	/**
	 * 0 pairs two tasks per row, 1 shows one task per row; defaults to 0 until setPatrolPoints is
	 * called.
	 */
	private int mType;

	public PatrolListAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list and the type are set in one call and then notifyDataSetChanged makes the list
	 * re-query getCount and getView, so the row count and the layout never disagree.
	 */
	public void setPatrolPoints(List<PatrolTaskEntity> list, int type)
	{
		mPatrolTasks = list;
		mType = type;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Worked example for type 0: 5 tasks give 5/2 = 2 full rows plus 1 for the remainder, so 3
		// rows; 4 tasks give exactly 2.
		if (mType == 0)
		{
			// Type 0 shows two tasks per row
			return (mPatrolTasks.size() / 2) + ((mPatrolTasks.size() % 2) > 0 ? 1 : 0);
		}
		else if (mType == 1)
		{
			return mPatrolTasks.size();
		}
		return mPatrolTasks.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Indexes the task list directly, so in type 0 the returned task is not the left task of
		// the row at this position.
		return mPatrolTasks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Which holder fields get filled depends on the type. Type 1 reuses tvName1, tvName2,
		// tvName3 and tvTime1 for the name, real-name, patrol-name and time views of the history
		// layout.
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			if (mType == 0)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_patrol_sign_list, null);
				holder.div1 = convertView.findViewById(R.id.div1);
				holder.div2 = convertView.findViewById(R.id.div2);
				holder.tvName1 = convertView.findViewById(R.id.tv_name1);
				holder.tvName2 = convertView.findViewById(R.id.tv_name2);
				holder.tvTime1 = convertView.findViewById(R.id.tv_time1);
				holder.tvTime2 = convertView.findViewById(R.id.tv_time2);
				holder.tvState1 = convertView.findViewById(R.id.tv_state1);
				holder.tvState2 = convertView.findViewById(R.id.tv_state2);
				holder.tvPatrolName1 = convertView.findViewById(R.id.tv_patrol_name1);
				holder.tvPatrolName2 = convertView.findViewById(R.id.tv_patrol_name2);
			}
			else if (mType == 1)
			{
				convertView = mLayoutInflater.inflate(R.layout.item_patrol_history, null);
				holder.tvName1 = convertView.findViewById(R.id.tv_name);
				holder.tvName2 = convertView.findViewById(R.id.tv_real_name);
				holder.tvName3 = convertView.findViewById(R.id.tv_patrol_name);
				holder.tvTime1 = convertView.findViewById(R.id.tv_time);
			}

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Read for every row but used only on the type 1 path; in type 0 the position is below the
		// row count, which never exceeds the list size, so the lookup stays in range.
		final PatrolTaskEntity patrolPointEntity = mPatrolTasks.get(position);
		if (mType == 0)
		{
			// The left half always shows task 2*position, so row 2 shows index 4.
			holder.tvName1.setText(mPatrolTasks.get(position * 2).getTaskName());
			holder.tvPatrolName1.setText(mBaseActivity.getString(R.string.ac_patrol_patrol_name, mPatrolTasks.get(position * 2).getPatrolName()));
			holder.tvTime1.setText(mPatrolTasks.get(position * 2).getTaskBeginTime() + "-" + mPatrolTasks.get(position * 2).getTaskEndTime());
			// State 0 shows the not-done text in red; any other state shows the done text in gray.
			holder.tvState1.setText(mPatrolTasks.get(position * 2).getTaskState() == 0 ? R.string.ac_sign_patrol_undo : R.string.ac_sign_patrol_do);
			holder.tvState1.setTextColor(mPatrolTasks.get(position * 2).getTaskState() == 0 ? mBaseActivity.getResources().getColor(R.color.red) : mBaseActivity.getResources().getColor(R.color.gray_text));
			// Thumbnail width and height are both set to the screen width before the image is
			// requested.
			holder.div1.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			holder.div1.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity) );
			holder.div1.setBackgroundResource(R.drawable.bg_album);
			holder.div1.setImageType(ImageTask.ImageType.ROUND);
			mBaseActivity.addBroadcastView(holder.div1);
			// The image URL is built from the task's image value by XxtUtil.getGZImageUrl, then
			// requested into the left image view.
			String url = XxtUtil.getGZImageUrl(mBaseActivity, mPatrolTasks.get(position * 2).getImg(), 33, false);
			holder.div1.requestImage(url);
			// With an odd count the last row has only a left task. For 5 tasks, row 2 has index 4
			// and no index 5, so the right half is hidden.
			int rightVisibility = (position * 2 + 1) < mPatrolTasks.size() ? View.VISIBLE : View.INVISIBLE;
			holder.div2.setVisibility(rightVisibility);
			holder.tvName2.setVisibility(rightVisibility);
			holder.tvPatrolName2.setVisibility(rightVisibility);
			holder.tvTime2.setVisibility(rightVisibility);
			holder.tvState2.setVisibility(rightVisibility);
			// The right half's text and image are filled only when a second task exists; otherwise
			// the views keep their old contents but stay hidden.
			if ((position * 2 + 1) < mPatrolTasks.size())
			{
				holder.tvName2.setText(mPatrolTasks.get(position * 2 + 1).getTaskName());
				holder.tvPatrolName2.setText(mBaseActivity.getString(R.string.ac_patrol_patrol_name, mPatrolTasks.get(position * 2 + 1).getPatrolName()));
				holder.tvTime2.setText(mPatrolTasks.get(position * 2 + 1).getTaskBeginTime() + "-" + mPatrolTasks.get(position * 2 + 1).getTaskEndTime());
				holder.tvState2.setText(mPatrolTasks.get(position * 2 + 1).getTaskState() == 0 ? R.string.ac_sign_patrol_undo : R.string.ac_sign_patrol_do);
				holder.tvState2.setTextColor(mPatrolTasks.get(position * 2 + 1).getTaskState() == 0 ? mBaseActivity.getResources().getColor(R.color.red) : mBaseActivity.getResources().getColor(R.color.gray_text));
				holder.div2.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
				holder.div2.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity) );
				holder.div2.setBackgroundResource(R.drawable.bg_album);
				holder.div2.setImageType(ImageTask.ImageType.ROUND);
				mBaseActivity.addBroadcastView(holder.div2);
				String url2 = XxtUtil.getGZImageUrl(mBaseActivity, mPatrolTasks.get(position * 2 + 1).getImg(), 33, false);
				holder.div2.requestImage(url2);
			}
		}
		else if (mType == 1)
		{
			// The task-name line collapses when StringUtil.isEmpty reports the name as empty.
			holder.tvName1.setVisibility(StringUtil.isEmpty(patrolPointEntity.getTaskName()) ? View.GONE : View.VISIBLE);
			holder.tvName1.setText(patrolPointEntity.getTaskName());
			holder.tvName3.setText(mBaseActivity.getString(R.string.ac_patrol_patrol_name, patrolPointEntity.getPatrolName()));
			holder.tvTime1.setText(mBaseActivity.getString(R.string.ac_sign_patrol_time, patrolPointEntity.getCreateTime()));
			// The performer line shows only when ShareManager.havePatrolPointPower returns true
			// for the SN from GlobalManager.
			holder.tvName2.setVisibility(ShareManager.havePatrolPointPower(mBaseActivity, GlobalManager.getSN(mBaseActivity)) ? View.VISIBLE : View.GONE);
			holder.tvName2.setText(mBaseActivity.getString(R.string.ac_sign_patrol_person, patrolPointEntity.getRealName()));
		}
		if (mType == 0)
		{
			// Listeners are set again on every bind and capture the final position, so a recycled
			// row opens the task it currently shows rather than the one it was first built for.
			holder.div1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(mBaseActivity, PatrolTodayDetailActivity.class);
					intent.putExtra("extra_patrol_id", mPatrolTasks.get(position * 2).getNewTaskID());
					intent.putExtra("extra_img_id", mPatrolTasks.get(position * 2).getImg());
					mBaseActivity.startActivity(intent);
				}
			});
			// The right image gets a new listener only when a right task exists; on a last odd row
			// it stays invisible.
			if ((position * 2 + 1) < mPatrolTasks.size())
			{
				holder.div2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(mBaseActivity, PatrolTodayDetailActivity.class);
						intent.putExtra("extra_patrol_id", mPatrolTasks.get(position * 2 + 1).getNewTaskID());
						intent.putExtra("extra_img_id", mPatrolTasks.get(position * 2 + 1).getImg());
						mBaseActivity.startActivity(intent);
					}
				});
			}
		}
		else if (mType == 1)
		{
			// In type 1 the whole row is clickable and passes getTaskID, while type 0 passes
			// getNewTaskID under the same extra key.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, PatrolDetailActivity.class);
					intent.putExtra("extra_patrol_id", patrolPointEntity.getTaskID());
					intent.putExtra("extra_img_id", patrolPointEntity.getImg());
					mBaseActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Cached on each inflated row with setTag so getView skips findViewById on reuse; what each
	 * field holds depends on the type the row was inflated for.
	 */
	public static class ViewHolder
	{
		public TextView tvName1;
		public TextView tvName2;
		public TextView tvName3;
		public TextView tvTime1;
		public TextView tvTime2;
		public TextView tvState1;
		public TextView tvState2;
		public TextView tvPatrolName1;
		public TextView tvPatrolName2;
		public DynamicImageView div1;
		public DynamicImageView div2;
	}

}
