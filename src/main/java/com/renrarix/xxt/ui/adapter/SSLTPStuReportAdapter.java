/*
 * Shows each student's result for one paper as a row with the student's name and either the score
 * or a not-completed label, and opens that student's report when the row is tapped. setStuPapers
 * swaps in the list and the display name, then refreshes. getView reuses rows through a ViewHolder
 * kept in the view tag. On a tap, the user id and the score are checked first, and a negative
 * value in either shows a toast instead of opening the report.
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
import com.renrarix.xxt.data.entity.ssl.PaperStuEntity;
import com.renrarix.xxt.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.xxt.util.android.NormalUtil;

import java.util.ArrayList;
import java.util.List;

public class SSLTPStuReportAdapter extends BaseAdapter
{
	private Context mContext;

	public LayoutInflater mLayoutInflater;

	private List<PaperStuEntity> mPapers;

	private String mName;

	/**
	 * Set once in the constructor and sent unchanged as extra_paper_id with every report launch,
	 * so every row here belongs to the same paper.
	 */
	private long mPaperId;

	public SSLTPStuReportAdapter(Context context, long paperId)
	{
		mPapers = new ArrayList<PaperStuEntity>();
		mContext = context;
		mPaperId = paperId;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is kept by reference, not copied. The name is shared by all rows and is passed on
	 * as extra_name, not shown in the rows.
	 */
	public void setStuPapers(List<PaperStuEntity> papers, String name)
	{
		mPapers = papers;
		mName = name;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPapers.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ssl_tpdetail_stu_report, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvScore = convertView.findViewById(R.id.tv_score);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PaperStuEntity paper = mPapers.get(position);
		viewHolder.tvName.setText(paper.getRealName());
		// a negative score means the paper has not been completed
		final int score = Integer.parseInt(paper.getScore());
		if (score < 0)
		{
			viewHolder.tvScore.setText(R.string.suishenlian_uncomplete);
		}
		else
		{
			// Fills the format with the raw string rather than the parsed int, so a score of "85"
			// is shown exactly as received.
			viewHolder.tvScore.setText(mContext.getString(R.string.suishenlian_score, paper.getScore()));
		}
		// The listener is set again on every bind so that a recycled row captures the paper and
		// score of its current position, not of an earlier one.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The user id is tested before the score, so a row where both are negative shows
				// the user id error.
				if (paper.getUserID() < 0)
				{
					NormalUtil.showToast(mContext, R.string.suishenlian_user_id_error);
					return;
				}
				else if (score < 0)
				{
					NormalUtil.showToast(mContext, R.string.suishenlian_tp_student_report_error);
					return;
				}
				Intent intent = new Intent(mContext, SPReportActivity.class);
				intent.putExtra("extra_type", SPReportActivity.TYPE_T_REPORT);
				// The cast stores the extra as a long, not an int, so the receiving screen must
				// read it as a long.
				intent.putExtra("extra_user_id", (long) paper.getUserID());
				intent.putExtra("extra_name", mName);
				intent.putExtra("extra_paper_id", mPaperId);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;

		public TextView tvScore;
	}
}
