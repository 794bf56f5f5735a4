/*
 * Shows per-question results of a paper across students, one row per QuestionEntity, with the
 * question number, the correct answer and the count of wrong answers against the count of students
 * who took it. A tap opens CheckPaperActivity for the paper set in the constructor, at that row's
 * 1-based question number. setQuestions supplies both the list and the name passed on to that
 * screen, and it redraws the list.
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
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.suishenlian.CheckPaperActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLTPQueReportAdapter extends BaseAdapter
{
	private Context mContext;
	
	public LayoutInflater mLayoutInflater;
	
	private long mPaperId;
	
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	
	private String mName;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SSLTPQueReportAdapter( Context context, long paperId )
	{
		mContext = context;
		
		mPaperId = paperId;
		
		mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	/**
	 * 设置题目数据
	 * 
	 * @param questionLists
	 */
	public void setQuestions( List<QuestionEntity> questionLists, String name )
	{
		// Keeps the caller's list reference and redraws with it.
		mQuestions = questionLists;
		mName = name;
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mQuestions.size();
	}

	@Override
	public Object getItem( int position )
	{
		return null;
	}

	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		if( convertView == null )
		{
			ViewHolder holder = new ViewHolder();
			
			convertView = mLayoutInflater.inflate( R.layout.item_ssl_tpdetail_que_report, null );
			
			holder.tvIndex = convertView.findViewById( R.id.tv_index );
			holder.tvAnswer = convertView.findViewById( R.id.tv_answer );
			holder.tvFrate = convertView.findViewById( R.id.tv_frate );
			
			convertView.setTag( holder );
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		final QuestionEntity item = mQuestions.get( position );
		
		// Subjective questions have no fixed answer, so their answer column stays blank.
		String answer = "";
		
		if( item.getType() != QuestionEntity.TYPE_SUBJECTIVITY )
		{
			answer = XxtUtil.getAnswerString( mContext, item.getType(), item.getAnswer() );	
		}
		
		// Numbering is 1-based: position 0 shows "1.".
		holder.tvIndex.setText( ( position + 1 ) + "." );
		holder.tvAnswer.setText( answer );
		// The format gets the wrong-answer count and the exam count, for example 5 wrong out of
		// 40.
		holder.tvFrate.setText( mContext.getString( R.string.suishenlian_error_people_count, item.getFAnswerCount(), item.getExamCount() ) );
		
		// The listener is set on every bind so a recycled row opens the question now at this
		// position.
		convertView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Intent intent = new Intent( mContext, CheckPaperActivity.class );
				intent.putExtra( "extra_paper_id", mPaperId );
				intent.putExtra( "extra_name", mName );
				intent.putExtra( "extra_paper_index", position + 1 );
				mContext.startActivity( intent );
			}
		} );
		
		return convertView;
	}

	/**
	 * 列表项布局元素包装类
	 * 
	 * ● tvIndex: 题目序号
	 * ● tvAnswer: 正确答案
	 * ● tvFrate: 某号学生错误总人数
	 */
	public static class ViewHolder
	{
		public TextView tvIndex;
		
		public TextView tvAnswer;
		
		public TextView tvFrate;
	}
}
