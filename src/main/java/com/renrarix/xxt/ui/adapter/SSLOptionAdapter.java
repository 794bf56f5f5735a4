/*
 * Binds one row per sub-question of a question group. Each row shows its order number, its text
 * when it is shown as text, and a QuestionsView for its options unless the question is subjective.
 * The list is used as given, and each bind hands the row's entity to the QuestionsView.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.ui.widget.QuestionsView;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 题组的小题答题面板：每个小题一行，显示序号和可点选的选项。Subjective questions (type 5) get no
 * options here.
 */
public class SSLOptionAdapter extends BaseAdapter
{
	private LayoutInflater			mLayoutInflater;

	private List<QuestionEntity>	mQuestions	= new ArrayList<QuestionEntity>();

	public SSLOptionAdapter(BaseActivity context)
	{
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The answers are written straight into these entities as options are tapped.
	 */
	public void setQuestions(List<QuestionEntity> questions)
	{
		mQuestions = questions;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mQuestions.size();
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
		if (null == convertView)
		{
			ViewHolder viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ssl_option, null);
			viewHolder.tvOrderId = convertView.findViewById(R.id.tv_order_id);
			viewHolder.tvQuestion = convertView.findViewById(R.id.tv_question);
			viewHolder.qv = convertView.findViewById(R.id.qv);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		QuestionEntity item = mQuestions.get(position);

		// An order ID of 3 shows as "3.".
		viewHolder.tvOrderId.setText(item.getOrderID() + ".");
		// showType 1 is text; picture questions show only their number here.
		viewHolder.tvQuestion.setVisibility(item.getShowType() == 1 ? View.VISIBLE : View.GONE);
		// The text is set whether or not it is shown, so a recycled view never keeps another
		// question's content.
		viewHolder.tvQuestion.setText(item.getContent());
		// Both branches set the visibility because a recycled view may come from a row of the
		// other kind. Without this, a subjective row could keep showing the previous row's
		// options.
		if (item.getType() == QuestionEntity.TYPE_SUBJECTIVITY)
		{
			viewHolder.qv.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.qv.setVisibility(View.VISIBLE);
			viewHolder.qv.setQuestionEntity(item);
		}
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView			tvOrderId;

		public TextView			tvQuestion;

		public QuestionsView	qv;
	}
}
