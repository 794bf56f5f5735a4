/*
 * Lists stored patrol records that are waiting to upload or have failed, and lets the user resend
 * or remove the failed ones. Each row shows the point ID, a time formatted from the batch number,
 * and a state: waiting in gray with no arrow, or any other state as failed in red with an arrow.
 * Tapping a failed row offers a resend, which deletes the record, inserts its data again as a new
 * publish entry and broadcasts ACTION_PATROL_INFO_PUBLISH. Long-pressing it offers a menu to
 * delete that record or clear all records, each confirmed and followed by an
 * ACTION_PATROL_INFO_DELETE broadcast. None of these actions change the adapter's own list; only a
 * later setmPatrols call updates the rows.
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
import com.renrarix.xxt.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.xxt.data.database.patrol.PatrolInfoSet;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PatrolUploadAdapter extends BaseAdapter
{
	private BaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Empty until setmPatrols is called; afterwards it holds the caller's list reference.
	 */
	private List<PatrolInfoEntity> mPatrols = new ArrayList<PatrolInfoEntity>();

	public PatrolUploadAdapter(BaseActivity context)
	{
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setmPatrols(List<PatrolInfoEntity> mPatrols)
	{
		this.mPatrols = mPatrols;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPatrols.size();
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
		if (convertView == null)
		{
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_patrol_upload, null);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			holder.tvState = convertView.findViewById(R.id.tv_state);
			holder.iv = convertView.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		}
		final PatrolInfoEntity item = mPatrols.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvName.setText(mContext.getString(R.string.ac_patrol_id, "" + item.getPatrolPointID()));
		// The batch number is treated as a millisecond timestamp and shown as year-month-day
		// hours:minutes:seconds.
		holder.tvTime.setText(mContext.getString(R.string.ac_patrol_time2, TimeUtil.getFormatTimeByTimeMillis(item.getBatchNumber(), "yyyy-MM-dd HH:mm:ss")));
		// Only PATROL_TYPE_WAIT counts as waiting; every other state is drawn, colored and handled
		// as failed.
		holder.tvState.setTextColor(item.getPatrolState() == PatrolInfoEntity.PATROL_TYPE_WAIT ? mContext.getResources().getColor(R.color.gray_text) : mContext.getResources().getColor(R.color.red));
		String str = (item.getPatrolState() == PatrolInfoEntity.PATROL_TYPE_WAIT ? mContext.getString(R.string.ac_patrol_wait) : mContext.getString(R.string.ac_patrol_fail));
		holder.tvState.setText(mContext.getString(R.string.ac_patrol_state, str));
		holder.iv.setVisibility(item.getPatrolState() == PatrolInfoEntity.PATROL_TYPE_WAIT ? View.INVISIBLE : View.VISIBLE);
		// Taps on waiting rows do nothing, because the click and long-press handlers both check
		// the state again at the moment of the tap.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (item.getPatrolState() != PatrolInfoEntity.PATROL_TYPE_WAIT)
				{
					showResendDialog(item);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (item.getPatrolState() != PatrolInfoEntity.PATROL_TYPE_WAIT)
				{
					showOpertionDialog(item);
				}

				// A long press on a failed row is consumed so the click does not also fire.
				return item.getPatrolState() != PatrolInfoEntity.PATROL_TYPE_WAIT;
			}
		});
		return convertView;
	}

	/**
	 * Shows the record's error reason and offers a resend; cancel closes the dialog without
	 * changing anything.
	 */
	private void showResendDialog(final PatrolInfoEntity item)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The old record is deleted first, and then a new publish entry is inserted
				// carrying the same point ID, batch number, note and photo paths, followed by the
				// publish broadcast.
				PatrolInfoResultSet.deletePatrolInfo(mContext, item);
				PatrolInfoSet.insertPublishNew(mContext, item.getPatrolPointID(), item.getBatchNumber(), item.getNote(), item.getPhotoPaths());
				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_PUBLISH));
				mContext.sendBroadcast(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(mContext.getString(R.string.ac_patrol_upload_err, item.getErrReason()));
		builder.setPositiveButton(R.string.resend, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Deletes only this record after confirmation, then sends the delete broadcast.
	 */
	private void showDelDialog(final PatrolInfoEntity item)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				PatrolInfoResultSet.deletePatrolInfo(mContext, item);
				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_DELETE));
				mContext.sendBroadcast(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(mContext.getString(R.string.ac_patrol_delete_prompt));
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Calls PatrolInfoResultSet.clearPatrolInfo after confirmation and sends the same delete
	 * broadcast that a single delete sends.
	 */
	private void showClearDialog()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				PatrolInfoResultSet.clearPatrolInfo(mContext);
				Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_PATROL_INFO_DELETE));
				mContext.sendBroadcast(intent);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(mContext.getString(R.string.ac_patrol_delete_all));
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Tapping a menu item opens a second, confirming dialog rather than acting at once.
	 */
	private void showOpertionDialog(final PatrolInfoEntity msg)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Index 0 is the first string added below (delete); any other index goes to clear,
				// so the order of the list.add calls must match this check.
				if (which == 0)
				{
					showDelDialog(msg);
				}
				else
				{
					showClearDialog();
				}
			}
		};
		List<String> list = new ArrayList<String>();
		list.add(mContext.getString(R.string.ac_patrol_delete));
		list.add(mContext.getString(R.string.ac_patrol_clear));
		// The labels are copied into an array because setItems takes a String array.
		String[] arr = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			arr[i] = list.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(arr, listener);
		builder.create().show();
	}

	public static class ViewHolder
	{
		public TextView tvName;
		public TextView tvTime;
		public TextView tvState;
		public ImageView iv;
	}

}
