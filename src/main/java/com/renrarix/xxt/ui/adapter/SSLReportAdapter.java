/*
 * Lists a student's answers to a paper, one row per QuestionEntity, in one of two modes picked by
 * mType. In mode 0 a row shows the logged answer (answerLog) and a tap opens PaperActivity in
 * check mode at the page holding that question, waiting for a result. In any other mode a row
 * shows the submitted answer (uAnswer), colored by whether it equals the correct answer, plus the
 * correct answer itself, and a tap opens CheckPaperActivity by paper id. Questions come from
 * setQuestions or setPaper, and only setPaper redraws the list.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QGroupEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.suishenlian.CheckPaperActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.PaperActivity;
import com.renrarix.xxt.ui.activity.application.suishenlian.SPReportActivity;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SSLReportAdapter extends BaseAdapter
{
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	/**
	 * Used only outside mode 0, to open CheckPaperActivity.
	 */
	private long mPaperId;
	
	private int mType;
	
	/**
	 * In mode 0 the paper's page entries are searched on tap, and the paper is passed to
	 * PaperActivity.
	 */
	private PaperDetailEntity mPaper;
	
	private String mName;
	
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>(); 
	
	public SSLReportAdapter( Context context, int type, long paperId, PaperDetailEntity paper ,String name)
	{
		mPaper = paper;
		mType = type;
		mContext = context;
		mPaperId = paperId;
		mName = name;
		mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list shows the new questions only on its next
	 * redraw.
	 */
	public void setQuestions( List<QuestionEntity> questions )
	{
		mQuestions = questions;
	}
	
	/**
	 * 重置试卷数据
	 * 
	 * @param paper
	 */
	public void setPaper( PaperDetailEntity paper )
	{
		mPaper = paper;
		
		// Replaces any list given through setQuestions with the paper's own questions.
		mQuestions = mPaper.getQuestions();
		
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
			
			convertView = mInflater.inflate( R.layout.item_ssl_s_report, null );
			
			holder.tvIndex = convertView.findViewById( R.id.tv_index );
			holder.tvUAnswer = convertView.findViewById( R.id.tv_uanswer );
			holder.tvAnswer = convertView.findViewById( R.id.tv_answer );
			holder.ivMark = convertView.findViewById( R.id.iv_mark );
			
			convertView.setTag( holder );
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		if( position % 2 == 0 )
		{
			convertView.setBackgroundResource( R.drawable.bg_ssl_s_report_list1 );
		}
		else
		{
			convertView.setBackgroundResource( R.drawable.bg_ssl_s_report_list2 );
		}
		
		final QuestionEntity item = mQuestions.get( position );
		
		// Numbering is 1-based and comes from the row position: position 0 shows "1.".
		holder.tvIndex.setText( (position + 1) + "." );
		
		// In mode 0 an empty answerLog is shown in red with the no-answer text; otherwise the
		// answer is formatted by XxtUtil.getAnswerString and shown in black.
		if( mType == 0 )
		{
			holder.tvUAnswer.setTextColor( mContext.getResources().getColor( StringUtil.isEmpty( item.getAnswerLog() ) ? R.color.ssl_red : R.color.black ) );
			
			if( StringUtil.isEmpty( item.getAnswerLog() ) )
			{
				holder.tvUAnswer.setText( R.string.suishenlian_null_answer );	
			}
			else
			{
				holder.tvUAnswer.setText( XxtUtil.getAnswerString( mContext, item.getType(), item.getAnswerLog() ) );
			}
		}
		else
		{
			// Outside mode 0 the answer is black only when uAnswer equals answer by String.equals,
			// otherwise red; an empty uAnswer still shows the no-answer text.
			holder.tvUAnswer.setTextColor( mContext.getResources().getColor( item.getUAnswer().equals( item.getAnswer() ) ? R.color.black : R.color.ssl_red ) );
			
			if( StringUtil.isEmpty( item.getUAnswer() ) )
			{
				holder.tvUAnswer.setText( R.string.suishenlian_null_answer );	
			}
			else
			{
				holder.tvUAnswer.setText( XxtUtil.getAnswerString( mContext, item.getType(), item.getUAnswer() ) );
			}
		}
		
		// The correct answer is hidden in mode 0 and for subjective questions, and otherwise shown
		// after the right-answer label.
		if( mType == 0 )
		{
			holder.tvAnswer.setVisibility( View.INVISIBLE );
		}
		else
		{
			holder.tvAnswer.setVisibility( View.VISIBLE );
			
			if( item.getType() == QuestionEntity.TYPE_SUBJECTIVITY )
			{
				holder.tvAnswer.setVisibility( View.INVISIBLE );
			}
			else
			{
				holder.tvAnswer.setVisibility( View.VISIBLE );
				
				holder.tvAnswer.setText( mContext.getString( R.string.suishenlian_rightanswer ) + " " + XxtUtil.getAnswerString( mContext, item.getType(), item.getAnswer() ) );
			}
		}
		
		// The mark icon follows the flag set on the question's page.
		holder.ivMark.setVisibility( item.isMark() ? View.VISIBLE : View.INVISIBLE );
		
		convertView.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( mType == 0 )
				{
					// Scans all page entries for the one holding this question: a group whose
					// groupId equals the question's groupId, or a single question with the same
					// questionId. A later match overwrites an earlier one, and with no match index
					// stays 0.
					List<QGroupEntity> groups = mPaper.getGroupQs();
					
					int index = 0;
					
					for( int i = 0; i < groups.size(); i++ )
					{
						QGroupEntity group = groups.get( i );
						
						if( group.getGroupId() > 0 )
						{
							if( group.getGroupId() == item.getGroupId() )
							{
								index = i;
							}
						}
						else
						{
							QuestionEntity tmpItem = (QuestionEntity)group;
							
							if( tmpItem.getQuestionId() == item.getQuestionId() )
							{
								index = i;
							}
						}
					}
					
					Intent intent = new Intent( mContext, PaperActivity.class );
					// The page index is sent 1-based, so a question found at entry 2 is sent as 3.
					intent.putExtra( "extra_index", index + 1 );
					intent.putExtra( "extra_type", PaperActivity.TYPE_CHECK );
					intent.putExtra( "extra_paper", mPaper );
					intent.putExtra( "extra_name", mName );
					((BaseActivity)mContext).startActivityForResult( intent, SPReportActivity.REQUEST_CHECK );
				}
				else
				{
					// Opens the checking screen by paper id at the 1-based row number.
					Intent intent = new Intent( mContext, CheckPaperActivity.class );
					intent.putExtra( "extra_paper_id", mPaperId );
					intent.putExtra( "extra_name", mName );
					intent.putExtra( "extra_paper_index", position + 1 );
					mContext.startActivity( intent );
				}
			}
		} );
		
		return convertView;
	}

	/**
	 * 列表项布局元素包装类
	 * 
	 * ● index: 序号
	 * ● uanswer: 用户答案
	 * ● answer: 正确答案
	 * ● mark: 标记
	 */
	public static class ViewHolder
	{
		public TextView tvIndex;
		
		public TextView tvUAnswer;
		
		public TextView tvAnswer;
		
		public ImageView ivMark;
	}
}
